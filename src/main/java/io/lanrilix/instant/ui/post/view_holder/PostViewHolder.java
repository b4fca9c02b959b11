/*
 * Binds one post into a feed card, or shows an ad in its place. bindPost fills in the title, the
 * text, the swipeable media pages and a circular avatar, and loads the post's media from
 * InstantDatabase when the Post has none yet. Repost, share and play taps go to the
 * PostActionListener. Repost uses currentPage, which onPageChanged keeps in step with the swipe
 * view, and the album button opens AddAlbumActivity. The toolbar menu deletes the post after a
 * confirmation dialog, or copies its text or hashtags. The show*Ad methods hide the post parts and
 * put the given ad view into adContainer instead.
 */
package io.lanrilix.instant.ui.post.view_holder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.ui.post.add_album.AddAlbumActivity;
import io.lanrilix.instant.ui.post.view_holder.PageItem.PostPageSwipeView;
import io.lanrilix.instant.util.EmptyValueChecker;
import io.lanrilix.instant.util.FilePathUtils;
import io.lanrilix.instant.util.PagedScrollView;

import java.io.File;

public class PostViewHolder extends RecyclerView.ViewHolder implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener, PostPageSwipeView.OnPlayClickListener,
        PagedScrollView.PageChangeListener {

    /**
     * Avatar size: 40dp converted to pixels once when the class loads. Both values are passed to
     * Glide's override.
     */
    private static final int AVATAR_WIDTH = IAMan.dpToPx(40.f);
    private static final int AVATAR_HEIGHT = IAMan.dpToPx(40.f);

    private Context context;
    /**
     * pageCount is the size of the bound post's media list. currentPage is the zero-based page on
     * screen; onPageChanged updates it and each bind resets it to 0.
     */
    private int pageCount = 0;
    private int currentPage = 0;

    private View rootView;

    private CardView card;
    private FrameLayout mediaContainer;
    private FrameLayout adContainer;

    private Toolbar toolbar;
    private ImageView profileImage;
    private TextView nameText;
    private PostPageSwipeView swipeView;
    private TextView contentsText;
    private TextView pageNumberText;
    private TextView swipeMoreText;
    private LinearLayout repostButton;
    private LinearLayout shareButton;
    private LinearLayout albumButton;
    private LinearLayout buttonContainer;
    private LinearLayout adChoicesContainer;

    private PostActionListener actionListener;
    private Post post;

    /**
     * Looks up the child views it uses once and wires the three action buttons to this holder; the
     * toolbar menu listener is only attached in bindPost.
     */
    public PostViewHolder(Context context, View rootView) {
        super(rootView);

        this.context = context;
        this.rootView = rootView;

        card = (CardView) rootView.findViewById(R.id.post_linear_frame);
        mediaContainer = (FrameLayout) rootView.findViewById(R.id.flContainer);
        adContainer = (FrameLayout) rootView.findViewById(R.id.li_post_container);
        toolbar = (Toolbar) rootView.findViewById(R.id.cardToolBar);
        profileImage = (ImageView) rootView.findViewById(R.id.ivProfile);
        nameText = (TextView) rootView.findViewById(R.id.tvName);
        swipeView = (PostPageSwipeView) rootView.findViewById(R.id.swipeView);
        contentsText = (TextView) rootView.findViewById(R.id.tvContents);
        pageNumberText = (TextView) rootView.findViewById(R.id.tvNumberOf);
        swipeMoreText = (TextView) rootView.findViewById(R.id.tvSwipeMore);
        repostButton = (LinearLayout) rootView.findViewById(R.id.btnRepost);
        shareButton = (LinearLayout) rootView.findViewById(R.id.btnShare);
        albumButton = (LinearLayout) rootView.findViewById(R.id.btnAlbum);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.ll_btnContainer);
        adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container);

        repostButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);

        this.toolbar.inflateMenu(R.menu.menu_card_more);
    }

    public void setActionListener(PostActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Hides the buttons, page counter and media, then swaps in the ad layout. Only this NativeAd
     * variant registers adContainer for interaction; the other two variants just add their view.
     */
    public void showNativeAd(LinearLayout ad, NativeAd nativeAd) {
        buttonContainer.setVisibility(View.GONE);
        pageNumberText.setVisibility(View.GONE);
        mediaContainer.setVisibility(View.GONE);
        // Cleared first so the container holds only this ad when the holder is reused.
        adContainer.removeAllViews();
        adContainer.addView(ad);
        nativeAd.registerViewForInteraction(adContainer);
    }

    public void showContentAd(NativeContentAdView ad) {
        buttonContainer.setVisibility(View.GONE);
        pageNumberText.setVisibility(View.GONE);
        mediaContainer.setVisibility(View.GONE);
        adContainer.removeAllViews();
        adContainer.addView(ad);
    }

    public void showInstallAd(NativeAppInstallAdView ad) {
        buttonContainer.setVisibility(View.GONE);
        pageNumberText.setVisibility(View.GONE);
        mediaContainer.setVisibility(View.GONE);
        adContainer.removeAllViews();
        adContainer.addView(ad);
    }

    public void bindPost(final Post post) {
        this.toolbar.setOnMenuItemClickListener(this);
        this.toolbar.setBackgroundColor(Color.WHITE);
        // Restores the button row that the ad methods hide, since a holder can be reused for a
        // post after it showed an ad.
        buttonContainer.setVisibility(View.VISIBLE);
        this.post = post;

        // A title that EmptyValueChecker finds empty clears the name, so a reused holder doesn't
        // keep the previous post's name.
        if (!EmptyValueChecker.isEmptyValue(this.post.getTitle())) {
            SpannableString content = this.post.getTitle();
            nameText.setText(content);
        } else {
            nameText.setText("");
        }

        updateContents(post);
        // Media is loaded from the database by contents key and stored on the Post, so later binds
        // and clicks reuse it.
        if (this.post.getMedia() == null) {
            this.post.setMedia(InstantDatabase.getInstance(context).getFileList(this.post.getContentsKey()));
        }
        if (this.post.getMedia() != null) {
            this.pageCount = this.post.getMedia().size();
            // With zero or one page, the swipe hint and counter are hidden. With more, the counter
            // starts at "1/N", for example "1/4" for four files.
            if (this.pageCount <= 1) {
                swipeMoreText.setVisibility(View.GONE);
                pageNumberText.setVisibility(View.GONE);
            } else {
                swipeMoreText.setVisibility(View.VISIBLE);
                pageNumberText.setVisibility(View.VISIBLE);
                pageNumberText.setText("1/" + String.valueOf(pageCount));
            }
            swipeView.setOnPageChangeListener(this);
            swipeView.setPages(this.post.getMedia(), this);
            // Reset after the new pages are set, so repost starts from the first file of this
            // post.
            currentPage = 0;
            // The cached avatar is looked for in the profile folder under the name extractFileName
            // takes from the picture URL. When that file is absent, the name from lastPathSegment
            // of the same URL is loaded instead, without checking that it exists.
            String profileName = FilePathUtils.extractFileName(this.post.getAccount().getProfilePicUrl());
            String profilePath = FilePathUtils.filesProfilePath(context, profileName);
            File profileFile = new File(profilePath);

            if (profileFile.exists()) {
                // Glide decodes at the 40dp avatar size, crops to a circle, shows a thumbnail at
                // 10% size first and skips the fade-in.
                Glide.with(context)
                        .load(profileFile)
                        .override(AVATAR_WIDTH, AVATAR_HEIGHT)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .thumbnail(0.1f).dontAnimate()
                        .into(profileImage);

            } else {
                String fallbackName = FilePathUtils.lastPathSegment(this.post.getAccount().getProfilePicUrl());
                String fallbackPath = FilePathUtils.filesProfilePath(context, fallbackName);
                File fallbackFile = new File(fallbackPath);

                Glide.with(context)
                        .load(fallbackFile)
                        .override(AVATAR_WIDTH, AVATAR_HEIGHT)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .thumbnail(0.1f).dontAnimate()
                        .into(profileImage);
            }
        }
    }

    private void updateContents(final Post post) {
        SpannableString highlightedText = post.getHighlightedText();
        // A null or empty highlighted text clears the view, so a reused holder shows no leftover
        // text.
        if (highlightedText == null || TextUtils.isEmpty(highlightedText)) {
            contentsText.setText("");
        } else {
            contentsText.setText(post.getHighlightedText());
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menuDelete) {
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(context, R.style.Dialog);

            alertDialogBuilder.setTitle(context.getString(R.string.Delete_Post_Title));
            alertDialogBuilder
                    .setMessage(context.getString(R.string.Delete_Post_Description));
            alertDialogBuilder
                    .setPositiveButton(context.getString(R.string.DELETE),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface pDialog, int pWhich) {
                                    // Group key 0 goes through markContentPostDeleted; any other group goes
                                    // through deleteContent. Both are keyed by getContentsKey(), and the
                                    // listener, if set, is told afterwards.
                                    if (post.getGroupKey() != 0) {
                                        InstantDatabase.getInstance(context).deleteContent(post.getContentsKey());
                                    } else {
                                        InstantDatabase.getInstance(context).markContentPostDeleted(post.getContentsKey());
                                    }

                                    if (actionListener != null) {
                                        actionListener.onPostDeleted(post);
                                    }
                                }
                            });

            alertDialogBuilder.setNegativeButton(context.getString(R.string.CANCEL),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            final AlertDialog dialog = alertDialogBuilder.create();
            // The title divider is found by resource name and is only recoloured when the lookup
            // returns a view.
            View v = dialog.findViewById(dialog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null));
            if (v != null) {
                v.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Button colours are set in the show listener because getButton returns the buttons
            // only after the dialog is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.gray_1));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.blue));
                }
            });

            dialog.show();
        } else if (menuItem.getItemId() == R.id.menuCopyAll) {
            // Copy all puts the post's full text on the clipboard and Copy tags puts its hashtags
            // there, both under the same label. Every menu item, handled or not, is reported as
            // consumed by returning true.
            String allText = this.post.getText();
            IAMan.copyToClipboard(context, context.getString(R.string.Copy_From_Instant), allText);
        } else if (menuItem.getItemId() == R.id.menuCopyTag) {
            String tag = this.post.getHashtags();
            IAMan.copyToClipboard(context, context.getString(R.string.Copy_From_Instant), tag);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // None of the three buttons does anything for a post whose media is null or empty.
        if (post.getMedia() == null || post.getMedia().size() == 0) {
            return;
        }
        if (id == R.id.btnRepost) { // REPOST BUTTON
            // currentPage is clamped to the last index when the list is shorter; for example,
            // three files with currentPage 5 give index 2.
            if (post.getMedia().size() <= currentPage) {
                currentPage = post.getMedia().size() - 1;
            }
            MediaFile item = post.getMedia().get(currentPage);
            // The mention is a leading space, "@" and the account's username; the caption is the
            // post's full text.
            actionListener.onRepost(item, " @" + post.getAccount().getUsername(), post.getText());
        } else if (id == R.id.btnShare) { // SHARE BUTTON
            // Share passes the whole media list, not just the page on screen.
            actionListener.onShare(post.getMedia());
        } else if (id == R.id.btnAlbum) { // ALBUM BUTTON
            Intent i = new Intent(context, AddAlbumActivity.class);
            // AddAlbumActivity reads the post's contents key from "ContentsKey" and closes immediately if
            // the value is -1.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("ContentsKey", post.getContentsKey());
            context.startActivity(i);
        }
    }

    @Override
    public void onPageChanged(int position) {
        currentPage = position;
        // position is zero-based, so position 2 of a five-file post shows "3/5".
        pageNumberText.setText(String.valueOf(position + 1) + "/" + String.valueOf(pageCount));
        // The counter and swipe hint are hidden again 3000 ms after each page change. When the
        // counter is already GONE, as for single-page posts, no timer is posted.
        if (pageNumberText.getVisibility() != View.GONE) {
            final Post shownPost = post;
            pageNumberText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A holder bound to another post since then keeps its counter.
                    if (post != shownPost) {
                        return;
                    }
                    pageNumberText.setVisibility(View.GONE);
                    swipeMoreText.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }


    @Override
    public void onPlayClicked(MediaFile item) {
        // A tap on a page's play control is forwarded as onPageClicked with that page's file.
        actionListener.onPageClicked(item);
    }
}
