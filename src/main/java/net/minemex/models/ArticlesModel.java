package net.minemex.models;

/**
 * Holder for one article row, also reused for a horoscope sign, where category holds the sign's
 * slug. Fields are public Strings and nothing is validated.
 */
public class ArticlesModel {
    public String category;
    public String id;
    public String image;
    public String title;

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
