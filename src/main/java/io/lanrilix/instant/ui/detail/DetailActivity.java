/*
 * Shows one stored post full screen: its title, highlighted text, a swipeable pager of its media
 * files, the author's cached profile picture and a banner ad, with buttons to repost, share or add
 * to an album and a menu to delete or copy text. onCreate binds the views and wires listeners in
 * setupViews, then handleIntent loads the post from InstantDatabase using the "ContentsKey" and
 * "ReferKey" extras and finishes the activity when nothing is found. The post, the page count and
 * the current page are shared state: onPageChanged keeps currentPage in step with the pager, so
 * repost acts on the media file being viewed. Deleting returns RESULT_OK with the removed key so
 * the caller can tell which entry went.
 */
package io.lanrilix.instant.ui.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.ui.post.add_album.AddAlbumActivity;
import io.lanrilix.instant.ui.post.view_holder.PageItem.PostPageSwipeView;
import io.lanrilix.instant.util.FilePathUtils;
import io.lanrilix.instant.util.DebugLog;
import io.lanrilix.instant.util.PagedScrollView;

import java.io.File;

public class DetailActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener
, PostPageSwipeView.OnPlayClickListener, PagedScrollView.PageChangeListener {

    /**
     * Profile picture size, 40 dp converted to pixels once when the class loads, used to size the
     * Glide request for the round avatar.
     */
    private final static int profileWidth = IAMan.dpToPx(40f);
    private final static int profileHeight = IAMan.dpToPx(40f);

    /**
     * Becomes the activity's action bar with the back arrow, separate from m_Toolbar below, which
     * carries the card's overflow menu.
     */
    @BindView(R.id.download_detail_toolbar) Toolbar downloadDetailToolbar;

    @BindView(R.id.cardToolBar) Toolbar m_Toolbar;
    @BindView(R.id.ivProfile) ImageView m_ivProfile;
    @BindView(R.id.tvName) TextView m_tvName;
    @BindView(R.id.swipeView) PostPageSwipeView m_swView;
    @BindView(R.id.flContainer) FrameLayout m_flContainer;
    @BindView(R.id.tvNumberOf) TextView m_tvNumberOfPage;
    @BindView(R.id.tvSwipeMore) TextView m_tvSwipe;
    @BindView(R.id.tvContents) TextView m_tvContents;
    @BindView(R.id.btnRepost) LinearLayout m_btnRepost;
    @BindView(R.id.btnShare) LinearLayout m_btnShare;
    @BindView(R.id.btnAlbum) LinearLayout m_btnAlbum;

    @BindView(R.id.adView) AdView m_AdView;

    /**
     * Set in handleIntent, and the activity calls finish whenever no post could be loaded, so the
     * handlers below read it without a null check.
     */
    private Post post;
    private int pageCount = 0;
    private int currentPage = 0;
    /**
     * True when the post was opened without a refer key; it decides whether delete removes the
     * content itself after a confirmation or only the refer entry at once.
     */
    private boolean isOwnPost = true;
    /**
     * Refer index from the "ReferKey" extra, or -1 when absent; deleting a referred post removes
     * this entry and reports it back to the caller.
     */
    private int referId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);

        // After setSupportActionBar the support action bar wraps downloadDetailToolbar, so
        // getSupportActionBar below returns it; the up arrow it shows is handled in
        // onOptionsItemSelected.
        setSupportActionBar(downloadDetailToolbar);
        ActionBar bar = getSupportActionBar();
        bar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_navy_24);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setElevation(0f);

        setupViews();

        handleIntent(getIntent());

        AppEventsLogger.newLogger(this).logEvent("DetailActivity onCreate");
    }

    private void setupViews() {
        m_btnRepost.setOnClickListener(this);
        m_btnShare.setOnClickListener(this);
        m_btnAlbum.setOnClickListener(this);

        m_Toolbar.inflateMenu(R.menu.menu_card_more);
        m_Toolbar.setOnMenuItemClickListener(this);

        IAMan.updateBannerAd(m_AdView);
    }

    private void handleIntent(Intent intent) {
        if ( intent == null ) {
            finish();
            return;
        }

        // Each extra is read and then removed from the intent, so a later read of getIntent finds
        // neither key.
        int contentsId = intent.getIntExtra("ContentsKey", -1);
        intent.removeExtra("ContentsKey");

        referId = intent.getIntExtra("ReferKey", -1);
        intent.removeExtra("ReferKey");

        // without a refer key the post is one of the user's own contents
        if ( referId == -1 ) {
            post = InstantDatabase.getInstance(this).getActiveContent(contentsId);
            isOwnPost = true;
        }
        else {
            post = InstantDatabase.getInstance(this).getContent(contentsId);
            isOwnPost = false;
        }

        // A missing contents key and a failed lookup both end the activity before any view is
        // filled.
        if ( contentsId == -1 ) {
            finish();
        }
        else {
            if ( post == null ) {
                finish();
            }
            else {
                // The content container is shown only once a post has been found.
                m_flContainer.setVisibility( View.VISIBLE );

                SpannableString nameText = post.getTitle();
                // A missing or empty title clears the view instead of leaving the layout's text;
                // the contents text below follows the same rule.
                if ( nameText != null && !TextUtils.isEmpty( nameText ) ) {
                    m_tvName.setText( nameText );
                }
                else {
                    m_tvName.setText( "" );
                }

                SpannableString contentsText = post.getHighlightedText();
                if ( contentsText != null && !TextUtils.isEmpty( contentsText ) ) {
                    m_tvContents.setText( post.getHighlightedText() );
                }
                else {
                    m_tvContents.setText( "" );
                }

                // Media is loaded on demand, keyed by the post's contents key.
                if ( post.getMedia() == null ) {
                    post.setMedia( InstantDatabase.getInstance(this).getFileList(post.getContentsKey()) );
                }

                if ( post.getMedia() != null ) {
                    // pageCount drives the "n/total" counter: three media files show "1/3"
                    // together with the swipe hint, while a single file hides both.
                    pageCount = post.getMedia().size();
                    if (pageCount > 1) {
                        m_tvSwipe.setVisibility(View.VISIBLE);
                        m_tvNumberOfPage.setVisibility(View.VISIBLE);
                        m_tvNumberOfPage.setText("1/" + String.valueOf(pageCount));
                    }
                    else {
                        m_tvSwipe.setVisibility(View.GONE);
                        m_tvNumberOfPage.setVisibility(View.GONE);
                    }

                    m_swView.setOnPageChangeListener(this);
                    // The pager reports page changes to onPageChanged and play taps to
                    // onPlayClicked on this activity.
                    m_swView.setPages( post.getMedia(), this );

                    // Starts on the first page to match the "1/N" counter text set above.
                    currentPage = 0;

                    // The avatar is looked up in the local profile folder by the file name taken
                    // from the profile picture URL, and it is drawn only if that file already
                    // exists, sized to 40 dp and cropped to a circle.
                    String filename = FilePathUtils.filesProfilePath(this, FilePathUtils.extractFileName(post.getAccount().getProfilePicUrl()));
                    File file = new File(filename);
                    if ( file.exists() ) {
                        Glide.with(this).load(file).override(profileWidth, profileHeight).bitmapTransform(new CropCircleTransformation(this)).thumbnail(0.1f).dontAnimate().into(m_ivProfile);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // No button acts on a post without media, which also keeps get(currentPage) below from
        // running on an empty list.
        if ( post.getMedia() == null || post.getMedia().size() == 0 ) return;

        if ( id == R.id.btnRepost ) {

            // The repost text is the repost tag, "@" and the author's username, the "from" string
            // and the post text; it goes to the clipboard before the media file is handed on.
            String strRepostText = getString( R.string.REPOST_TAG )
                    + " @" + post.getAccount().getUsername()
                    + getString( R.string.REPOST_FROM ) + post.getText();

            IAMan.copyToClipboard( this, getString( R.string.Copy_From_Instant ), strRepostText );

            // Only the media file on the page now shown is reposted, as tracked by onPageChanged.
            IAMan.repostToInstagram(DetailActivity.this, post.getMedia().get(currentPage));
        }
        else if ( id == R.id.btnShare ) {
            // Share hands over every media file of the post, not just the current page.
            IAMan.shareFiles( this, post.getMedia() );
        }
        else if ( id == R.id.btnAlbum ) {
            Intent intent = new Intent( this, AddAlbumActivity.class );
            // The flags clear any activities above an existing AddAlbumActivity and reuse it when
            // it is already on top.
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            // The album screen receives the post's contents key under "ContentsKey".
            intent.putExtra( "ContentsKey", post.getContentsKey() );
            startActivity( intent );
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if ( item.getItemId() == R.id.menuDelete ) {
            // Own posts ask for confirmation before deleting; referred posts are removed at once
            // in the else branch.
            if ( isOwnPost ) {
                AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.Dialog );
                builder.setTitle( getString( R.string.Delete_Post_Title ) );
                builder.setMessage( getString( R.string.Delete_Post_Description ) );
                builder.setPositiveButton(getString(R.string.DELETE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posts outside a group (group key 0) are only marked deleted, while grouped ones are removed.
                        if ( post.getGroupKey() != 0 ) {
                            InstantDatabase.getInstance(DetailActivity.this).deleteContent(post.getContentsKey());
                        }
                        else {
                            InstantDatabase.getInstance(DetailActivity.this).markContentPostDeleted(post.getContentsKey());
                        }

                        // The caller gets the contents key under "ContentsKey" so it can tell which
                        // post went.
                        Intent intent = new Intent();
                        intent.putExtra( "ContentsKey", post.getContentsKey());
                        setResult( Activity.RESULT_OK, intent );
                        finish();
                    }
                });

                builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // The button colors are set in onShow because the dialog's buttons can be fetched
                // with getButton only once it has been shown.
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(DetailActivity.this, R.color.gray_1));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(DetailActivity.this, R.color.blue));
                    }
                });

                dialog.show();
            }
            else {
                // Only the refer entry is deleted, and the result carries referId under "ReferKey"
                // rather than "ContentsKey", so the caller can tell this case from an own-post
                // deletion.
                InstantDatabase.getInstance(this).deleteReferByIdx(referId);

                Intent intent = new Intent();
                intent.putExtra( "ReferKey", referId );
                setResult( Activity.RESULT_OK, intent );
                finish();
            }
        }
        else if ( item.getItemId() == R.id.menuCopyAll ) {
            // Copies the post's full text to the clipboard under the app's clip label.
            String title = post.getText();
            IAMan.copyToClipboard( this, getString( R.string.Copy_From_Instant ), title );
        }
        else if ( item.getItemId() == R.id.menuCopyTag ) {
            // Copies only the post's hashtags, using the same clip label.
            String hashTags = post.getHashtags();
            IAMan.copyToClipboard( this, getString( R.string.Copy_From_Instant ), hashTags );
        }

        // Every menu item is reported as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onPageChanged(int pageNumber) {
        // pageNumber is zero-based: index 1 of a 3-page post shows "2/3".
        currentPage = pageNumber;
        m_tvNumberOfPage.setText(
                String.valueOf(pageNumber + 1)
                        + "/"
                        + String.valueOf(pageCount));
        // While the counter is visible, each page change queues a hide of the counter and swipe
        // hint 3000 ms later; once they are GONE no further timers are queued.
        if ( m_tvNumberOfPage.getVisibility() != View.GONE ) {
            m_tvNumberOfPage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_tvNumberOfPage.setVisibility(View.GONE);
                    m_tvSwipe.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    @Override
    public void onPlayClicked(MediaFile file) {
        // A null file is only logged and nothing is opened.
        if ( file == null ) {
            DebugLog.logError("file not found.....");
        }
        else {
            IAMan.openFile(file);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition animation when the activity leaves
        // the foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen the same way back does.
        if(item.getItemId()==android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
