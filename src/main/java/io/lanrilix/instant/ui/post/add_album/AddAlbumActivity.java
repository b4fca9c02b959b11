/*
 * Lets the user file one post into an album, or create a new album, using the post's contents key
 * from the launching intent. onCreate reads that key first. It then builds a two-column grid over
 * the collections that InstantDatabase.getAllCollections returns and hands the key to
 * AlbumAdapter, which reports picks and deletions back through AlbumAdapterListener. The floating
 * button opens a name dialog, and an album the database returns for that name goes to the top of
 * the list with a Snackbar that can undo it. Each edit to the albums list is followed by
 * updateEmptyState, which switches between the grid and the empty view.
 */
package io.lanrilix.instant.ui.post.add_album;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.FeedItem;
import io.lanrilix.instant.ui.album.AlbumAdapter;
import io.lanrilix.instant.ui.post.layout_man.WrapContentGridLayoutManager;
import io.lanrilix.instant.util.AnimRecyclerView;
import io.lanrilix.instant.util.DebugLog;

import java.util.ArrayList;

public class AddAlbumActivity extends AppCompatActivity implements View.OnClickListener, AlbumAdapter.AlbumAdapterListener {

    private LinearLayout emptyView;
    private FloatingActionButton addAlbumButton;
    private AnimRecyclerView albumList;
    private ArrayList<FeedItem> albums;
    private AlbumAdapter albumAdapter;
    private WrapContentGridLayoutManager layoutManager;

    /**
     * Contents key of the post being filed, read from the intent extra; -1 means the extra was
     * missing and the screen finishes.
     */
    private int contentsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_add);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0.f);

        // handleIntent must run before initViews because the adapter is built with contentsId.
        // finish() only schedules the close, so initViews still runs even when the key is missing.
        handleIntent(getIntent());
        initViews();
        AppEventsLogger.newLogger(this).logEvent("AddAlbumActivity onCreate");
    }

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        addAlbumButton = (FloatingActionButton) findViewById(R.id.fabAddAlbum);
        addAlbumButton.setOnClickListener(this);
        albumList = (AnimRecyclerView) findViewById(R.id.rcAlbum);

        // albums is also passed to AlbumAdapter; the code below edits it in place and then tells
        // the adapter which index changed.
        albums = InstantDatabase.getInstance(this).getAllCollections();
        layoutManager = new WrapContentGridLayoutManager(this, 2);
        layoutManager.setAutoMeasureEnabled(true);
        // The span width of each position is asked of the adapter, out of the two columns set
        // above.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The layout manager is attached before albumAdapter is assigned, so a lookup made
                // while the field is still null answers 0 instead of throwing.
                return albumAdapter == null ? 0 : albumAdapter.getSpanSize(position);
            }
        });
        albumList.setLayoutManager(layoutManager);
        albumAdapter = new AlbumAdapter(this, albums, contentsId);
        albumAdapter.setListener(this);
        albumList.setAdapter(albumAdapter);
        // Sets the first visibility state; with a null or empty list the grid is hidden and
        // emptyView is shown.
        updateEmptyState();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
        } else {
            contentsId = intent.getIntExtra("ContentsKey", -1);
            // Removing the extra means a later read of this same intent object falls back to -1.
            // For example, an intent carrying ContentsKey 42 gives contentsId 42 here.
            intent.removeExtra("ContentsKey");
            if (contentsId == -1) {
                finish();
            }
        }
    }

    private void updateEmptyState() {
        if (albums == null || albums.size() == 0) {
            albumList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            albumList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabAddAlbum:
                // Inflated with no parent because the dialog supplies the container once setView
                // attaches it.
                final View inputView = LayoutInflater.from(this).inflate(R.layout.view_input_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.InputDialog);
                builder.setView(inputView);

                TextView tvTitle = (TextView) inputView.findViewById(R.id.tvTitle);
                tvTitle.setText(getString(R.string.Album_Create_New_Album));

                final EditText edtTitle = (EditText) inputView.findViewById(R.id.edtTitle);
                builder.setCancelable(true)
                        .setPositiveButton(getString(R.string.CREATE), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The name is trimmed first, so a name of only spaces counts as
                                // empty and shows the error toast; the positive button still
                                // closes the dialog either way.
                                String albumName = edtTitle.getText().toString().trim();
                                if (TextUtils.isEmpty(albumName)) {
                                    Toast.makeText(AddAlbumActivity.this, getString(R.string.ERROR_EMPTY_STRING), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The trimmed name is looked up with getCollectionByName. Only
                                    // a non-null result is added, at index 0; a null result closes
                                    // the dialog with no change and no message.
                                    final FeedItem newAlbum = InstantDatabase.getInstance(AddAlbumActivity.this).getCollectionByName(albumName);
                                    if (newAlbum != null) {
                                        // UPDATE THE NEW ALBUM
                                        albums.add(0, newAlbum);
                                        // Visibility is refreshed before the insert is announced,
                                        // so a list that was empty becomes visible for its new
                                        // first row; the grid is then scrolled to show that row.
                                        updateEmptyState();
                                        albumAdapter.notifyItemInserted(0);
                                        albumList.scrollToPosition(0);

                                        // The trimmed name fills the %s slot of the message shown
                                        // in the Snackbar.
                                        String message = String.format(getString(R.string.FORMAT_s_CREATED), albumName);
                                        Snackbar.make(albumList, message, Snackbar.LENGTH_SHORT)
                                                .setActionTextColor(ContextCompat.getColor(AddAlbumActivity.this, R.color.blue))
                                                .setAction(getString(R.string.UNDO), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The database row is deleted by the album's
                                                        // collection key, and the list entry is removed
                                                        // by identity. The adapter is told about index 0, so
                                                        // this relies on the new album still being first
                                                        // when Undo is pressed.
                                                        InstantDatabase.getInstance(AddAlbumActivity.this).deleteCollection(newAlbum.getCollectionKey());
                                                        albums.remove(newAlbum);
                                                        albumAdapter.notifyItemRemoved(0);
                                                        updateEmptyState();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }
                        }).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                // The dialog's buttons are only available once it is shown, so their colours are
                // set in the show listener rather than here.
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(AddAlbumActivity.this, R.color.gray_1));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AddAlbumActivity.this, R.color.blue));
                    }
                });
                dialog.show();
                break;

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow, shown as a clear icon, closes the screen; the event is still passed on
        // to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAlbumSelected(int collectionKey, int contentsKey) {
        // Picking any album just closes the screen; the keys are not used here.
        finish();
    }

    @Override
    public void onAlbumDeleted(int collectionKey) {
        // index holds the list index of the album with this key. When nothing matches, the error
        // is only logged, but the empty state is refreshed in both cases.
        int index = -1;
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i) instanceof FeedItem
                    && albums.get(i).getCollectionKey() == collectionKey) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            // The row is removed from the database first, then from the list. notifyItemRemoved
            // uses the same index found above, so a match at i = 3 removes list entry 3 and tells
            // the adapter about position 3.
            InstantDatabase.getInstance(this).deleteCollection(collectionKey);
            albums.remove(index);
            albumAdapter.notifyItemRemoved(index);
        } else {
            DebugLog.logError("Index not found");
        }
        updateEmptyState();
    }
}
