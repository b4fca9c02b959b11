package io.lanrilix.instant.media;

/**
 * Natural order is descending by position, through compareByPosition; the other fields take no
 * part in sorting.
 */
public class FeedItem implements Comparable {
    private String label;
    private int position;
    private Post post;
    private int count;
    private int rank;
    private int order;

    @Override
    public int compareTo(Object o) {
        return compareByPosition((FeedItem) o);
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Post getPost() {
        return post;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    /**
     * Subtracts this position from the other's. This 2 against other 5 gives 3, so higher
     * positions sort first.
     */
    public int compareByPosition(FeedItem item) {
        return item.getPosition() - getPosition();
    }
}
