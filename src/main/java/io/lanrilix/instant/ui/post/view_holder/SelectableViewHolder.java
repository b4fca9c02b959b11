/*
 * Shows one post as a grid tile that either opens the post or toggles its selection. With a
 * selection listener set, a tap flips the selected state: it shows or hides the overlay, ticks or
 * clears the check box and reports the change to that listener. Without one, a tap opens
 * DetailActivity and a long press goes to the long-click listener. Media is loaded from
 * InstantDatabase on bind, and again on click if still missing; taps on a post with no media are
 * ignored.
 */
package io.lanrilix.instant.ui.post.view_holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.ui.detail.DetailActivity;

public class SelectableViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnLongClickListener {

    private ImageView mainImage;
    private ImageView stateIcon;
    private ImageView gridSelector;
    private CheckBox checkBox;

    private Context context;
    private PostActionListener listener;

    private Post item;
    private OnItemSelectionListener selectionListener;
    private OnItemLongClickListener longClickListener;

    private boolean selected = false; // track current state.

    /**
     * showCheckBox sets the check box's starting visibility; clicks and long presses are taken
     * only from the main image.
     */
    public SelectableViewHolder(Context context, View itemView, boolean showCheckBox) {
        super(itemView);
        this.context = context;
        mainImage = (ImageView) itemView.findViewById(R.id.ivMain);
        stateIcon = (ImageView) itemView.findViewById(R.id.ivState);
        gridSelector = (ImageView) itemView.findViewById(R.id.ivGridSelector);
        checkBox = (CheckBox) itemView.findViewById(R.id.ivCheck);

        setCheckBoxVisible(showCheckBox);
        mainImage.setOnClickListener(this);
        mainImage.setOnLongClickListener(this);
    }

    public ImageView getMainImage() {
        return mainImage;
    }

    public void setCheckBoxVisible(boolean visible) {
        if (visible) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Media is loaded lazily from the database, keyed by getContentsKey(), and kept on the Post. A media
     * kind of 1 shows the video icon, 2 shows the gallery icon, and any other value hides the
     * icon.
     */
    public void bind(Post item) {
        this.item = item;
        if (this.item.getMedia() == null) {
            this.item.setMedia(InstantDatabase.getInstance(context).getFileList(this.item.getContentsKey()));
        }
        if (this.item.getMediaKind() == 1) {
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.ic_videocam_white_24);
        } else if (this.item.getMediaKind() == 2) {
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.ic_photo_library_white_24);
        } else {
            stateIcon.setVisibility(View.GONE);
        }
    }

    public void setListener(PostActionListener listener) {
        this.listener = listener;
    }

    /**
     * Passing null clears the tile first, while the old listener is still set. That listener
     * therefore receives onItemDeselected before it is dropped, and the tile leaves selection
     * mode.
     */
    public void setSelectionListener(OnItemSelectionListener listener) {
        if (listener == null) {
            setSelected(false);
        }
        this.selectionListener = listener;
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Reports the change to the selection listener whenever one is set.
     */
    public void setSelected(boolean selected) {
        applySelection(selected, true);
    }

    /**
     * With fireListener false, only the overlay, the check box and the flag change, so a caller
     * can restore a tile's state without a callback. The listener receives the bound Post.
     */
    public void applySelection(boolean selected, boolean fireListener) {
        if (selected) {
            this.selected = true;

            gridSelector.setVisibility(View.VISIBLE);
            checkBox.setChecked(true);
            // Brought to the front so the selection overlay draws over the main image.
            gridSelector.bringToFront();

            if (selectionListener != null && fireListener) {
                selectionListener.onItemSelected(item);
            }
        } else {
            this.selected = false;
            checkBox.setChecked(false);
            gridSelector.setVisibility(View.GONE);

            if (selectionListener != null && fireListener) {
                selectionListener.onItemDeselected(item);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (item.getMedia() == null) {
            item.setMedia(InstantDatabase.getInstance(context).getFileList(item.getContentsKey()));
        }

        if (item.getMedia() == null || item.getMedia().size() == 0) {
            return;
        }

        if (id == R.id.ivMain) {
            if (selectionListener != null) {
                // In selection mode a tap inverts the current state and reports it through
                // setSelected.
                setSelected(!selected);
            } else {
                Intent i = new Intent(context, DetailActivity.class);
                // ReferKey is only added when referIdx is not -1, so DetailActivity gets no such
                // extra for -1.
                if (item.getReferIdx() != -1) {
                    i.putExtra("ReferKey", item.getReferIdx());
                }
                i.putExtra("ContentsKey", item.getContentsKey());
                // The context must be an Activity for the cast below; the result comes back to it
                // under request code 1100.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ((Activity) context).startActivityForResult(i, 1100);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press is consumed only outside selection mode and when a long-click listener is
        // set; otherwise false is returned, so the press is not treated as handled.
        if (this.selectionListener == null && this.longClickListener != null) {
            this.longClickListener.onItemLongClick(this.item);
            return true;
        }
        return false;
    }

    public interface OnItemSelectionListener {
        public void onItemSelected(Post item);

        public void onItemDeselected(Post item);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(Post item);
    }
}
