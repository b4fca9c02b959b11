/*
 * Binds a mixed list to the album grid: FeedItem entries become album cards and any other entry
 * becomes an ad-frame slot, with getItemViewType choosing the holder that onCreateViewHolder
 * builds. Cards load their cover from a thumbnail file in app storage through Glide, or fall back
 * to a placeholder. The target key changes what a cover tap does: with -1 it opens the album
 * detail screen, and otherwise it files that content key into the tapped album. The card menu
 * starts adding posts, emits an edit-title request on the app tracker, or confirms a deletion that
 * the listener then performs.
 */
package io.lanrilix.instant.ui.album;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.FeedItem;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.ui.ad.holder.AlbumFrameAdHolder;
import io.lanrilix.instant.ui.album.add_post.AddPostActivity;
import io.lanrilix.instant.ui.album.detail.AlbumDetailActivity;
import io.lanrilix.instant.util.EmptyValueChecker;
import io.lanrilix.instant.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter  {
    /**
     * These are view type codes: getItemViewType returns TYPE_ALBUM for FeedItem entries and
     * TYPE_AD for anything else in albums.
     */
    private final static int TYPE_AD = 0;
    private final static int TYPE_ALBUM = 1;

    private Context context;
    /**
     * The caller's list is stored by reference, so positions index it directly with no offset for
     * ads. Edits the caller makes are seen on the next bind, provided the caller notifies the
     * adapter.
     */
    protected ArrayList albums;

    /**
     * This is the content key to add to a tapped album; -1 means no target, and a tap then opens
     * the album detail screen.
     */
    private int targetKey = -1;
    /**
     * Null until setListener is called; both callback sites check for null, so without a listener,
     * selection and deletion simply skip notification.
     */
    private AlbumAdapterListener listener = null;

    private AlbumFrameAdHolder adFrameHolder;

    /**
     * onAlbumSelected fires after the content key has been stored in the collection.
     * onAlbumDeleted fires once the user confirms, and the adapter removes nothing itself.
     */
    public interface AlbumAdapterListener
    {
		void onAlbumSelected(int collectionKey, int contentsKey);
        void onAlbumDeleted(int collectionKey);
    }

    public AlbumAdapter(Context context,ArrayList albums)
    {
        this(context, albums, -1);
    }

    public AlbumAdapter(Context context,ArrayList albums, int key) {
        this.context = context;
        this.albums = albums;
        this.targetKey = key;
    }


    public void setListener(AlbumAdapterListener l)
    {
        listener = l;
    }


    /**
     * Returns null for any type other than TYPE_AD or TYPE_ALBUM; getItemViewType(position) only produces those
     * two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Views are inflated with the parent's context, while the holders keep the adapter's
        // context for strings, dialogs and starting activities.
        RecyclerView.ViewHolder viewHolder = null;
        if(type == TYPE_AD)
        {
            View albumFrameView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_album_frame_ad, viewGroup, false);
            viewHolder = new AlbumFrameAdHolder(context, albumFrameView);
        }
        else if(type == TYPE_ALBUM)
        {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_album, viewGroup, false);
            viewHolder = new AlbumViewHolder(context, itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(getItemViewType(position) == TYPE_AD)
        {
            adFrameHolder = (AlbumFrameAdHolder)viewHolder;
        }
        else
        {
            final AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
            // getItemViewType has already found a FeedItem at this position, so the cast holds.
            FeedItem collection = (FeedItem) albums.get(position);
            holder.bind(collection);

            Post post = collection.getPost();
            // On API 21 and up, the cover gets radius_background as its background and clips to
            // its outline, so the loaded image is cut to that shape. Context.getDrawable exists
            // only from API 21, which is why the lookup sits inside this check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                GradientDrawable coverShape = (GradientDrawable) context.getDrawable(R.drawable.radius_background);
                holder.getCoverImage().setBackground(coverShape);
                holder.getCoverImage().setClipToOutline(true);
            }
            if(post == null)
            {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.img_album_none_gray_156))
                        .centerCrop()
                        .into(holder.getCoverImage());
            }
            else
            {
                // Cover lookup order: first the thumbnail named by extractFileName of the thumbnail
                // URL, then one named by lastPathSegment, then the placeholder.
                String fileName = FilePathUtils.extractFileName(post.getThumbnailUrl());
                String path = FilePathUtils.filesThumbnailPath(context, fileName);
                File thumbfile = new File(path);
                // Only a file that exists on disk is passed to Glide; otherwise the second name is
                // tried.
                if(EmptyValueChecker.isEmptyValue(thumbfile) || !thumbfile.exists())
                {
                    fileName = FilePathUtils.lastPathSegment(post.getThumbnailUrl());
                    path = FilePathUtils.filesThumbnailPath(context, fileName);
                    File file = new File(path);
                    if(file.exists())
                    {
                        Glide.with(context)
                                .load(file)
                                .centerCrop()
                                .into(holder.getCoverImage());
                    }
                    else
                    {
                        Glide.with(context)
                                .load(Integer.valueOf(R.drawable.img_album_none_gray_156))
                                .centerCrop()
                                .into(holder.getCoverImage());
                    }
                }
                else
                {
                    Glide.with(context)
                            .load(thumbfile)
                            .centerCrop()
                            .into(holder.getCoverImage());
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The choice is made by runtime type. A null entry or any non-FeedItem object fails
        // instanceof and is treated as an ad slot.
        if(albums.get(position) instanceof FeedItem)
        {
            return TYPE_ALBUM;
        }
        else
            return TYPE_AD;
    }

    /**
     * Every item spans one column. The fragment's SpanSizeLookup forwards here, so in its
     * two-column grid each album takes half the row.
     */
    public int getSpanSize(int position)
    {
        return 1;
    }

    /**
     * The holder is an inner class, so its handlers read the adapter's targetKey and listener at
     * click time. The album field makes them act on whatever item the recycled holder currently
     * shows.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder implements Toolbar.OnMenuItemClickListener, View.OnClickListener
    {
        private Context context;
        private ImageView coverImage;
        private Toolbar toolbar;
        private TextView titleView;
        private TextView postCountView;

        private FeedItem album;

        public AlbumViewHolder(Context context, View itemView)
        {
            super(itemView);

            this.context = context;

            coverImage = (ImageView) itemView.findViewById(R.id.ivAlbumCover);
            toolbar = (Toolbar) itemView.findViewById(R.id.toolbarAlbum);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            postCountView = (TextView) itemView.findViewById(R.id.tvPostCnt);

            coverImage.setOnClickListener(this);

            // The menu is inflated once per holder, in the constructor, rather than on every bind.
            toolbar.inflateMenu(R.menu.menu_album_more);
            toolbar.setOnMenuItemClickListener(this);
        }

        public ImageView getCoverImage() {
            return coverImage;
        }

        public void bind(FeedItem data)
        {
            // This must run before any click, because onClick and onMenuItemClick read album.
            // Rebinding replaces it, so a recycled card acts on its new item.
            album = data;

            String text = String.format(context.getString(R.string.FORMAT_d_POST), data.getCount());

            titleView.setText(album.getLabel());
            postCountView.setText(text);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.ivAlbumCover:
                {
                    if(targetKey == -1) {
                        Intent intent = new Intent(context, AlbumDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("CollectionKey", album.getCollectionKey());
                        intent.putExtra("CollectionTitle", album.getLabel());
                        context.startActivity(intent);
                    }
                    else
                    {
                        // The database write happens before the listener is told, so the listener
                        // sees the content already stored in the collection.
                        int collectionKey = album.getCollectionKey();
                        InstantDatabase.getInstance(context).addContentToCollection(collectionKey, targetKey);
                        if(listener != null)
                        {
                            listener.onAlbumSelected(collectionKey, targetKey);
                        }
                    }
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if(item.getItemId() == R.id.menuAddPosts)
            {
                Intent intent = new Intent(context, AddPostActivity.class);
                intent.putExtra("CollectionKey", album.getCollectionKey());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }
            else if(item.getItemId() == R.id.menuEditTitle)
            {
                // The edit dialog is not opened here. The album key is wrapped in an IntHolder and
                // emitted on the application's tracker, and AlbumListFragment's subscriber opens
                // AlbumEditTitleDialogFragment for that key.
                Holders.IntHolder intHolder = new Holders.IntHolder();
                intHolder.setValue(album.getCollectionKey());
                ((IAMan) IAMan.getAppContext()).getTracker().emit(intHolder);
            }
            else if(item.getItemId() == R.id.menuDeleteAlbum)
            {
                // A nonzero group key selects the profile-album warning text.
                String message = (album.getGroupKey() != 0) ? context.getString(R.string.ALERT_Delete_ProfileAlbum_Description) : context.getString(R.string.ALERT_Delete_Album_Description);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog);
                builder.setTitle(context.getString(R.string.ALERT_Delete_Album_Title));
                builder.setMessage(message);
                // Confirming only notifies the listener, which performs the database delete and
                // refreshes the list; with no listener set, confirming does nothing.
                builder.setPositiveButton(context.getString(R.string.DELETE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(listener != null)
                            listener.onAlbumDeleted(album.getCollectionKey());
                    }
                });
                builder.setNegativeButton(context.getString(R.string.CANCEL), null);

                final AlertDialog alertDialog = builder.create();
                // The divider id is resolved by name at runtime because it is not in the app's R
                // class; the null check covers the case where no such view is found.
                int dividerResId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = alertDialog.findViewById(dividerResId);
                if ( divider != null) {
                    divider.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                // Button colours are set in onShow because AlertDialog.getButton returns the
                // buttons only once the dialog has been built and shown.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.gray_1));
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.blue));

                    }
                });
                alertDialog.show();
            }
            // Returns true for every item, including ids that match none of the branches.
            return true;
        }


    }

}
