/*
 * Exercises the Albums page through its views: the add button and create dialog, each card's
 * toolbar menu (add posts, edit title, delete), the undo snackbar and the UpdateCollection
 * broadcast. setUp calls TestSupport.immediateIo, and tearDown clears its RxJava hooks with
 * RxJavaPlugins.reset. Helpers from AlbumTestSupport open the page and read cards, names and
 * counts, and each step idles the main looper before the UI is compared with the rows in
 * InstantDatabase.
 */
package io.lanrilix.instant.ui.album;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.ui.album.add_post.AddPostActivity;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static io.lanrilix.instant.ui.album.AlbumTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Albums page, third page of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlbumListFragmentTest {

    private Context context;
    private InstantDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.immediateIo();
        context = RuntimeEnvironment.getApplication();
        db = InstantDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        // Clears the RxJava plugin hooks so they do not carry into other test classes.
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void createThroughDialog(AlbumListFragment page, String name) {
        // Opens the create dialog from the floating button, types the name and presses create; the
        // dialog is a framework DialogFragment found by its tag.
        page.getView().findViewById(R.id.fabAddAlbum).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) page.getActivity().getFragmentManager().findFragmentByTag("create_new_album");
        ((EditText) dialog.getView().findViewById(R.id.edittext_create_album)).setText(name);
        dialog.getView().findViewById(R.id.create_button).performClick();
        idle();
    }

    private static void menu(AlbumListFragment page, String title, int item) {
        ((Toolbar) card(grid(page), title).findViewById(R.id.toolbarAlbum)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void editTitle(AlbumListFragment page, String title) {
        DialogFragment dialog = (DialogFragment) page.getActivity().getFragmentManager().findFragmentByTag("EditTitleDialog");
        ((EditText) dialog.getView().findViewById(R.id.edittext_edit_album)).setText(title);
        dialog.getView().findViewById(R.id.edit_button).performClick();
        idle();
    }

    @Test
    public void showsAlbumsAndCreatesOneWithUndo() {
        int post = TestSupport.storePost(context, "https://www.instagram.com/p/A/", "one", 0, "http://localhost/a.jpg");
        // Trip exists in a fresh database: no test creates it, and the album list starts as
        // ["Trip"].
        int trip = db.getCollectionByName("Trip").getCollectionKey();
        db.addContentToCollection(trip, post);

        AlbumListFragment page = openAlbumsPage();
        // Card counts read "N posts", taken from the album's contents.
        assertEquals("1 posts", postCount(page, "Trip"));

        createThroughDialog(page, "Beach");
        assertEquals(Arrays.asList("Beach", "Trip"), albumNames(db));
        assertEquals("0 posts", postCount(page, "Beach"));

        // The snackbar after creation offers UNDO; clicking it deletes the new album, and its card
        // disappears.
        View undo = page.getActivity().getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals(page.getString(R.string.UNDO), ((TextView) undo).getText().toString());
        undo.performClick();
        idle();
        assertEquals(Arrays.asList("Trip"), albumNames(db));
        assertNull(card(grid(page), "Beach"));
    }

    private static void delete(AlbumListFragment page, String title) {
        menu(page, title, R.id.menuDeleteAlbum);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static boolean profileAlbumDeletedSent() {
        // Checks every broadcast sent so far, not only the latest.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("ProfileAlbumDeleted".equals(sent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void cardMenuAddsPostsRenamesAndDeletesAProfileAlbum() {
        int group = db.getOrCreateGroup("owner");
        int grouped = TestSupport.storePost(context, "https://www.instagram.com/p/G/", "g", group, "http://localhost/g.jpg");
        int single = TestSupport.storePost(context, "https://www.instagram.com/p/S/", "s", 0, "http://localhost/s.jpg");
        // Made with the owner group, this collection is a profile album, unlike Trip.
        int profile = db.getOrCreateCollection("owner", group).getCollectionKey();
        db.addContentToCollection(profile, grouped);
        db.addContentToCollection(db.getCollectionByName("Trip").getCollectionKey(), single);
        AlbumListFragment page = openAlbumsPage();
        Activity activity = page.getActivity();

        // Add posts opens AddPostActivity with the album's key.
        menu(page, "owner", R.id.menuAddPosts);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(profile, started.getIntExtra("CollectionKey", -1));

        menu(page, "owner", R.id.menuEditTitle);
        editTitle(page, "Owner's");
        // After the rename the album list reads ["Trip", "Owner's"] and the card shows the new
        // title.
        assertEquals(Arrays.asList("Trip", "Owner's"), albumNames(db));
        assertNotNull(card(grid(page), "Owner's"));

        // The main screen's post list, fetched before the deletes so its count can be checked
        // afterwards.
        RecyclerView posts = activity.findViewById(R.id.lvPost);
        // Deleting a plain album keeps its posts, so both remain, and sends no
        // ProfileAlbumDeleted.
        delete(page, "Trip");
        assertEquals(Arrays.asList("Owner's"), albumNames(db));
        assertEquals(2, db.getAllContents().size());
        assertFalse(profileAlbumDeletedSent());

        // Deleting the profile album also removes its grouped post and broadcasts
        // ProfileAlbumDeleted; the post list keeps one item and the empty view is shown.
        delete(page, "Owner's");
        assertTrue(albumNames(db).isEmpty());
        assertNull(db.getContentDetail(grouped));
        assertEquals(single, db.getAllContents().get(0).getContentsKey());
        assertTrue(profileAlbumDeletedSent());
        assertEquals(1, posts.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void blankNamesOnlyToastAndUpdateCollectionRefreshesOneCard() {
        int post = TestSupport.storePost(context, "https://www.instagram.com/p/A/", "one", 0, "http://localhost/a.jpg");
        int trip = db.getCollectionByName("Trip").getCollectionKey();
        AlbumListFragment page = openAlbumsPage();
        assertEquals("0 posts", postCount(page, "Trip"));

        // An empty name only gives a toast; no album is created.
        createThroughDialog(page, "");
        assertEquals(page.getString(R.string.ERROR_EMPTY_STRING), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Trip"), albumNames(db));

        ShadowToast.reset();
        menu(page, "Trip", R.id.menuEditTitle);
        // A title of spaces counts as blank too, and Trip keeps its name.
        editTitle(page, "   ");
        assertEquals(page.getString(R.string.ERROR_EMPTY_STRING), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Trip"), albumNames(db));

        db.addContentToCollection(trip, post);
        // The broadcast carries the collection key, and the Trip card's count goes from 0 to 1
        // posts.
        context.sendBroadcast(new Intent("UpdateCollection").putExtra("CollectionKey", trip));
        idle();
        assertEquals("1 posts", postCount(page, "Trip"));

        // A view made again for the same page still refreshes its card.
        FragmentManager fm = ((FragmentActivity) page.getActivity()).getSupportFragmentManager();
        // Detach and attach rebuild the page's view, and the next broadcast must still reach the
        // new card: 2 posts.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        db.addContentToCollection(trip, TestSupport.storePost(context, "https://www.instagram.com/p/B/", "two", 0, "http://localhost/b.jpg"));
        context.sendBroadcast(new Intent("UpdateCollection").putExtra("CollectionKey", trip));
        idle();
        assertEquals("2 posts", postCount(page, "Trip"));
    }
}
