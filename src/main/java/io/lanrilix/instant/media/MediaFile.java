/*
 * Describes one media item of a post: its URL, its MediaType and its position.
 */
package io.lanrilix.instant.media;

public class MediaFile {
    private String url;
    /**
     * Post.setMedia reads this type's kind when a post has exactly one file, so it must be set
     * first.
     */
    private MediaType type;
    private int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
