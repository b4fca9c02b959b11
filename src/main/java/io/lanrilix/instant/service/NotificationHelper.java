/*
 * Builds and posts the app's notifications from a process-wide singleton that keeps the Context
 * passed to the first getInstance call. The foreground notification is built once and cached.
 * Profile downloads share one progress notification under id 1100. showInitializing creates its
 * builder, and updateProgress and advanceProgress then change that builder, so they need
 * showInitializing to have run first. Profile messages take rising ids from 1101.
 * Download-complete, download-failed and general notifications each reuse a fixed id, so a new one
 * replaces the last.
 */
package io.lanrilix.instant.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import io.lanrilix.instant.R;
import io.lanrilix.instant.ui.MainActivity;
import io.lanrilix.instant.util.FilePathUtils;
import io.lanrilix.instant.util.SdkVersion;

public class NotificationHelper {

    /**
     * The context from the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Built lazily by getForegroundNotification and reused after that.
     */
    private Notification foregroundNotification = null;
    private int foregroundNotificationId = 7000;
    /**
     * Shared by all general notifications, so each new one replaces the previous one.
     */
    private int generalNotificationId = 8000;
    private static NotificationHelper instance = null;
    /**
     * Null until showInitializing runs; updateProgress and advanceProgress dereference it.
     */
    private NotificationCompat.Builder progressBuilder = null;
    private  int progressMax = 0;
    /**
     * Set by updateProgress and incremented by advanceProgress before it is displayed.
     */
    private  int progressValue = 0;   // 0-based

    /**
     * Static and incremented after each profile notification, giving 1101, 1102 and so on.
     */
    private static int nextProfileNotificationId = 1101;

    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the single instance lazily on the first call; every later call returns that same
     * object.
     */
    public static NotificationHelper getInstance(Context context) {
        if(instance == null) {
            instance = new NotificationHelper(context);
        }

        return instance;
    }

    public Notification getForegroundNotification() {

        if(foregroundNotification == null) {
            foregroundNotification = buildForegroundNotification();
        }
        return foregroundNotification;
    }

    private Notification buildForegroundNotification() {

        String contentTitle = context.getString(R.string.app_name);
        String contentText = context.getString(R.string.Noti_Service_Running);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android O and later need a channel before posting; IMPORTANCE_NONE is the lowest
        // importance level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("io.lanrilix.instant",
                    "Instant", NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(channel);
        }

        int requestCode = 1001;
        // The fixed request code 1001 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot for
        // the foreground notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Uses the channel id created above.
            builder = new Notification.Builder(context, "io.lanrilix.instant");
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.noti);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);

        // BigTextStyle shows the whole text when the notification is expanded.
        if(SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(contentText);
            bigTextStyle.setBigContentTitle(contentTitle);

            builder.setStyle(bigTextStyle);
        }

        int notificationColor = ContextCompat.getColor(context, R.color.color_primary);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(notificationColor);
        }

        // Lowest priority for the notification.
        builder.setPriority(Notification.PRIORITY_MIN);

        return builder.build();
    }

    public void updateForeground(Service service, boolean enabled) {
        // Leaves foreground state and removes its notification first. Enabling again re-posts the
        // cached notification under id 1000.
        service.stopForeground(true);
        if(enabled) {
            service.startForeground(1000, getForegroundNotification());
        } else {
            notificationManager.cancel(1000);
        }
    }

    public void showInitializing() {
        String contentTitle = context.getString(R.string.Noti_Title_ProfileDownloader);
        String contentText = context.getString(R.string.Initializing);
        int progressTotal   = 100;
        int progressCurrent = 0;

        progressBuilder = new NotificationCompat.Builder(context);
        progressBuilder.setContentTitle(contentTitle)
                .setContentText(contentText)                // Displays under the title.
                .setSmallIcon(R.mipmap.noti);
        // indeterminate=true shows an animated bar, so the 100 and 0 values do not set a position
        // yet.
        progressBuilder.setProgress(progressTotal, progressCurrent, true);
        progressBuilder.setAutoCancel(false);
        progressBuilder.setOngoing(true);

        int notificationColor = ContextCompat.getColor(context, R.color.color_primary);
        progressBuilder.setColor(notificationColor);
        Notification progressNotification = progressBuilder.build();

        progressNotification.flags |=  Notification.FLAG_AUTO_CANCEL;

        // Every progress update posts under id 1100, replacing this notification.
        notificationManager.notify(1100, progressNotification);
    }

    /**
     * Switches to a determinate bar. For example, updateProgress(0, 12) shows 0 of 12, and
     * advanceProgress counts on from there.
     */
    public void updateProgress(int currentPos, int totalCount) {

        progressMax = totalCount;
        progressValue = currentPos;
        progressBuilder.setProgress(progressMax, progressValue, false);
        Notification progressNotification = progressBuilder.build();
        progressNotification.flags |=  Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(1100, progressNotification);
    }

    public void advanceProgress(boolean completed, int collectionKey) {
        // Increments before formatting, so from progressValue 0 and max 12 the text reads [1/12].
        progressValue++;
        String progressText = String.format("[%d/%d] %s", progressValue, progressMax, context.getString(R.string.Downloaded));
        progressBuilder.setContentText(progressText);
        progressBuilder.setProgress(progressMax, progressValue, false);

        if(completed) {
            // The value is clamped only on completion, so a final value of 13 with max 12 shows
            // [12/12].
            if(progressValue > progressMax) {
                progressValue = progressMax;
            }
            progressText = String.format("[%d/%d] %s", progressValue, progressMax, context.getString(R.string.Completed));
            progressBuilder.setContentText(progressText)
                    .setProgress(0, 0, false);            // Removes the progress bar

            progressBuilder.setAutoCancel(true);
            progressBuilder.setOngoing(false);

            // Notify sound & vibration
            progressBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            long[] vibrationPattern = {0, 1000L};
            progressBuilder.setVibrate(vibrationPattern);

            // Intent for clicking
            Intent notificationIntent = new Intent(context, MainActivity.class);

            // Create the PendingIntent
            notificationIntent.putExtra("CurrentPos", 2);
            // Tapping the finished notification opens MainActivity with CurrentPos 2 and the given
            // collection key as extras.
            notificationIntent.putExtra("CollectionKey", collectionKey);
            int requestCode = 1100;
            // Request code 1100 with FLAG_UPDATE_CURRENT makes each completion replace the
            // previous extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            progressBuilder.setContentIntent(contentIntent);
        }
        Notification progressNotification = progressBuilder.build();
        progressNotification.flags |=  Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(1100, progressNotification);
    }


    public void showProfileNotification(String title, String downloadURL, int errorCode) {

        String contentTitle = context.getString(R.string.Noti_Title_ProfileDownloader);
        String ticker = title + " : " + downloadURL;

        Intent intent = new Intent(context, IDService.class);
        // With -2, a tap re-sends ProfileDownloadStart with the URL to IDService. Any other code
        // cancels progress notification 1100, and a tap starts IDService with no action.
        if(-2 == errorCode) {
            intent.putExtra("DownloadURL", downloadURL);
            intent.setAction("ProfileDownloadStart");
        } else {
            notificationManager.cancel(1100);
        }
        // Using the notification id as the request code keeps each profile notification's
        // PendingIntent separate, so FLAG_UPDATE_CURRENT does not overwrite an older one's URL.
        PendingIntent openIntent = PendingIntent.getService(context, nextProfileNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
        notiBuilder.setContentTitle(contentTitle);
        notiBuilder.setContentText(ticker)
                .setSmallIcon(R.mipmap.noti);
        notiBuilder.setTicker(ticker);
        notiBuilder.setAutoCancel(true);
        notiBuilder.setContentIntent(openIntent);

        // Set notify ringtone.
        Uri soundUri     = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notiBuilder.setSound(soundUri);

        long[] vibrationPattern = {0, 1000L};
        notiBuilder.setVibrate(vibrationPattern);

        // Notification 색상 설정.
        int notificationColor = ContextCompat.getColor(context, R.color.color_primary);
        notiBuilder.setColor(notificationColor);


        Notification notification = notiBuilder.build();
        notification.flags |=  Notification.FLAG_AUTO_CANCEL;

        // Post-increment: this notification uses the current id, and the next one gets one more.
        notificationManager.notify(nextProfileNotificationId++, notification);
    }




    /**
     * 다운로드가 완료되었음을 담은 노티피케이션
     */
    public void showDownloadComplete(String downloadURL, String thumbnailName) {

        String contentTitle = context.getString(R.string.Noti_Title_Download_Complete);
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping opens MainActivity with CurrentPos 1; id 1003 means a newer completion replaces
        // an older one.
        intent.putExtra("CurrentPos", 1);

        int requestCode = 1003;
        PendingIntent openIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
        notiBuilder.setContentTitle(contentTitle);
        notiBuilder.setContentText(downloadURL);
        notiBuilder.setTicker(downloadURL);
        notiBuilder.setAutoCancel(true);
        notiBuilder.setSmallIcon(R.mipmap.noti);
        notiBuilder.setContentIntent(openIntent);

        // Set notify ringtone.
        Uri soundUri     = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notiBuilder.setSound(soundUri);

        long[] vibrationPattern = {0, 1000L};
        notiBuilder.setVibrate(vibrationPattern);


        int notificationColor = ContextCompat.getColor(context, R.color.color_primary);
        notiBuilder.setColor(notificationColor);

        // Uses a plain notification on ICE_CREAM_SANDWICH_MR1 and older, or when there is no
        // thumbnail name. Otherwise the thumbnail is shown as a big picture.
        if(SdkVersion.isSdkAtMost(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) || thumbnailName == null || "".equalsIgnoreCase(thumbnailName)) {
            Notification notification = notiBuilder.build();
            notification.flags |=  Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(1003, notification);
        } else {
            String thumbnailFullPath = FilePathUtils.filesThumbnailPath(context, thumbnailName);

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // decodeFile returns null if the file is missing or cannot be decoded, and that null
            // is passed to bigPicture.
            Bitmap thumbnailImage     = BitmapFactory.decodeFile(thumbnailFullPath, bitmapOptions);

            // This constructor attaches the style to notiBuilder, so building notiBuilder below
            // includes the big picture.
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(notiBuilder);
            bigPictureStyle.bigPicture(thumbnailImage);

            bigPictureStyle.setBigContentTitle(contentTitle);
            bigPictureStyle.setSummaryText(downloadURL);

            Notification notification = notiBuilder.build();
            notification.flags |=  Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(1003, notification);
        }
    }

    public void showDownloadFailed(String message) {

        String contentTitle = context.getString(R.string.Noti_Title_Download_Fail);
        // An intent with no action: a tap starts IDService, whose onStartCommand then only
        // re-registers the clipboard listener.
        Intent intent = new Intent(context, IDService.class);

        int requestCode = 1004;
        PendingIntent openIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
        notiBuilder.setContentTitle(contentTitle);
        notiBuilder.setContentText(message);
        notiBuilder.setTicker(message);
        notiBuilder.setAutoCancel(true);
        notiBuilder.setSmallIcon(R.mipmap.noti);
        notiBuilder.setContentIntent(openIntent);

        Uri ringtone     = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notiBuilder.setSound(ringtone);

        // Vibrate generate
        long[] vibrationPattern = {0, 1000L};
        notiBuilder.setVibrate(vibrationPattern);

        int notificationColor = ContextCompat.getColor(context, R.color.color_primary);
        notiBuilder.setColor(notificationColor);

        Notification notification = notiBuilder.build();
        notification.flags |=  Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(1004, notification);
    }

    public void showGeneralNotification(String title, String message) {

        String contentTitle = title;
        // A null or empty title falls back to app_name_EN.
        if(title == null || "".equalsIgnoreCase(title)) {
            contentTitle = context.getString(R.string.app_name_EN);
        }
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; CLEAR_TOP brings an existing
        // MainActivity to the top.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0 /* Request code */, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
        notiBuilder.setContentTitle(contentTitle);
        notiBuilder.setContentText(message);
        notiBuilder.setTicker(message);
        notiBuilder.setAutoCancel(true);
        notiBuilder.setSmallIcon(R.mipmap.noti);
        notiBuilder.setContentIntent(contentIntent);

        // Set notify ringtone.
        notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Vibrate generate
        long[] vibrationPattern = {0, 1000L};
        notiBuilder.setVibrate(vibrationPattern);


        int notificationColor = ContextCompat.getColor(context, R.color.color_primary);
        notiBuilder.setColor(notificationColor);


        Notification notification = notiBuilder.build();
        notification.flags |=  Notification.FLAG_AUTO_CANCEL;

        // A fixed id of 8000, so a new general notification replaces the one shown before.
        notificationManager.notify(generalNotificationId, notification);
    }
}
