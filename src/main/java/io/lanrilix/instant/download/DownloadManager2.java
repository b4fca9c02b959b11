/*
 * Runs single post downloads and whole-profile downloads on a shared pool and reacts to the
 * loaders' callbacks. A profile run goes through downloadPage, then onMediaPage for each further
 * page (which calls downloadPage again with the next cursor), then onProfileComplete, which drops
 * links already stored for the group and queues a PostLoader for each remaining link. Each post
 * callback records or reports its result, advances the collection's progress, and ends the batch
 * when its URL matches lastUrl. The downloading, completed and lastUrl fields are single values,
 * so they describe only the most recent profile run.
 */
package io.lanrilix.instant.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;


import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.database.InstantDatabase;
import io.lanrilix.instant.media.Post;
import io.lanrilix.instant.event.Holders;
import io.lanrilix.instant.service.NotificationHelper;
import io.lanrilix.instant.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * At most three loaders run at once. pending maps each profile URL to the links gathered from its
 * pages.
 */
public class DownloadManager2 implements PostListener, ProfileListener {
    /**
     * Used for toasts, database and notification access, and broadcasts; the singleton keeps the
     * first context it was given.
     */
    private Context mContext;
    /**
     * Every PostLoader and ProfileLoader is submitted here, so page loads and post loads share the
     * same three threads.
     */
    private ExecutorService mThreadPool;

    /**
     * An entry is created by the first downloadPage, filled by onMediaPage, and removed by
     * onProfileComplete or onProfileFailed.
     */
    private HashMap<String, ArrayList<String>> pending;

    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static DownloadManager2 mInstance = null;
    /**
     * True from the first downloadPage until completeBatch or onProfileFailed; download() alone
     * never sets it.
     */
    private boolean downloading = false;

    /**
     * The link queued last by onProfileComplete. A post callback whose URL equals it, ignoring
     * case, ends the batch. It starts empty.
     */
    private String lastUrl = "";
    /**
     * Passed to advanceProgress. It is false while a batch runs, and completeBatch sets it true.
     */
    private boolean completed = false;

    public static DownloadManager2 getInstance (Context context) {
        if (mInstance == null)
            mInstance = new DownloadManager2(context);

        return mInstance;
    }

    private DownloadManager2 (Context context) {
        mContext = context;
        mThreadPool = Executors.newFixedThreadPool(3);

        pending = new HashMap<>();
    }

    /**
     * Collection -1 means no collection, so a success shows a completion notification instead of
     * advancing progress.
     */
    public void download(String url) {
        downloadAt(url, -1, 0);
    }

    /**
     * A null url is ignored. This manager is passed as the PostListener that receives the loader's
     * result.
     */
    public void downloadAt(String url, int collection, int groupKey) {
        if (url != null) {
            PostLoader runner = new PostLoader(mContext, url, this, collection, groupKey);

            if (runner == null) {
                DebugLog.logError("Fail Thread Create");
                Toast.makeText(mContext, "Fail Thread Create", Toast.LENGTH_SHORT).show();
            } else
                mThreadPool.submit(runner);
        }
    }

    public boolean isDownloading () {
        return downloading;
    }

    /**
     * A null endCursor marks the first page and starts a fresh pending list. Later pages append
     * through onMediaPage. downloading stays true until completeBatch or onProfileFailed.
     */
    public void downloadPage (String profileUrl, String endCursor, int collection, int groupKey) {
        if (profileUrl != null) {
            // Set before the first loader is submitted, so isDownloading is true as soon as the
            // call returns.
            downloading = true;
            // Only the first page resets the list. A page with a cursor expects the list to exist
            // already.
            if (endCursor == null)
                pending.put(profileUrl, new ArrayList<String>());

            ProfileLoader runner = new ProfileLoader(mContext, profileUrl, endCursor, collection, groupKey, this);

            if (runner == null) {
                DebugLog.logError("Fail Thread Create");
                Toast.makeText(mContext, "Fail Thread Create", Toast.LENGTH_SHORT).show();
            } else
                mThreadPool.submit(runner);
        }
    }

    /**
     * Success path. It marks the content downloaded and, for a collection, adds the content to it
     * and either ends the batch or advances progress. It then broadcasts InstaDownloadComplete and
     * emits two true holders through the tracker.
     */
    @Override
    public void onPostLoadedWithThumbnail(PostLoader task, String url, int contentsKey, String thumbnailName, int collection) {
        DebugLog.logDebug("complete with String : " + url);

        InstantDatabase.getInstance(mContext).markContentDownloaded(contentsKey);
        if (collection != -1) {
            InstantDatabase.getInstance(mContext).addContentToCollection(collection, contentsKey);
            // Completion is decided by URL rather than by count, so the link queued last ends the
            // batch whenever its callback arrives.
            if (lastUrl.equalsIgnoreCase(url))
                completeBatch(collection);
            else
                NotificationHelper.getInstance(mContext).advanceProgress(completed, collection);
        } else
            NotificationHelper.getInstance(mContext).showDownloadComplete(url, thumbnailName);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("InstaDownloadComplete");
        broadcastIntent.putExtra("DownloadURL", url);
        broadcastIntent.putExtra("ContentsKey", contentsKey);
        mContext.sendBroadcast(broadcastIntent);

        Holders.FlagHolder flagHolder = new Holders.FlagHolder();
        flagHolder.setValue(true);

        IAMan app = (IAMan) IAMan.getAppContext();
        app.getTracker().emit(flagHolder);

        Holders.BooleanHolder booleanHolder = new Holders.BooleanHolder();
        booleanHolder.setValue(true);

        ((IAMan) IAMan.getAppContext()).getTracker().emit(booleanHolder);
    }

    /**
     * Failure path. The lastUrl check comes first, so a matching URL ends the batch even with
     * collection -1. Every call shows a failed notification and broadcasts InstaDownloadFail.
     */
    @Override
    public void onPostLoaded(PostLoader task, String url, int contentsKey, int collection) {
        DebugLog.logDebug("Download Fail...");

        if (lastUrl.equalsIgnoreCase(url))
            completeBatch(collection);
        else if (collection != -1)
            NotificationHelper.getInstance(mContext).advanceProgress(completed, collection);

        NotificationHelper.getInstance(mContext).showDownloadFailed(url);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("InstaDownloadFail");
        broadcastIntent.putExtra("DownloadURL", url);
        broadcastIntent.putExtra("ContentsKey", contentsKey);
        mContext.sendBroadcast(broadcastIntent);

        Holders.FlagHolder flagHolder = new Holders.FlagHolder();
        flagHolder.setValue(false);
        IAMan app = (IAMan) IAMan.getAppContext();
        app.getTracker().emit(flagHolder);
    }

    /**
     * Ends a profile batch: it sets completed, clears downloading, and advances progress with that
     * flag.
     */
    private void completeBatch(int collection) {
        // Set before advanceProgress, so the final progress call sees true.
        completed = true;
        downloading = false;
        NotificationHelper.getInstance(mContext).advanceProgress(completed, collection);
    }


    @Override
    public void onProfileComplete(String profileUrl, int collection, int groupKey) {
        // Expects the list that the first downloadPage created for this profileUrl.
        ArrayList<String> posts = pending.get(profileUrl);

        if (posts.size() == 0) { // nothing collected for this profile
            // An empty result is handled as a failure, which also deletes a target collection.
            onProfileFailed(profileUrl, collection, groupKey);
            return;
        }

        int complete = 0;

        // Each stored post removes at most one link that matches it, ignoring case. Stored [a]
        // against gathered [a, a, b] gives complete 1 and leaves [a, b].
        ArrayList<Post> existPosts = InstantDatabase.getInstance(mContext).getGroupPosts(groupKey);
        for (int i = 0; i < existPosts.size(); i++) {
            Post current = existPosts.get(i);
            for (int j = 0; j < posts.size(); j++) {
                if (posts.get(j).equalsIgnoreCase(current.getLink())) {
                    complete ++;
                    posts.remove(j);
                    break;
                }
            }
        }

        // Counts stored posts plus links still to fetch. With 5 stored and 12 gathered, 3 of them
        // already stored, this gives complete 3, 9 left and total 14.
        int total = existPosts.size() + posts.size();

        // Everything is already stored, so the batch ends without queuing any loader.
        if (posts.size() == 0) {
            NotificationHelper.getInstance(mContext).updateProgress(complete, total);
            completeBatch(collection);
        } else {
            // The completion callbacks compare against lastUrl, the final link queued, to detect
            // the end of the batch, so it is set before any download can finish.
            lastUrl = posts.get(posts.size() - 1);
            NotificationHelper.getInstance(mContext).updateProgress(complete, total);
            // Reset before any loader is queued, so progress calls for this batch see false.
            completed = false;

            for (int i = 0; i < posts.size(); i++)
                downloadAt(posts.get(i), collection, groupKey);
        }

        // Drops the bookkeeping, so a later run on the same profile starts from a fresh list.
        posts.clear();
        pending.remove(profileUrl);
    }

    @Override
    public void onMediaPage(String profileUrl, String endCursor, int collection, int groupKey, ArrayList<String> posts) {
        // Expects the entry from the first page. The page's links are appended, and the next page
        // is requested with endCursor.
        ArrayList<String> mPosts = pending.get(profileUrl);
        mPosts.addAll(posts);

        downloadPage(profileUrl, endCursor, collection, groupKey);
    }

    @Override
    public void onProfileFailed (String profileUrl, int collection, int groupKey) {
        // Ends the run: it clears downloading, deletes a target collection, shows the parse error
        // and discards the gathered links.
        downloading = false;
        if (collection != -1)
            InstantDatabase.getInstance(mContext).deleteCollection(collection);
        String error = mContext.getString(R.string.ERROR_PARCE_FAIL);
        NotificationHelper.getInstance(mContext).showProfileNotification(error, profileUrl, -1);

        // Expects the entry that downloadPage created.
        ArrayList<String> posts = pending.get(profileUrl);
        posts.clear();
        pending.remove(profileUrl);

        completed = false;
    }
}
