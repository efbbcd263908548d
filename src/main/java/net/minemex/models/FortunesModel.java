package net.minemex.models;

/**
 * Holder for one fortune row. Fields are public Strings and nothing is validated; content may be
 * the text "null" while the fortune is not yet read.
 */
public class FortunesModel {
    public String content;
    public String date;
    public String id;
    public String type;

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
