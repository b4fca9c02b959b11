package io.lanrilix.instant.media;

/**
 * Natural order is descending by collectionKey, through compareByCollectionKey; the other fields
 * take no part in sorting.
 */
public class FeedItem implements Comparable {
    private String label;
    private int collectionKey;
    private Post post;
    private int count;
    private int groupKey;
    private int order;

    @Override
    public int compareTo(Object o) {
        return compareByCollectionKey((FeedItem) o);
    }

    public int getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(int groupKey) {
        this.groupKey = groupKey;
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

    public int getCollectionKey() {
        return collectionKey;
    }

    public void setCollectionKey(int collectionKey) {
        this.collectionKey = collectionKey;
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
     * Subtracts this collectionKey from the other's. This 2 against other 5 gives 3, so higher
     * keys sort first.
     */
    public int compareByCollectionKey(FeedItem item) {
        return item.getCollectionKey() - getCollectionKey();
    }
}
