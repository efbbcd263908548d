/*
 * Carries category, id, image and title as plain Strings through getters and setters. With only
 * the default constructor, each field is null until its setter runs.
 */
package net.minemex.models;

/**
 * Holder for one video row. Fields are public Strings and nothing is validated.
 */
public class VideosModel {
    /**
     * All four fields are public, so callers can also bypass the setters.
     */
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
