package net.minemex.models;

/**
 * Holder for one recipe category. It has no description field: CategoriesAdapter builds the
 * description from the title. Fields are public and nothing is validated, so any of them may be
 * null.
 */
public class CategoryModel {
    public String id;
    public String title;
    public String image;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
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

    public void setImage(String image) {
        this.image = image;
    }
}
