/*
 * Shows the saved posts from InstantDatabase as a list or a 3-column grid, both built over one
 * shared items list in which null entries are ad slots for non-premium users. onCreateView loads
 * all contents, picks the layout mode (through insertAds when not premium) and registers a
 * receiver whose download and album broadcasts reload the list and rebuild the adapters. While
 * resumed, the fragment subscribes to the app tracker's event stream to open DeleteDialogFragment
 * and refresh the empty view; onPause drops that subscription. onPostRemoved takes a deleted post
 * out of items and notifies the adapters.
 */
package io.lanrilix.instant.ui.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;

import io.lanrilix.instant.AppPrefs;
import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.ui.post.layout_man.WrapContentGridLayoutManager;
import io.lanrilix.instant.util.AnimRecyclerView;
import io.lanrilix.instant.util.DebugLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class FragPost extends Fragment implements PostListener, AnimRecyclerView.ItemAnimationListener {
    /**
     * Shared by whichever adapter is built; may hold Post entries and null ad slots, and is
     * replaced as a whole on every reload.
     */
    private ArrayList items;

    private LinearLayout emptyView;
    private RecyclerView listView;
    private AnimRecyclerView gridView;
    private WrapContentGridLayoutManager gridLayoutManager;

    private LinearPostAdapter listAdapter;
    private GridPostAdapter gridAdapter;


    /**
     * 0 for the list, 1 for the grid; assigned only in setLayoutMode and 0 until then.
     */
    private int layoutMode;
    /**
     * Set by insertAds to 3 or 6 from the item count. The grid layout manager is built with 3
     * columns regardless.
     */
    private int spanCount = 3;
    private int adFrequency = 12;
    /**
     * After the first ad slot at index 6, insertAds adds one more slot after every adFrequency
     * posts, using nextAdIndex as the insertion point.
     */
    private int nextAdIndex;

    private boolean listShown = false;
    private boolean pendingRefresh = false;
    private boolean reloadRequested = false;

    private NativeAd nativeAd;
    private DeleteDialogFragment deleteDialog;
    /**
     * Holds the tracker subscription made in onResume and is cleared in onPause, so each resume
     * has one live subscription.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frag_post, container, false);
        ButterKnife.bind(this, rootView);

        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);
        listView = (RecyclerView) rootView.findViewById(R.id.lvPost);
        gridView = (AnimRecyclerView) rootView.findViewById(R.id.rcPost);

        gridLayoutManager = new WrapContentGridLayoutManager(getActivity(), 3);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 0 until setLayoutMode has built a grid adapter.
                if (gridAdapter == null) {
                    return 0;
                }

                int viewType = gridAdapter.getItemViewType(position);
                int spanSize = gridAdapter.getSpanSize(position);
                // View type 0 takes the whole row
                if (viewType == 0) {
                    return 3;
                } else {
                    return spanSize;
                }
            }
        });

        items = InstantDatabase.getInstance(getActivity()).getAllContents();
        // Premium users get the stored mode directly; others go through insertAds, which adds ad
        // slots before setting that mode. With no items, insertAds returns early and no adapter is
        // attached, leaving layoutMode at 0.
        if (IAMan.isPremium()) {
            setLayoutMode(AppPrefs.isPostGridView() ? 1 : 0);
        } else {
            insertAds(false);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("InstaDownloadComplete");
        filter.addAction("InstaDownloadFail");
        filter.addAction("ProfileAlbumDeleted");
        // Registered on the activity; onDestroyView unregisters it.
        getActivity().registerReceiver(downloadReceiver, filter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEmptyState();

        // Subscribed on the io scheduler and observed on the main thread, so the dialog and view
        // updates below run on the UI thread.
        disposables.add(((IAMan) getActivity().getApplicationContext()).getTracker()
            .asObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if (o instanceof Holders.MapHolder) {
                    // newInstance reads the "key" and "group" entries of this map.
                    deleteDialog = DeleteDialogFragment.newInstance(((Holders.MapHolder) o).getMap());
                    deleteDialog.show(getActivity().getFragmentManager(), "deleteDialog");
                } else if (o instanceof Holders.BooleanHolder) {
                    if (((Holders.BooleanHolder) o).getValue()) {
                    }
                } else if (o instanceof Holders.FlagHolder) {
                    updateEmptyState();
                }
            }
        }));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only for non-premium users, once items is loaded and the page becomes visible; an app
        // event is logged when no native ad has loaded.
        if (!IAMan.isPremium() && items != null && isVisibleToUser) {
            if (nativeAd == null || !nativeAd.isAdLoaded()) {
                AppEventsLogger.newLogger(getActivity()).logEvent("Frag Post visible");
                if (items.size() < spanCount) {
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    @Override
    public void onDestroyView() {
        // The receiver is kept: a view created again for this fragment registers it again.
        if (downloadReceiver != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }
        super.onDestroyView();
    }

    public boolean isGridMode() {
        return layoutMode == 1;
    }

    /**
     * Item animations start only on the first call; listShown then stays true, so later calls only
     * refresh the empty view.
     */
    public void markLoaded() {
        if (!listShown) {
            gridView.startItemAnimations((AnimRecyclerView.ItemAnimationListener) null);
        }
        updateEmptyState();
        listShown = true;
    }

    @OnClick
    void emptyViewClick() {
        IAMan.openInstagram(getActivity());
    }

    /**
     * Builds a new adapter over the current items on every call, detaches the other view's adapter
     * and saves the choice in AppPrefs. Values other than 0 or 1 change no views but are still
     * stored in layoutMode.
     */
    public void setLayoutMode(int layoutMode) {
        if (layoutMode == 0) {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            gridView.setAdapter(null);
            listAdapter = new LinearPostAdapter(getActivity(), items);
            AppPrefs.setPostGridView(false);
            listAdapter.setListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(listAdapter);
        } else if (layoutMode == 1) {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            listView.setAdapter(null);
            // The same gridLayoutManager, with its span lookup, is reused on every switch to grid.
            gridView.setLayoutManager(gridLayoutManager);
            gridAdapter = new GridPostAdapter(getActivity(), items);
            AppPrefs.setPostGridView(true);
            gridAdapter.setListener(this);
            gridView.setAdapter(gridAdapter);
        }
        this.layoutMode = layoutMode;
    }

    private void updateEmptyState() {
        // A null list and an empty list both show the empty view. Only the current mode's view
        // is shown or hidden.
        View shownView = isGridMode() ? gridView : listView;
        if (items != null && items.size() != 0) {
            shownView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            shownView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationsFinished(int count) {
    }

    @Override
    public void onPostRemoved(int contentsKey) {
        // Removes the first Post with this contents key. Null slots are skipped by the
        // instanceof check.
        int removedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Post && ((Post) items.get(i)).getContentsKey() == contentsKey) {
                removedIndex = i;
                break;
            }
        }
        // The grid adapter is given the exact index, so only that cell changes; the list adapter
        // is refreshed as a whole.
        if (removedIndex >= 0) {
            items.remove(removedIndex);

            if (gridAdapter != null) {
                gridAdapter.notifyItemRemoved(removedIndex);
            }

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            DebugLog.logError("Index not found");
        }
        updateEmptyState();
    }

    /**
     * Expects a freshly loaded items list with no slots yet; both callers reload from the database
     * first. Example: with 20 items spanCount becomes 6 and a slot goes at index 6 (21 entries),
     * nextAdIndex is 7, adCount = (21 − 7) / 12 = 1, so one more slot goes at 7 + 12 = 19 and
     * nextAdIndex ends at 20. With 3 to 6 items a single slot goes at index 3; with 1 or 2 none is
     * added.
     */
    private void insertAds(boolean replaceAd) {
        if (IAMan.isPremium() || items.size() == 0) {
            return;
        }

        if (items.size() > 6) {
            spanCount = 6;
        } else {
            spanCount = 3;
        }

        // Null entries are placeholder slots inserted into the list
        if (spanCount == 3) {
            if (items.size() >= 3) {
                items.add(3, null);
            }
        } else {
            items.add(6, null);

            nextAdIndex = 7;
            int adCount = (items.size() - nextAdIndex) / adFrequency;
            for (int i = 1; i <= adCount; i++) {
                nextAdIndex = nextAdIndex + adFrequency;
                items.add(nextAdIndex, null);
                nextAdIndex++;
            }
        }

        setLayoutMode(AppPrefs.isPostGridView() ? 1 : 0);
    }

    /**
     * ProfileAlbumDeleted reloads items and rebuilds the current mode without inserting ad slots.
     * The other actions need a ContentsKey extra, where -1 means it is missing and is only logged.
     * A completed download reloads only when the database has details for that key, then sets the
     * mode directly when AppPrefs reports premium and goes through insertAds otherwise.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ProfileAlbumDeleted".equalsIgnoreCase(intent.getAction())) {
                items = InstantDatabase.getInstance(getActivity()).getAllContents();
                setLayoutMode(layoutMode);
            } else {
                final int contentKey = intent.getIntExtra("ContentsKey", -1);
                String downloadURL = intent.getStringExtra("DownloadURL");
                if (contentKey == -1) {
                    DebugLog.logError("error.. ContentsKey Not found");
                } else {
                    if ("InstaDownloadComplete".equalsIgnoreCase(intent.getAction())) {
                        if (InstantDatabase.getInstance(getActivity()).getContentDetail(contentKey) != null) {
                            items = InstantDatabase.getInstance(getActivity()).getAllContents();
                            if (AppPrefs.isPremium()) {
                                setLayoutMode(AppPrefs.isPostGridView() ? 1 : 0);
                            } else {
                                insertAds(false);
                            }
                        }
                    }
                    if ("InstaDownloadFail".equalsIgnoreCase(intent.getAction())) {
                        // If the DownloadURL extra is absent, getStringExtra returns null and the
                        // message ends in "null".
                        Toast.makeText(getActivity(), "Download Fail With URL : " + downloadURL, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
}
