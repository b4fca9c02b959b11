package io.lanrilix.instant.ui.post;

/**
 * Adapters call this with the contents key of a deleted post.
 */
public interface PostListener {

    public void onPostRemoved(int contentsKey);

}
