/*
 * Exercises the Posts page inside MainActivity: posts are seeded through TestSupport, the activity
 * is started, and the page's view is found with PostCardTest.postsPage. One test follows the
 * switch from list to grid and the reloads that named broadcasts trigger, including after the
 * fragment's view is destroyed and rebuilt. Another covers the empty state and the premium
 * preference. A third emits a MapHolder to open the delete dialog. Posts are stored before start;
 * rows stored later show only after a broadcast reloads the page.
 */
package io.lanrilix.instant.ui.post;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.lanrilix.instant.AppPrefs;
import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.ui.MainActivity;
import io.lanrilix.instant.ui.MainIntentsTest;
import io.lanrilix.instant.ui.ad.holder.NativeAdHolder;
import io.lanrilix.instant.ui.post.view_holder.PostViewHolder;
import io.lanrilix.instant.ui.post.view_holder.SelectableViewHolder;
import io.lanrilix.instant.ui.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Posts page, and the delete dialog a MapHolder opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FragPostTest {

    /**
     * Set by start(); each test calls start before it uses view() or page.
     */
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Stores a post whose post URL, text and one media URL all derive from name, in group 0, and
     * returns its content key.
     */
    private int store(String name) {
        return TestSupport.storePost(RuntimeEnvironment.getApplication(), "https://www.instagram.com/p/" + name + "/",
                "text " + name, 0, "https://cdn.example.com/" + name + ".jpg");
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = PostCardTest.postsPage(activity);
    }

    /**
     * Runs posted main-thread work, such as broadcast handling and layout, so that it is done
     * before the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the id up inside the Posts fragment's view rather than the whole activity.
     */
    private RecyclerView view(int id) {
        return (RecyclerView) page.findViewById(id);
    }

    @Test
    public void showsPostsAsListThenGridWithAdSlotsAndReloadsOnBroadcasts() {
        store("a");
        store("b");
        int c = store("c");
        start();
        RecyclerView list = view(R.id.lvPost);
        assertTrue(list.getAdapter() instanceof LinearPostAdapter);
        // Three stored posts give four rows. The premium test below gets four rows from four
        // posts, so the extra row appears only for non-premium users. Position 0 is a post card.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof PostViewHolder);

        // The layout-mode menu item stores the grid preference and hides the list. It shows rcPost
        // with a GridPostAdapter, whose position 3, after the three posts, holds a NativeAdHolder.
        shadowOf(activity).clickMenuItem(R.id.menuLayoutMode);
        idle();
        RecyclerView grid = view(R.id.rcPost);
        assertTrue(AppPrefs.isPostGridView());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(grid.getAdapter() instanceof GridPostAdapter);
        assertTrue(grid.findViewHolderForAdapterPosition(0) instanceof SelectableViewHolder);
        assertTrue(grid.findViewHolderForAdapterPosition(3) instanceof NativeAdHolder);

        int d = store("d");
        // The completion broadcast carries the new key. After idling, the grid has one more row
        // and the new post sits at position 0.
        activity.sendBroadcast(new Intent("InstaDownloadComplete").putExtra("ContentsKey", d));
        idle();
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(d, ((io.lanrilix.instant.media.Post) ((GridPostAdapter) grid.getAdapter()).posts.get(0)).getContentsKey());

        // The failure broadcast produces a toast built from the DownloadURL extra.
        activity.sendBroadcast(new Intent("InstaDownloadFail").putExtra("ContentsKey", c).putExtra("DownloadURL", "u"));
        idle();
        assertEquals("Download Fail With URL : u", ShadowToast.getTextOfLatestToast());

        InstantDatabase.getInstance(activity).deleteContent(d);
        // The database row was removed directly, so only this broadcast makes the grid reload and
        // drop it.
        activity.sendBroadcast(new Intent("ProfileAlbumDeleted"));
        idle();
        assertEquals(3, grid.getAdapter().getItemCount());

        // A view made again for the same page still reloads on a download.
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment posts = null;
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof FragPost) posts = fragment;
        }
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view
        // synchronously, so the broadcast below reaches the new view.
        fm.beginTransaction().detach(posts).commitNow();
        fm.beginTransaction().attach(posts).commitNow();
        int e = store("e");
        activity.sendBroadcast(new Intent("InstaDownloadComplete").putExtra("ContentsKey", e));
        idle();
        // Reads through posts.getView(), because the page field still points at the view that was
        // detached.
        assertEquals(5, ((RecyclerView) posts.getView().findViewById(R.id.rcPost)).getAdapter().getItemCount());
    }

    @Test
    public void emptyPageOpensInstagramAndPremiumUsersGetNoSlots() {
        start();
        // With no posts stored, the empty view is shown; its card starts WebActivity.
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyView).getVisibility());
        page.findViewById(R.id.download_empty_cardview).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The Premium flag is written straight into instant_prefs. The second start builds a fresh
        // activity, where four posts give exactly four rows and no extra slot.
        RuntimeEnvironment.getApplication().getSharedPreferences("instant_prefs", 0).edit().putBoolean("Premium", true).commit();
        for (String name : new String[]{"a", "b", "c", "d"}) store(name);
        start();
        assertEquals(4, view(R.id.lvPost).getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void mapHolderOpensTheDeleteDialogThatMarksGroupZeroAndDeletesOthers() throws Exception {
        int own = store("own");
        int group = InstantDatabase.getInstance(RuntimeEnvironment.getApplication()).getOrCreateGroup("7");
        // The profile post belongs to the group returned for "7", so the two deletions below take
        // different paths.
        int profile = TestSupport.storePost(RuntimeEnvironment.getApplication(), "https://www.instagram.com/p/p/", "t", group);
        start();
        InstantDatabase db = InstantDatabase.getInstance(activity);

        // Deleting with group 0 drops the post from getAllContents but leaves it readable through
        // getContent. Deleting with the real group, as below, removes the detail record.
        deleteThroughDialog(own, 0);
        assertEquals(profile, db.getAllContents().get(0).getContentsKey());
        assertEquals(1, db.getAllContents().size());
        assertNotNull(db.getContent(own));

        deleteThroughDialog(profile, group);
        assertNull(db.getContentDetail(profile));
    }

    /**
     * Builds a MapHolder whose private map field is set by reflection to the key and group. It
     * emits the holder through MainIntentsTest.emitUntil until the "deleteDialog" fragment appears
     * on the framework fragment manager, then presses delete.
     */
    private void deleteThroughDialog(int key, int group) throws Exception {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("key", key);
        map.put("group", group);
        Holders.MapHolder holder = new Holders.MapHolder();
        Field field = Holders.MapHolder.class.getDeclaredField("map");
        field.setAccessible(true);
        field.set(holder, map);
        final android.app.FragmentManager fm = activity.getFragmentManager();
        assertTrue(MainIntentsTest.emitUntil(activity, holder, () -> fm.findFragmentByTag("deleteDialog") != null));
        ((DeleteDialogFragment) fm.findFragmentByTag("deleteDialog")).getDialog().findViewById(R.id.download_delete_button).performClick();
        // Idling and then executing pending transactions applies any removal the dialog queued
        // before the lookup checks that it is gone.
        idle();
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag("deleteDialog"));
    }
}
