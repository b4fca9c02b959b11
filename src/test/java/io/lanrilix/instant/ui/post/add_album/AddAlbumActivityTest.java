/*
 * Covers the screen that files a post into an album. setUp resets singletons and stores one post,
 * whose key start() passes as the ContentsKey extra. One test reaches the screen through a card's
 * album button and taps an album cover. The other creates albums through the add dialog, checking
 * that a blank name is rejected, that undo works from the snackbar and that the empty view comes
 * back. Lookups in the album grid use the AlbumTestSupport helpers.
 */
package io.lanrilix.instant.ui.post.add_album;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static io.lanrilix.instant.ui.album.AlbumTestSupport.albumNames;
import static io.lanrilix.instant.ui.album.AlbumTestSupport.card;
import static io.lanrilix.instant.ui.album.AlbumTestSupport.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Filing a post into an album from the post's album button. */
@RunWith(RobolectricTestRunner.class)
public class AddAlbumActivityTest {

    private Context context;
    private InstantDatabase db;
    /**
     * Key of the post stored in setUp, which every test files or passes along.
     */
    private int post;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        db = InstantDatabase.getInstance(context);
        post = TestSupport.storePost(context, "https://www.instagram.com/p/A/", "one", 0, "http://localhost/a.jpg");
    }

    private AddAlbumActivity start() {
        Intent intent = new Intent(context, AddAlbumActivity.class).putExtra("ContentsKey", post);
        return Robolectric.buildActivity(AddAlbumActivity.class, intent).setup().get();
    }

    /**
     * Opens the add dialog from the floating button, types the name and confirms, then idles so
     * that the insert and the grid refresh finish before the caller asserts.
     */
    private void create(AddAlbumActivity activity, String name) {
        activity.findViewById(R.id.fabAddAlbum).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtTitle)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingAnAlbumCoverFilesThePostAndCloses() {
        // No album named Trip is created in this class, and getCollectionKey is called on the
        // lookup directly, so an album named Trip must already exist after setUp.
        int trip = db.getCollectionByName("Trip").getCollectionKey();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // laidOut makes sure position 0 of MainActivity's post list has a view before its album
        // button is clicked.
        RecyclerView posts = laidOut(main.findViewById(R.id.lvPost));
        posts.getLayoutManager().findViewByPosition(0).findViewById(R.id.btnAlbum).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddAlbumActivity activity = Robolectric.buildActivity(AddAlbumActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rcAlbum);

        card(grid, "Trip").findViewById(R.id.ivAlbumCover).performClick();

        // Tapping the cover files the post as Trip's first content and finishes the screen.
        assertEquals(post, db.getCollectionContents(trip).get(0).getContentsKey());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createsAnAlbumWithUndoAndRejectsABlankName() {
        AddAlbumActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.rcAlbum);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());

        // A name of two spaces counts as blank: the toast shows ERROR_EMPTY_STRING and no album is
        // stored.
        create(activity, "  ");
        assertEquals(activity.getString(R.string.ERROR_EMPTY_STRING), ShadowToast.getTextOfLatestToast());
        assertTrue(albumNames(db).isEmpty());

        create(activity, "Beach");
        assertEquals(Arrays.asList("Beach"), albumNames(db));
        assertNotNull(card(grid, "Beach"));
        // The snackbar action is found from the window's decor view; pressing UNDO deletes the new
        // album from the database and the grid.
        View undo = activity.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals(activity.getString(R.string.UNDO), ((TextView) undo).getText().toString());
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(albumNames(db).isEmpty());
        assertNull(card(grid, "Beach"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        // Unlike tapping a cover, creating and undoing an album leaves the screen open.
        assertFalse(activity.isFinishing());
    }
}
