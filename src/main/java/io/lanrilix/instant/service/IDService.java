/*
 * Runs as a sticky background service that watches the clipboard and dispatches work by intent
 * action. onCreate and onStartCommand both register a ClipboardListener. When copied text passes
 * IAMan's URL checks, the listener sends a DownloadStart intent back to this same service or shows
 * an overlay. onStartCommand routes StartService and ShowNotification to the foreground
 * notification, DownloadStart to DownloadManager2.download, and ProfileDownloadStart to a page
 * download with progress notifications. onDestroy unregisters the listener and starts the service
 * again.
 */
package io.lanrilix.instant.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.facebook.appevents.AppEventsLogger;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.download.DownloadManager2;
import io.lanrilix.instant.ui.overlay.OverlayView;
import io.lanrilix.instant.util.DebugLog;

public class IDService extends Service {

    /**
     * onStartCommand replaces this listener and removes the previous one first, so only one
     * listener stays registered on the clipboard.
     */
    private ClipboardListener clipListener = null;

    private NotificationHelper notificationHelper;


    @Override
    public void onCreate() {
        super.onCreate();

        // Recently-Copied 등록시 호출될 Listener를 등록
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clipListener = new ClipboardListener();
        clipboardManager.addPrimaryClipChangedListener(clipListener);

        DebugLog.init(this);

        notificationHelper = NotificationHelper.getInstance(this);

        DebugLog.logDebug("onCreate");
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager)getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        // Asks for a fresh start of this service so clipboard watching resumes after it is
        // destroyed.
        Intent restart = new Intent(IAMan.getAppContext(), IDService.class);
        startService(restart);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other code reaches this service only through startService
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Recently-Copied 등록시 호출될 Listener를 등록
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // onCreate already registered a listener before the first onStartCommand, so this removal
        // keeps repeated starts from stacking listeners.
        if(clipListener !=null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        clipListener = new ClipboardListener();
        clipboardManager.addPrimaryClipChangedListener(clipListener);

        String action;
        // A START_STICKY service restarted by the system gets a null intent; in that case only the
        // listener is refreshed.
        if(intent != null) {
            action = intent.getAction();

            if ("StartService".equals(action)) {
                notificationHelper.updateForeground(this, true);
            } else if("ShowNotification".equals(action)) {

                notificationHelper.updateForeground(this, true);

            } else if("DownloadStart".equals(action)) {
                // The counter goes up only for non-premium users.
                if(!IAMan.isPremium()) {
                    IAMan.adShowCount++;
                }
                String downloadURL = intent.getStringExtra("DownloadURL");
                intent.removeExtra("DownloadURL");
                // 이벤트 기록
                Bundle params = new Bundle();
                params.putString("fb_content_id", downloadURL);
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                logger.logEvent("DownloadStart", params);

                DownloadManager2 dm2 = DownloadManager2.getInstance(this);
                dm2.download(downloadURL);

            } else if("ProfileDownloadStart".equalsIgnoreCase(action)) {
                String downloadURL = intent.getStringExtra("DownloadURL");
                intent.removeExtra("DownloadURL");
                // 이벤트 기록
                Bundle params = new Bundle();
                params.putString("fb_content_id", downloadURL);
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                logger.logEvent("ProfileDownloadStart", params);

                // The event is logged either way, but the download proceeds only for premium users
                // or debuggable builds.
                if(!DebugLog.isDebuggable(IAMan.getAppContext()) && !IAMan.isPremium()) {
                    return START_STICKY;
                }
                DownloadManager2 dm2 = DownloadManager2.getInstance(this);
                // One page download runs at a time. A busy manager yields a notification with
                // error code -2, and tapping it re-sends this ProfileDownloadStart intent.
                if(dm2.isDownloading()) {
                    String title = getString(R.string.ERROR_THREAD_BUSY);
                    notificationHelper.showProfileNotification(title, downloadURL, -2);
                    return START_STICKY;
                }
                // Must come before downloadPage because it creates the progress builder that
                // updateProgress and advanceProgress reuse.
                notificationHelper.showInitializing();
                dm2.downloadPage(downloadURL, null, -1, 0);
            }
            DebugLog.logInfo("onStartCommand called");
        }
        return START_STICKY;
    }

    /**
     * Starts a download or shows the popup when a matching URL is copied to the clipboard.
     */
    public class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {

        /**
         * The most recent copied text that passed isValidInstagramUrl.
         */
        private String lastUrl;
        @Override
        public void onPrimaryClipChanged() {

            ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

            if(clipboardManager == null) {

                return;
            }

            ClipData clipData = clipboardManager.getPrimaryClip();
            if(clipData == null) {
                DebugLog.logDebug("clipData is Null");
                return;
            }

            // Only the first item of the clip is inspected.
            ClipData.Item item = clipData.getItemAt(0);
            if(item == null) {
                DebugLog.logError("getItem Null");
                return;
            }

            CharSequence text = item.getText();
            if(text == null || !IAMan.isValidInstagramUrl(text.toString())) {
                DebugLog.logDebug("invalid data");
                return;
            }

            lastUrl = text.toString();
            DebugLog.logInfo("recent URL : " + lastUrl);

            // Premium users get post URLs downloaded at once. Other users get the same only when
            // isDownloadPopup is true; otherwise the overlay is shown.
            if(IAMan.isPremium()) {
                if(IAMan.isInstagramPostPrefix(lastUrl)) {
                    Intent intent = new Intent(IAMan.getAppContext(), IDService.class);
                    intent.putExtra("DownloadURL", lastUrl);
                    intent.setAction("DownloadStart");
                    // Goes through startService instead of calling DownloadManager2 directly, so
                    // the DownloadStart branch logs the event and updates the count.
                    startService(intent);
                }
            } else {
                if (IAMan.isInstagramPostPrefix(lastUrl)) {

                    if(IAMan.isDownloadPopup()) {
                        Intent intent = new Intent(IAMan.getAppContext(), IDService.class);
                        intent.putExtra("DownloadURL", lastUrl);
                        intent.setAction("DownloadStart");
                        startService(intent);
                    } else {
                        OverlayView.getInstance(IDService.this, lastUrl, false).show(3);
                    }
                }
            }
        }
    }
}
