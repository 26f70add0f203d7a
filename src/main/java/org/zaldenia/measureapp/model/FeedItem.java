/*
 * Mutable record of one feed entry: author image, author name, title and image URL as Strings.
 * Each has an unchecked getter and setter, and every field is null until it is set.
 */
package org.zaldenia.measureapp.model;

public class FeedItem {
    /**
     * Package-private, so code in this package can reach these fields directly without going
     * through the setters.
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
