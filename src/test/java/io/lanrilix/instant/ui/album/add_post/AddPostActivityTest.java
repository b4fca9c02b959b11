/*
 * Drives the add-posts flow end to end under Robolectric. Two posts are stored, the Albums page is
 * opened, and the "Trip" card's add-posts menu action produces the intent that is then used to
 * build AddPostActivity. Checking one cell and firing the add-selected action must file exactly
 * that post into the album and finish the activity. After the main looper runs, the card's post
 * count on the Albums page, which is still open, must show the new total.
 */
package io.lanrilix.instant.ui.album.add_post;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.ui.album.AlbumListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static io.lanrilix.instant.ui.album.AlbumTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding stored posts to an album from the card menu. */
@RunWith(RobolectricTestRunner.class)
public class AddPostActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so singletons such as the database start empty and posts or albums
        // from an earlier test cannot change the counts asserted here.
        TestSupport.resetSingletons();
    }

    @Test
    public void checkedPostsAreAddedAndTheCardIsUpdated() {
        Context context = RuntimeEnvironment.getApplication();
        InstantDatabase db = InstantDatabase.getInstance(context);
        int first = TestSupport.storePost(context, "https://www.instagram.com/p/A/", "one", 0, "http://localhost/a.jpg");
        TestSupport.storePost(context, "https://www.instagram.com/p/B/", "two", 0, "http://localhost/b.jpg");
        int album = db.getCollectionByName("Trip").getCollectionKey();
        AlbumListFragment page = openAlbumsPage();
        ((Toolbar) card(grid(page), "Trip").findViewById(R.id.toolbarAlbum)).getMenu().performIdentifierAction(R.id.menuAddPosts, 0);
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();

        AddPostActivity activity = Robolectric.buildActivity(AddPostActivity.class, intent).setup().get();
        // laidOut forces measure and layout, so the grid has child views and findViewByPosition
        // below finds a cell instead of returning null.
        RecyclerView posts = laidOut(activity.findViewById(R.id.rcPost));
        assertEquals(2, posts.getAdapter().getItemCount());
        // The test expects the cell at position 1 to hold the post stored first, because the only
        // key filed after the click is first.
        View cell = posts.getLayoutManager().findViewByPosition(1);
        CheckBox check = cell.findViewById(R.id.ivCheck);
        assertEquals(View.VISIBLE, check.getVisibility());
        cell.findViewById(R.id.ivMain).performClick();
        assertTrue(check.isChecked());
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.menuAddSelected, 0);

        List<Post> filed = db.getCollectionContents(album);
        assertEquals(1, filed.size());
        assertEquals(first, filed.get(0).getContentsKey());
        assertTrue(activity.isFinishing());
        // Runs the main looper so the update posted after the add reaches the Albums page before
        // the card's count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 posts", postCount(page, "Trip"));
    }
}
