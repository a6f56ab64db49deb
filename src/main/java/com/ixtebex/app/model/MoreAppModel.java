package com.ixtebex.app.model;

/**
 * Plain holder for one entry of the more-apps and follow-us lists. The follow-us screen reuses it:
 * its followers text goes into downloads, its second text into rating and its page url into
 * storelink. Every value is kept as the text the server sent.
 */
public class MoreAppModel {
    String name, downloads, iconlink, rating, storelink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getIconlink() {
        return iconlink;
    }

    public void setIconlink(String iconlink) {
        this.iconlink = iconlink;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getStorelink() {
        return storelink;
    }

    public void setStorelink(String storelink) {
        this.storelink = storelink;
    }
}
