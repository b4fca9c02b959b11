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
 * At most three loaders run at once. pending maps each profile keyword to the links gathered from
 * its pages.
 */
public class DownloadManager2 implements PostListener, ProfileListener {
    private Context mContext;
    private ExecutorService mThreadPool;

    private HashMap<String, ArrayList<String>> pending;

    private static DownloadManager2 mInstance = null;
    private boolean downloading = false;

    private String lastUrl = "";
    private boolean failed = false;

    /**
     * Lazily creates one shared instance, so only the first caller's context is kept.
     */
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

    public void download(String keyWord) {
        downloadAt(keyWord, -1, 0);
    }

    public void downloadAt(String keyWord, int collection, int series) {
        if (keyWord != null) {
            PostLoader runner = new PostLoader(mContext, keyWord, this, collection, series);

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
     * through onMediaPage. downloading stays true until retryFrom or onProfileFailed.
     */
    public void downloadPage (String keyWord, String endCursor, int collection, int series) {
        if (keyWord != null) {
            downloading = true;
            if (endCursor == null)
                pending.put(keyWord, new ArrayList<String>());

            ProfileLoader runner = new ProfileLoader(mContext, keyWord, endCursor, collection, series, this);

            if (runner == null) {
                DebugLog.logError("Fail Thread Create");
                Toast.makeText(mContext, "Fail Thread Create", Toast.LENGTH_SHORT).show();
            } else
                mThreadPool.submit(runner);
        }
    }

    @Override
    public void onPostLoadedWithShortcode(PostLoader task, String result, int index, String shortcode, int collection) {
        DebugLog.logDebug("complete with String : " + result);

        InstantDatabase.getInstance(mContext).markContentDownloaded(index);
        if (collection != -1) {
            InstantDatabase.getInstance(mContext).addContentToCollection(collection, index);
            if (lastUrl.equalsIgnoreCase(result))
                retryFrom(collection);
            else
                NotificationHelper.getInstance(mContext).advanceProgress(failed, collection);
        } else
            NotificationHelper.getInstance(mContext).showDownloadComplete(result, shortcode);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("InstaDownloadComplete");
        broadcastIntent.putExtra("DownloadURL", result);
        broadcastIntent.putExtra("ContentsKey", index);
        mContext.sendBroadcast(broadcastIntent);

        Holders.FlagHolder flagHolder = new Holders.FlagHolder();
        flagHolder.setValue(true);

        IAMan app = (IAMan) IAMan.getAppContext();
        app.getTracker().emit(flagHolder);

        Holders.BooleanHolder booleanHolder = new Holders.BooleanHolder();
        booleanHolder.setValue(true);

        ((IAMan) IAMan.getAppContext()).getTracker().emit(booleanHolder);
    }

    @Override
    public void onPostLoaded(PostLoader task, String result, int index, int collection) {
        DebugLog.logDebug("Download Fail...");

        if (lastUrl.equalsIgnoreCase(result))
            retryFrom(collection);
        else if (collection != -1)
            NotificationHelper.getInstance(mContext).advanceProgress(failed, collection);

        NotificationHelper.getInstance(mContext).showDownloadFailed(result);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("InstaDownloadFail");
        broadcastIntent.putExtra("DownloadURL", result);
        broadcastIntent.putExtra("ContentsKey", index);
        mContext.sendBroadcast(broadcastIntent);

        Holders.FlagHolder flagHolder = new Holders.FlagHolder();
        flagHolder.setValue(false);
        IAMan app = (IAMan) IAMan.getAppContext();
        app.getTracker().emit(flagHolder);
    }

    /**
     * Ends a profile batch: it sets failed, clears downloading, and advances progress with that
     * flag.
     */
    private void retryFrom(int collection) {
        failed = true;
        downloading = false;
        NotificationHelper.getInstance(mContext).advanceProgress(failed, collection);
    }


    @Override
    public void onProfileComplete(String keyWord, int collection, int series) {
        ArrayList<String> posts = pending.get(keyWord);

        if (posts.size() == 0) { // nothing collected for this profile
            onProfileFailed(keyWord, collection, series);
            return;
        }

        int complete = 0;

        ArrayList<Post> existPosts = InstantDatabase.getInstance(mContext).getGroupPosts(series);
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

        int total = existPosts.size() + posts.size();

        // Nothing new to fetch, so the batch ends at once.
        if (posts.size() == 0) {
            NotificationHelper.getInstance(mContext).updateProgress(complete, total);
            retryFrom(collection);
        } else {
            // The completion callbacks compare against lastUrl, the final link queued, to detect
            // the end of the batch, so it is set before any download can finish.
            lastUrl = posts.get(posts.size() - 1);
            NotificationHelper.getInstance(mContext).updateProgress(complete, total);
            failed = false;

            for (int i = 0; i < posts.size(); i++)
                downloadAt(posts.get(i), collection, series);
        }

        posts.clear();
        pending.remove(keyWord);
    }

    @Override
    public void onMediaPage(String keyWord, String endCursor, int collection, int series, ArrayList<String> posts) {
        ArrayList<String> mPosts = pending.get(keyWord);
        mPosts.addAll(posts);

        downloadPage(keyWord, endCursor, collection, series);
    }

    @Override
    public void onProfileFailed (String keyword, int collection, int series) {
        downloading = false;
        if (collection != -1)
            InstantDatabase.getInstance(mContext).deleteCollection(collection);
        String error = mContext.getString(R.string.ERROR_PARCE_FAIL);
        NotificationHelper.getInstance(mContext).showProfileNotification(error, keyword, -1);

        ArrayList<String> posts = pending.get(keyword);
        posts.clear();
        pending.remove(keyword);

        failed = false;
    }
}
