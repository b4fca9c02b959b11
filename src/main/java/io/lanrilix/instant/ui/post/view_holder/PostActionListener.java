/*
 * Callbacks a post card uses to hand share, repost, page-tap and deletion events to its host.
 */
package io.lanrilix.instant.ui.post.view_holder;

import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.media.Post;

import java.util.ArrayList;

public interface PostActionListener {
    public void onShare(ArrayList<MediaFile> items);

    public void onRepost(MediaFile item, String mention, String caption);

    public void onPageClicked(MediaFile item);

    public void onPostDeleted(Post post);
}
