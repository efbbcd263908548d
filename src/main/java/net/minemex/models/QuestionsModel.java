/*
 * Carries one question entry: its id, poster name, photo, type, date, title, question text, like
 * count and reply count, all stored as strings. Each field has a getter and a setter that read or
 * write it directly, and the fields are also public.
 */
package net.minemex.models;

public class QuestionsModel {
    public String id;
    public String user_date;
    public String user_fullname;
    /**
     * Counts are kept as strings, so callers must parse them before any arithmetic; nothing here
     * checks that they are numeric.
     */
    public String user_likes;
    public String user_photo;
    public String user_question;
    public String user_replies;
    public String user_title;
    public String user_type;

    public String getId() {
        return id;
    }

    public String getUser_date() {
        return user_date;
    }

    public String getUser_fullname() {
        return user_fullname;
    }

    public String getUser_likes() {
        return user_likes;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public String getUser_question() {
        return user_question;
    }

    public String getUser_replies() {
        return user_replies;
    }

    public String getUser_title() {
        return user_title;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The date is kept as raw text, with no parsing or format check.
     */
    public void setUser_date(String user_date) {
        this.user_date = user_date;
    }

    public void setUser_fullname(String user_fullname) {
        this.user_fullname = user_fullname;
    }

    public void setUser_likes(String user_likes) {
        this.user_likes = user_likes;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public void setUser_question(String user_question) {
        this.user_question = user_question;
    }

    public void setUser_replies(String user_replies) {
        this.user_replies = user_replies;
    }

    public void setUser_title(String user_title) {
        this.user_title = user_title;
    }

    /**
     * Like every setter here, this overwrites only its own field and accepts null.
     */
    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }
}
