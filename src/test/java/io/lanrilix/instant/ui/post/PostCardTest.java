/*
 * Drives one post card on the Posts page in list mode. It also holds static helpers that other
 * post tests reuse: writing media files, storing a two-item carousel post, sending swipes through
 * the window, reading the clipboard and finding the Posts fragment's view. The main test steps
 * through the card's page, play, repost, share, album, copy and delete actions and checks the
 * intents, clipboard text and database state each one leaves. Two more tests cover swiping against
 * a page bound set with setMaxPage, and a card view that RecyclerView reuses for another row.
 */
package io.lanrilix.instant.ui.post;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.ui.MainActivity;
import io.lanrilix.instant.ui.post.add_album.AddAlbumActivity;
import io.lanrilix.instant.util.FilePathUtils;
import io.lanrilix.instant.util.PagedScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The actions of a post card on the Posts page (list mode).
 */
@RunWith(RobolectricTestRunner.class)
public class PostCardTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Writes small real media files where the app looks for them. */
    public static void writeMedia(Context context) throws Exception {
        // Writes a 4x4 JPEG as one.jpg at the image path and a 64-byte zero file as two.mp4 at the
        // video path. The stored media URLs end in these names, and the asserts below expect file
        // URIs for them.
        try (FileOutputStream out = new FileOutputStream(FilePathUtils.externalInstantImagePath(context, "one.jpg"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileOutputStream out = new FileOutputStream(FilePathUtils.externalInstantVideoPath(context, "two.mp4"))) {
            out.write(new byte[64]);
        }
    }

    public static int storeCarousel(Context context) throws Exception {
        writeMedia(context);
        // The first media URL carries a query string, yet the share assert below still expects it
        // to resolve to one.jpg.
        return TestSupport.storePost(context, "https://www.instagram.com/p/c/", "hi #one and #two", 0,
                "https://cdn.example.com/one.jpg?x=1", "https://cdn.example.com/two.mp4");
    }

    public static void swipeLeft(View view) {
        // Moves from x=300 to x=10, right to left, which advances the card by one page.
        swipe(view, 300, 10);
    }

    /** A finger swipe across the view from x to x, sent through its window as a real touch is. */
    public static void swipe(View view, int from, int to) {
        // Points are offset by the view's location in its window, and events are sent through the
        // root view so that parents see them as they would see a real touch. The gesture is a
        // down, a move to the midpoint, a move to the end and an up, 50 ms apart, at 50 px below
        // the view's top. For example, swipe(view, 300, 10) with the view at (0, 0) touches x=300,
        // then 155, then 10.
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        int y = at[1] + 50;
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + from, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + (from + to) / 2, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, at[0] + to, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, at[0] + to, y, 0));
    }

    public static String clip(Context context) {
        // Returns the first clip item's text; if nothing was ever copied, getPrimaryClip returns
        // null and this throws.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The Posts page's view in a started MainActivity, laid out. */
    public static View postsPage(MainActivity activity) {
        // Idles first so that pending fragment transactions have added FragPost; returns null if
        // no FragPost is found.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragPost) return fragment.getView();
        }
        return null;
    }

    /**
     * Set by startList; the tests read them after it returns.
     */
    private View page;
    private ViewPager pager;

    /** MainActivity showing its Posts page. */
    private RecyclerView startList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.vpMain);
        // Switches the main pager to index 1 without animation. The first test later checks it is
        // still 1 after a swipe inside a card.
        pager.setCurrentItem(1, false);
        page = postsPage(activity);
        return (RecyclerView) page.findViewById(R.id.lvPost);
    }

    @Test
    public void cardPagesPlayRepostShareAlbumCopyAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int key = storeCarousel(app);
        RecyclerView list = startList();
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        TextView counter = (TextView) card.findViewById(R.id.tvNumberOf);
        // The counter reads current page / page count, so two media items start at 1/2.
        assertEquals("1/2", counter.getText().toString());

        swipeLeft(card.findViewById(R.id.swipeView));
        assertEquals("2/2", counter.getText().toString());
        // The card's pages moved while the outer pager stayed on 1, so the card's scroll view took
        // the horizontal gesture.
        assertEquals(1, pager.getCurrentItem());
        // Child 1 of the swipe view is the video page; its play button sends ACTION_VIEW with the
        // file URI of two.mp4.
        View video = ((android.view.ViewGroup) card.findViewById(R.id.swipeView)).getChildAt(1);
        video.findViewById(R.id.ivPlay).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(FilePathUtils.externalInstantVideoPath(app, "two.mp4"))), view.getData());

        card.findViewById(R.id.btnRepost).performClick();
        Intent repost = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("com.instagram.android", repost.getPackage());
        // Repost sends the file of the page currently shown (the video, after the swipe) to
        // com.instagram.android and puts a repost caption with the post text on the clipboard.
        assertEquals(view.getData(), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#repost @owner via Instant\nhi #one and #two", clip(app));

        card.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser that wraps an ACTION_SEND_MULTIPLE intent listing both files,
        // image first, whichever page is shown.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(new File(FilePathUtils.externalInstantImagePath(app, "one.jpg"))), uris.get(0));
        assertEquals(2, uris.size());

        card.findViewById(R.id.btnAlbum).performClick();
        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(AddAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(key, album.getIntExtra("ContentsKey", -1));

        Toolbar toolbar = (Toolbar) card.findViewById(R.id.cardToolBar);
        // Copy-all puts the full text on the clipboard, while copy-tag keeps only the hashtags
        // joined by spaces.
        toolbar.getMenu().performIdentifierAction(R.id.menuCopyAll, 0);
        assertEquals("hi #one and #two", clip(app));
        toolbar.getMenu().performIdentifierAction(R.id.menuCopyTag, 0);
        assertEquals("#one #two", clip(app));

        toolbar.getMenu().performIdentifierAction(R.id.menuDelete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(InstantDatabase.getInstance(app).getAllContents().isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void aSwipeHeldPastTheLastPageKeepsThePageItShows() throws Exception {
        storeCarousel(RuntimeEnvironment.getApplication());
        View card = startList().findViewHolderForAdapterPosition(0).itemView;
        PagedScrollView swipeView = (PagedScrollView) card.findViewById(R.id.swipeView);
        TextView counter = (TextView) card.findViewById(R.id.tvNumberOf);
        swipeLeft(swipeView);
        // The card is on page 2 of 2 here. With setMaxPage(0) a rightward swipe leaves it at 2/2,
        // while with setMaxPage(-1) the same swipe returns it to 1/2.
        swipeView.setMaxPage(0);
        swipe(swipeView, 10, 300);
        assertEquals("2/2", counter.getText().toString());
        swipeView.setMaxPage(-1);
        swipe(swipeView, 10, 300);
        assertEquals("1/2", counter.getText().toString());
    }

    @Test
    public void aRecycledCardRepostsThePageItShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        writeMedia(app);
        // Premium keeps ad rows out, so every adapter position is a post with the same two media
        // files.
        app.getSharedPreferences("instant_prefs", 0).edit().putBoolean("Premium", true).commit();
        for (int i = 0; i < 6; i++) {
            TestSupport.storePost(app, "https://www.instagram.com/p/x" + i + "/", "x" + i, 0,
                    "https://cdn.example.com/one.jpg", "https://cdn.example.com/two.mp4");
        }
        RecyclerView list = startList();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The first card is moved to 2/2. The loop then scrolls one row at a time until
        // RecyclerView binds some row k into that same view, giving up after row 5.
        swipeLeft(first.findViewById(R.id.swipeView));
        View card = null;
        for (int k = 1; k < 6 && card != first; k++) {
            list.scrollToPosition(k);
            shadowOf(Looper.getMainLooper()).idle();
            card = list.findViewHolderForAdapterPosition(k).itemView;
        }
        // Fails if no row reused the first card's view.
        assertTrue(card == first);
        // The rebound card starts at 1/2, and repost sends one.jpg, the page it now shows, not the
        // video left from the earlier swipe.
        assertEquals("1/2", ((TextView) card.findViewById(R.id.tvNumberOf)).getText().toString());
        card.findViewById(R.id.btnRepost).performClick();
        assertEquals(Uri.fromFile(new File(FilePathUtils.externalInstantImagePath(app, "one.jpg"))),
                shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
