/*
 * Bundles a drawer entry's name, image resource id, count text and badge flag, set once by the
 * constructor and then read through getters.
 */
package net.minemex.models;

public class DrawerItemSocial {
    /**
     * Boxed Boolean, so it may hold null.
     */
    public Boolean badge;
    public String ItemName;
    public String count;
    public int imgResID;

    public DrawerItemSocial(String ItemName, int imgResID, String count, Boolean badge) {
        this.ItemName = ItemName;
        this.imgResID = imgResID;
        this.count = count;
        this.badge = badge;
    }

    public Boolean getBadge() {
        return badge;
    }

    public String getCount() {
        return count;
    }

    public int getImgResID() {
        return imgResID;
    }

    public String getItemName() {
        return ItemName;
    }
}
