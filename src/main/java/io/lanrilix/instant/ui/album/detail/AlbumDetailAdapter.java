package io.lanrilix.instant.ui.album.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;

import io.lanrilix.instant.R;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.ui.ad.holder.NativeAdHolder;
import io.lanrilix.instant.ui.post.view_holder.SelectableViewHolder;
import io.lanrilix.instant.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows posts in a grid. Rows holding a NativeAd instance use the AD_TYPE layout, and every other row is
 * cast to Post.
 */
public class AlbumDetailAdapter extends RecyclerView.Adapter {

    private static final int AD_TYPE = 0;
    private static final int DEFAULT_TYPE = 1;

    protected ArrayList items;
    private Context context;
    private SelectableViewHolder.OnItemLongClickListener longClickListener;
    private SelectableViewHolder.OnItemSelectionListener viewHolderListener;
    private boolean showCheckBox;
    private SelectableViewHolder currentHolder;
    private Post highlightedItem;

    public AlbumDetailAdapter(Context context, ArrayList<Post> items, SelectableViewHolder.OnItemLongClickListener callback, boolean showCheckBox) {
        this.context = context;
        this.items = items;
        longClickListener = callback;
        this.showCheckBox = showCheckBox;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // getItemViewType only produces AD_TYPE or DEFAULT_TYPE, so one of these branches always
        // runs.
        if (viewType == AD_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_post_grid_facebook_ad, parent, false);

            holder = new NativeAdHolder(context, view);
        } else if (viewType == DEFAULT_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_post_grid, parent, false);

            holder = new SelectableViewHolder(context, view, false);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        if (type != AD_TYPE) {

            // Holds only the most recently bound holder and changes on every bind.
            currentHolder = (SelectableViewHolder) holder;

            Post item = (Post) items.get(position);
            currentHolder.bind(item);
            // Matching is by referIdx, not object identity. The highlight applies once:
            // highlightedItem is cleared after its first matching bind, so a later rebind of that
            // row does not select it again.
            if (highlightedItem != null && highlightedItem.getReferIdx() == item.getReferIdx()) {
                currentHolder.setSelected(true);
                highlightedItem = null;
            }
            currentHolder.setSelectionListener(viewHolderListener);
            currentHolder.setLongClickListener(longClickListener);

            // The checkbox and thumbnail are only touched for posts that have a thumbnail URL.
            if (item.getThumbnailUrl() != null) {

                currentHolder.setCheckBoxVisible(showCheckBox);

                // Tries the thumbnail named after the extracted file name first.
                String fileName = FilePathUtils.extractFileName(item.getThumbnailUrl());
                String thumbPath = FilePathUtils.filesThumbnailPath(context, fileName);
                File thumbFile = new File(thumbPath);
                if (thumbFile.exists()) {
                    Glide.with(context).load(thumbFile).centerCrop().into(currentHolder.getMainImage());
                }
                else {
                    // fall back to the thumbnail named after the last path segment
                    fileName = FilePathUtils.lastPathSegment(item.getThumbnailUrl());
                    thumbPath = FilePathUtils.filesThumbnailPath(context, fileName);
                    thumbFile = new File(thumbPath);
                    Glide.with(context).load(thumbFile).centerCrop().into(currentHolder.getMainImage());
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided per item, so NativeAd entries can sit at any position in items.
        return items.get(position) instanceof NativeAd ? AD_TYPE : DEFAULT_TYPE;
    }

    public int getDefaultViewType(int position) {
        return DEFAULT_TYPE;
    }

    /**
     * notifyDataSetChanged only schedules rebinding, so highlightedItem set after it is still seen
     * by the next onBindViewHolder.
     */
    public void setViewHolderListener(SelectableViewHolder.OnItemSelectionListener listener, Post highlighted) {
        viewHolderListener = listener;
        notifyDataSetChanged();
        highlightedItem = highlighted;
    }
}
