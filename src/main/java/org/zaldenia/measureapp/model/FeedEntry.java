/*
 * Mutable holder for four String fields: author image, author name, title and image URL. Each has
 * a plain getter and setter with no checks, and every field is null until it is set.
 */
package org.zaldenia.measureapp.model;

public class FeedEntry {
    /**
     * These fields are package-private, so classes in this package can read or write them directly
     * without the accessors.
     */
    String authorImage,authorName,title,imageUrl;

    public String getAuthorImage() {
        return authorImage;
    }

    public void setAuthorImage(String authorImage) {
        this.authorImage = authorImage;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
