/*
 * Tests AlbumDetailActivity against the album "Trip", which holds two stored posts; the second
 * post carries an extra video URL. One test starts from the Albums page card and opens a post in
 * DetailActivity for a result. It deletes the post there and feeds the result back, then checks
 * the grid, the album links and the card count. The other test builds the activity straight from
 * an intent, enters selection by long-press and removes the selected posts from the album. setUp
 * refills the shared fields before each test.
 */
package io.lanrilix.instant.ui.album.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.ui.album.AlbumListFragment;
import io.lanrilix.instant.ui.detail.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static io.lanrilix.instant.ui.album.AlbumTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An album's posts, opened from the album card. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

    private Context context;
    private InstantDatabase db;
    private int album;
    private int first;
    private int second;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        db = InstantDatabase.getInstance(context);
        first = TestSupport.storePost(context, "https://www.instagram.com/p/A/", "one", 0, "http://localhost/a.jpg");
        second = TestSupport.storePost(context, "https://www.instagram.com/p/B/", "two", 0, "http://localhost/b.jpg", "http://localhost/c.mp4");
        album = db.getCollectionByName("Trip").getCollectionKey();
        // Both posts are linked here, after they are stored, so every test starts with two rows in
        // the album grid.
        db.addContentToCollection(album, first);
        db.addContentToCollection(album, second);
    }

    /**
     * Builds the screen directly with the two extras it is given, the album key and title,
     * skipping the Albums page.
     */
    private AlbumDetailActivity start() {
        Intent intent = new Intent(context, AlbumDetailActivity.class)
                .putExtra("CollectionKey", album).putExtra("CollectionTitle", "Trip");
        return Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
    }

    /**
     * Lays the grid out first so the row at position i exists, then returns the image view inside
     * the row, which is the view the tests click.
     */
    private static View cell(RecyclerView grid, int i) {
        return laidOut(grid).getLayoutManager().findViewByPosition(i).findViewById(R.id.ivMain);
    }

    private List<Integer> albumPosts() {
        List<Integer> keys = new ArrayList<>();
        for (Post post : db.getCollectionContents(album)) keys.add(post.getContentsKey());
        return keys;
    }

    /**
     * Counts broadcasts with action UpdateCollection whose CollectionKey extra equals key. A
     * broadcast without the extra reads as -1.
     */
    private int updates(int key) {
        int n = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("UpdateCollection".equals(sent.getAction()) && sent.getIntExtra("CollectionKey", -1) == key) n++;
        }
        return n;
    }

    @Test
    public void tapOpensThePostWhoseDeleteDropsOnlyTheAlbumLink() {
        AlbumListFragment page = openAlbumsPage();
        card(grid(page), "Trip").findViewById(R.id.ivAlbumCover).performClick();
        Intent opened = shadowOf(page.getActivity()).getNextStartedActivity();
        AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, opened).setup().get();
        assertEquals("Trip", activity.getSupportActionBar().getTitle());
        RecyclerView posts = activity.findViewById(R.id.rcPost);
        assertEquals(2, posts.getAdapter().getItemCount());

        cell(posts, 0).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1100, detail.requestCode);
        assertEquals(first, detail.intent.getIntExtra("ContentsKey", -1));
        // The detail intent carries the album link's ReferIdx as well as the content key, which is
        // what lets a delete there remove only the link.
        assertEquals(db.getCollectionContents(album).get(0).getReferIdx(), detail.intent.getIntExtra("ReferKey", -1));

        DetailActivity shown = Robolectric.buildActivity(DetailActivity.class, detail.intent).setup().get();
        ((Toolbar) shown.findViewById(R.id.cardToolBar)).getMenu().performIdentifierAction(R.id.menuDelete, 0);
        assertTrue(shown.isFinishing());
        // Robolectric does not deliver results by itself, so DetailActivity's result code and
        // intent are handed back to the album screen here.
        shadowOf(activity).receiveResult(detail.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());

        assertEquals(1, posts.getAdapter().getItemCount());
        assertEquals(Arrays.asList(second), albumPosts());
        // The post is still stored and active; only its link to the album was dropped.
        assertNotNull(db.getActiveContent(first));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 posts", postCount(page, "Trip"));
    }

    @Test
    public void longPressSelectsAndRemoveTakesTheSelectedPostsOut() {
        AlbumDetailActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.rcPost);
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        // Before any selection, the remove action is not in the menu.
        assertNull(menu.findItem(R.id.menuRemovePosts));

        cell(grid, 1).performLongClick();
        // Idles so the menu change that follows the long-press is processed before the menu is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menu.findItem(R.id.menuRemovePosts));
        cell(grid, 0).performClick();
        // While selection is active, a tap selects the row instead of opening the detail screen,
        // so both posts are now selected and nothing was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        menu.performIdentifierAction(R.id.menuRemovePosts, 0);
        laidOut(grid);
        assertNull(menu.findItem(R.id.menuRemovePosts));
        assertTrue(albumPosts().isEmpty());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        // Removing the two posts sends exactly one UpdateCollection broadcast for this album.
        assertEquals(1, updates(album));
        // Both posts stay in the database; removal only unlinks them from the album.
        assertEquals(2, db.getAllContents().size());
    }
}
