package io.lanrilix.instant;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.URLUtil;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.lanrilix.instant.event.SubjectWrapper;
import io.lanrilix.instant.media.MediaFile;
import io.lanrilix.instant.ui.web.WebActivity;
import io.lanrilix.instant.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The application: holds the app context and the event tracker, and the helpers the screens and
 * the service share (URL rules, intents for files and Instagram, permissions, ads).
 */
public class IAMan extends Application {

    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final String INSTAGRAM_URL = "https://www.instagram.com/";
    private static final String INSTAGRAM_POST_PREFIX = INSTAGRAM_URL + "p/";

    private static IAMan instance;
    private static boolean downloadPopup = false;

    /**
     * Downloads started by users who have not paid.
     */
    public static int adShowCount = 0;

    private SubjectWrapper tracker = new SubjectWrapper();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    public SubjectWrapper getTracker() {
        return tracker;
    }

    public static boolean isPremium() {
        return AppPrefs.isPremium();
    }

    public static boolean isDownloadPopup() {
        return downloadPopup;
    }

    public static void setDownloadPopup(boolean showing) {
        downloadPopup = showing;
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url) && Uri.parse(url).getHost() != null;
    }

    public static boolean isInstagramUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("instagram.com") || host.endsWith(".instagram.com"));
    }

    public static boolean isValidInstagramUrl(String url) {
        return isValidUrl(url) && isInstagramUrl(url);
    }

    public static boolean isInstagramPostPrefix(String url) {
        return url != null && url.startsWith(INSTAGRAM_POST_PREFIX);
    }

    /**
     * Uses the system metrics, so it also works while classes are being initialised.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * The stored file of a media entry: images and videos live in their own external folders.
     */
    public static File getMediaFile(MediaFile mediaFile) {
        String name = FilePathUtils.extractFileName(mediaFile.getUrl());
        if (mediaFile.getType().getKind() == 2)
            return new File(FilePathUtils.externalInstantVideoPath(instance, name));
        return new File(FilePathUtils.externalInstantImagePath(instance, name));
    }

    private static String getMimeType(MediaFile mediaFile) {
        return mediaFile.getType().getKind() == 2 ? "video/*" : "image/*";
    }

    public static void openFile(MediaFile mediaFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(getMediaFile(mediaFile)), getMimeType(mediaFile));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }

    public static void repostToInstagram(Context context, MediaFile mediaFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(mediaFile));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getMediaFile(mediaFile)));
        intent.setPackage(INSTAGRAM_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareFiles(Context context, ArrayList<MediaFile> mediaFiles) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (MediaFile mediaFile : mediaFiles) {
            uris.add(Uri.fromFile(getMediaFile(mediaFile)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Opens the Instagram app, or the site in WebActivity where the app is missing.
     */
    public static void openInstagram(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(INSTAGRAM_PACKAGE);
        if (intent == null) {
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("OpenURL", INSTAGRAM_URL);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void scanMediaFile(File file) {
        instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static boolean hasOverlayPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(instance);
    }

    public static boolean hasRequiredPermissions() {
        return ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && hasOverlayPermission();
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Users who have paid see no banner.
     */
    public static void updateBannerAd(AdView adView) {
        if (isPremium()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(buildAdRequest());
        }
    }
}
