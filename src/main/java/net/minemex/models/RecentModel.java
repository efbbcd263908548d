package net.minemex.models;

/**
 * Holder for one recent recipe post. Every field, including id, is a String. Fields are public
 * and nothing is validated, so any of them may be null.
 */
public class RecentModel {
    public String id;
    public String title;
    public String desc;
    public String image;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
