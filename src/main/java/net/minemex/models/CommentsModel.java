/*
 * Holds one comment's author name, author email and text as public strings, which callers can
 * reach directly or through paired getters and setters.
 */
package net.minemex.models;

public class CommentsModel {
    public String comment_author;
    public String comment_author_email;
    public String comment_content;

    public String getCommentAuthor()
    {
        return comment_author;
    }

    public String getCommentAuthorEmail()
    {
        return comment_author_email;
    }

    public String getCommentContent()
    {
        return comment_content;
    }


    /**
     * Each setter stores its argument as given, so null or empty values are kept without any
     * check.
     */
    public void setCommentAuthor(String comment_author)
    {
        this.comment_author = comment_author;
    }

    public void setCommentAuthorEmail(String comment_author_email)
    {
        this.comment_author_email = comment_author_email;
    }

    public void setCommentContent(String comment_content)
    {
        this.comment_content = comment_content;
    }
}
