/*
 * Covers DetailActivity opened in two ways. First it is opened from a grid tap on MainActivity's
 * posts page, where the test checks the launch intent, the carousel counter, the repost share
 * intent and clipboard caption, and the banner. It then deletes through the confirmation dialog
 * and passes the result back to MainActivity, which must empty the grid. Second it is opened
 * directly with an album ReferKey while Premium is set. There the banner is gone and the activity
 * is finishing right after the delete action, with no dialog button pressed.
 */
package io.lanrilix.instant.ui.detail;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.ui.MainActivity;
import io.lanrilix.instant.ui.post.PostCardTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screen opened from a grid tap, and its result back in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void gridTapOpensTheDetailWhoseDeleteLeavesThePostsPage() throws Exception {
        int key = PostCardTest.storeCarousel(app);
        // Written before MainActivity is built so the posts page reads it when it is created.
        app.getSharedPreferences("instant_prefs", 0).edit().putBoolean("PostViewType", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = PostCardTest.postsPage(main);
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.rcPost);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivMain).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1100, opened.requestCode);
        assertEquals(key, opened.intent.getIntExtra("ContentsKey", -1));
        // A tap from the main grid sends no ReferKey, unlike a tap inside an album.
        assertFalse(opened.intent.hasExtra("ReferKey"));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, opened.intent).setup().get();
        assertEquals("owner", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        // The carousel from storeCarousel has two items, so the counter starts at 1/2 and a left
        // swipe moves it to 2/2.
        assertEquals("1/2", ((TextView) detail.findViewById(R.id.tvNumberOf)).getText().toString());
        PostCardTest.swipeLeft(detail.findViewById(R.id.swipeView));
        assertEquals("2/2", ((TextView) detail.findViewById(R.id.tvNumberOf)).getText().toString());
        // Repost uses the item now shown, the second one, so the shared stream ends in two.mp4 and
        // the caption is copied to the clipboard.
        detail.findViewById(R.id.btnRepost).performClick();
        Intent repost = shadowOf(app).getNextStartedActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        assertTrue(repost.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Instant_Video/two.mp4"));
        assertEquals("#repost @owner via Instant\nhi #one and #two", PostCardTest.clip(app));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.adView).getVisibility());
        ((Toolbar) detail.findViewById(R.id.cardToolBar)).getMenu().performIdentifierAction(R.id.menuDelete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the confirm button so the delete and finish posted to the main looper have
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(key, result.getIntExtra("ContentsKey", -1));
        assertTrue(InstantDatabase.getInstance(app).getAllContents().isEmpty());
        // The post is gone from getAllContents but still readable by its key through getContent.
        assertNotNull(InstantDatabase.getInstance(app).getContent(key));

        // Hands the RESULT_OK intent back to MainActivity, which must drop the post from the grid
        // and show the empty view.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void albumPostDropsOnlyTheAlbumLinkAndPremiumHidesTheBanner() throws Exception {
        int key = PostCardTest.storeCarousel(app);
        InstantDatabase db = InstantDatabase.getInstance(app);
        int album = db.getCollectionByName("trip").getCollectionKey();
        db.addContentToCollection(album, key);
        Post inAlbum = db.getCollectionContents(album).get(0);
        app.getSharedPreferences("instant_prefs", 0).edit().putBoolean("Premium", true).commit();

        // The ReferKey comes from the album row, so the delete targets that link and not the post.
        Intent open = new Intent(app, DetailActivity.class).putExtra("ContentsKey", key).putExtra("ReferKey", inAlbum.getReferIdx());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.adView).getVisibility());
        ((Toolbar) detail.findViewById(R.id.cardToolBar)).getMenu().performIdentifierAction(R.id.menuDelete, 0);
        assertTrue(detail.isFinishing());
        // The result echoes the ReferKey so the caller knows which album row was removed.
        assertEquals(inAlbum.getReferIdx(), shadowOf(detail).getResultIntent().getIntExtra("ReferKey", -1));
        assertTrue(db.getCollectionContents(album).isEmpty());
        // The post itself remains as the first entry of all contents.
        assertEquals(key, db.getAllContents().get(0).getContentsKey());
    }
}
