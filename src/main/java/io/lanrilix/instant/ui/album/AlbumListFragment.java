/*
 * Shows every album collection from InstantDatabase in a two-column grid and keeps it in step with
 * the database. reloadAlbums rebuilds the list and swaps in a fresh adapter on start and after
 * create, delete, undo and rename events. onResume prepends collections newer than the first one
 * shown. While resumed, the fragment subscribes to the application tracker: a StringHolder reports
 * a created album, an IntHolder opens the rename dialog, and an EmptyHolder reloads. A receiver
 * refreshes a single album on UpdateCollection broadcasts.
 */
package io.lanrilix.instant.ui.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.FeedItem;
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.ui.post.layout_man.WrapContentGridLayoutManager;
import io.lanrilix.instant.util.AnimRecyclerView;
import io.lanrilix.instant.util.DebugLog;
import io.lanrilix.instant.util.EmptyValueChecker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AlbumListFragment extends Fragment implements View.OnClickListener, AlbumAdapter.AlbumAdapterListener, AnimRecyclerView.ItemAnimationListener
{
    /**
     * The span lookup reads this field at call time, so it follows the current adapter after
     * reloadAlbums replaces it.
     */
    private AlbumAdapter adapter;
    private FloatingActionButton addButton;
    private AnimRecyclerView albumList;
    /**
     * This is the same list object the adapter holds until reloadAlbums swaps both. onResume,
     * onAlbumDeleted and refreshAlbum edit it in place.
     */
    private ArrayList albums;

    private LinearLayout emptyView;

    // managers
    private WrapContentGridLayoutManager layoutManager;

    // dialogs
    private AlbumCreateDialogFragment createDialog;
    private AlbumEditTitleDialogFragment editDialog;

    private int columnCount = 1;

    private int pageLimit = 7;

    private boolean loading = false;
    private boolean refreshing = false;
    private int pendingCount = 0;


    /**
     * Holds the tracker subscription made in onResume. It is cleared in onPause, so subscriptions
     * do not pile up across resumes.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_album, container, false);

        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        addButton = (FloatingActionButton) view.findViewById(R.id.fabAddAlbum);
        addButton.setOnClickListener(this);
        albumList = (AnimRecyclerView) view.findViewById(R.id.rcAlbum);

        layoutManager = new WrapContentGridLayoutManager(getActivity(), 2);
        layoutManager.setAutoMeasureEnabled(true);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter == null) ? 0 : adapter.getSpanSize(position);
            }
        });
        albumList.setLayoutManager(layoutManager);
        albums = InstantDatabase.getInstance(getActivity()).getAllCollections();

        adapter = new AlbumAdapter(getActivity(), albums);
        adapter.setListener(this);
        albumList.setAdapter(adapter);
        albumList.getAdapter().notifyDataSetChanged();

        IntentFilter filter = new IntentFilter();
        filter.addAction("CreateCollection");
        filter.addAction("UpdateCollection");

        // Registered for both actions, but onReceive acts only on UpdateCollection.
        getActivity().registerReceiver(collectionReceiver, filter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // maxId is taken from the first album. For example, if that album has key 12, only the
        // collections getCollectionsAfter(12) returns are prepended. An empty list leaves maxId at
        // 0.
        int maxId = 0;
        if(albums != null)
        {
            if(albums.size() != 0) {
                FeedItem collection = (FeedItem) albums.get(0);
                if (!EmptyValueChecker.isEmptyValue(collection)) {
                    maxId = collection.getCollectionKey();
                }
                else {
                    albums.clear();
                    updateEmptyState();
                }
            }

            ArrayList foundItems = InstantDatabase.getInstance(getActivity()).getCollectionsAfter(maxId);
            if (!EmptyValueChecker.isEmptyValue(foundItems.size())) {
                // Both lists run from the newest key down, so the newer ones go first.
                albums.addAll(0, foundItems);
                // With two new collections, they land at positions 0 and 1 and are announced as a
                // single range insertion.
                adapter.notifyItemRangeInserted(0, foundItems.size());
            }

            // The tracker's events are handled on the main thread, because the handlers change
            // views and show dialogs.
            disposables.add(((IAMan) getActivity().getApplicationContext()).getTracker().asObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            if (o instanceof Holders.StringHolder) {
                                Holders.StringHolder stringHolder = (Holders.StringHolder) o;
                                showCollectionCreated(stringHolder.getValue());
                            } else if (o instanceof Holders.IntHolder) {
                                Holders.IntHolder intHolder = (Holders.IntHolder) o;
                                // A new dialog is built for each IntHolder; the key it carries,
                                // which comes from the album card's menu, decides which album is
                                // renamed.
                                editDialog = AlbumEditTitleDialogFragment.newInstance(intHolder.getValue());
                                editDialog.show(getActivity().getFragmentManager(), "EditTitleDialog");
                            } else if (o instanceof Holders.EmptyHolder) {
                                // AlbumEditTitleDialogFragment emits EmptyHolder after saving, so
                                // this full reload picks up the new title.
                                reloadAlbums();
                            }
                        }
                    }));
            updateEmptyState();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!IAMan.isPremium())
        {
            if(albums == null)
            {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs before onResume, so onResume's query starts from the first album of the
        // freshly loaded list.
        reloadAlbums();
    }

    @Override
    public void onPause() {
        disposables.clear();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The receiver is kept: a view created again for this fragment registers it again.
        if(collectionReceiver != null)
        {
            getActivity().unregisterReceiver(collectionReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onAnimationsFinished(int count) {
    }

    private void reloadAlbums()
    {
        // Replaces both the list and the adapter, so any earlier in-place edits to albums give way
        // to the database state.
        albums = InstantDatabase.getInstance(getActivity()).getAllCollections();
        adapter = new AlbumAdapter(getActivity(), albums);
        adapter.setListener(this);
        albumList.setAdapter(adapter);
        albumList.getAdapter().notifyDataSetChanged();
    }

    private void updateEmptyState()
    {
        // The grid is shown only when albums has at least one entry; null or zero entries switch
        // to the empty view.
        if(EmptyValueChecker.isEmptyValue(albums) || (albums.size() == 0))
        {
            albumList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            albumList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.fabAddAlbum:
            {
                // A new dialog instance is shown on each tap. The entered name comes back through
                // the tracker, not as a return value.
                createDialog = AlbumCreateDialogFragment.newInstance();
                createDialog.show(getActivity().getFragmentManager(), "create_new_album");
            }
        }
    }

    /**
     * A missing CollectionKey extra yields -1 and is only logged. CreateCollection passes the key
     * check but matches no branch, so it causes no change.
     */
    private BroadcastReceiver collectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int key = intent.getIntExtra("CollectionKey", -1);
            if (key == -1)
            {
                DebugLog.logError("error.. CollectionKey Not found");
            }
            else
            {
                if ("UpdateCollection".equalsIgnoreCase(intent.getAction()))
                {
                    refreshAlbum(key);
                }
            }
        }
    };

    private void showCollectionCreated(final String title)
    {
        // The collection is looked up by name to confirm it exists and to capture its key for
        // undo. If two collections share a name, undo deletes whichever one getCollectionByName
        // returned.
        final FeedItem found = InstantDatabase.getInstance(getActivity()).getCollectionByName(title);
        if(found == null)
            Log.d("test", "collection == null");
        else
        {
            reloadAlbums();
            updateEmptyState();
            Resources res = getActivity().getApplicationContext().getResources();
            String message = String.format(res.getString(R.string.FORMAT_s_CREATED), title);

            Snackbar.make(albumList, message, Snackbar.LENGTH_SHORT)
                    .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.blue))
                    .setAction(getString(R.string.UNDO), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InstantDatabase.getInstance(getActivity()).deleteCollection(found.getCollectionKey());
                            reloadAlbums();
                            updateEmptyState();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onAlbumSelected(int collectionKey, int targetKey)
    {
        
    }

    @Override
    public void onAlbumDeleted(int albumKey)
    {
        // This is a linear search by collection key that skips non-FeedItem entries. For keys 9,
        // 7, 4 and albumKey 7, the loop stops with idx 1.
        int idx = -1;
        for(int i=0; i<albums.size(); i++)
        {
            if(albums.get(i) instanceof FeedItem)
            {
                FeedItem collection = (FeedItem) albums.get(i);
                if(collection.getCollectionKey() == albumKey)
                {
                    idx = i;
                    break;
                }
            }
        }

        if(idx >= 0)
        {
            // The record is read before deleting, so its group key is still available after the
            // collection is gone.
            FeedItem collection = InstantDatabase.getInstance(getActivity()).getCollection(albumKey);
            if(collection != null)
            {
                InstantDatabase.getInstance(getActivity()).deleteCollection(albumKey);
                // A profile album has a nonzero group key: that group is deleted and
                // "ProfileAlbumDeleted" is broadcast.
                if(collection.getGroupKey() != 0)
                {
                    InstantDatabase.getInstance(getActivity()).deleteGroup(collection.getGroupKey());

                    Intent intent = new Intent("ProfileAlbumDeleted");
                    getActivity().sendBroadcast(intent);
                }
            }

            // The adapter is not notified here; the reloadAlbums call below replaces both the list
            // and the adapter.
            albums.remove(idx);
        }
        else
        {
            // A key not found in the list deletes nothing from the database, but the list is still
            // reloaded.
            DebugLog.logError("index not found");
        }
        reloadAlbums();
        updateEmptyState();
    }

    /**
     * Replaces one entry with its current database record at the same position; a key not in the
     * list is ignored. For keys 9, 7, 4 and key 7, position 1 is removed and the fresh record for
     * 7 is reinserted at position 1.
     */
    public void refreshAlbum(int key)
    {
        int position = -1;
        for(int i=0; i<albums.size(); i++)
        {
            if(albums.get(i) instanceof FeedItem)
            {
                FeedItem collection = (FeedItem) albums.get(i);
                if(collection.getCollectionKey() == key)
                {
                    position = i;
                    break;
                }
            }
        }

        if(position != -1)
        {
            albums.remove(position);
            // Removal is announced before the lookup. If the record no longer exists, the list
            // stays one entry shorter, and the adapter has already been told.
            adapter.notifyItemRemoved(position);

            FeedItem feedItem = InstantDatabase.getInstance(getActivity()).getCollection(key);
            if(feedItem == null)
            {
                DebugLog.logError("collection not found");

            }
            else
            {
                albums.add(position, feedItem);
                adapter.notifyItemInserted(position);
            }
        }
    }
}
