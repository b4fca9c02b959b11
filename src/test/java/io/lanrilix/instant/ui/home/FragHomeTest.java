/*
 * Tests the Home page inside MainActivity. Paste copies clipboard text into the URL field, and the
 * download button's enabled state depends on the URL, the Premium preference and the app's
 * debuggable flag. Download either shows the dialog or starts IDService, with the service action
 * chosen by URL kind. Open-Instagram starts WebActivity on the site unless a launcher activity for
 * the app package is registered. start must run before click or paste, because it sets root and
 * the other views.
 */
package io.lanrilix.instant.ui.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.service.IDService;
import io.lanrilix.instant.ui.MainActivity;
import io.lanrilix.instant.ui.download.DownloadDialogFragment;
import io.lanrilix.instant.ui.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Home page's paste, download and "open Instagram" buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FragHomeTest {

    private static final String POST_URL = "https://www.instagram.com/p/abc/";

    private MainActivity activity;
    private View root;
    private EditText url;
    private View download;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains a service started during startup, so later getNextStartedService calls return the
        // one the click started.
        shadowOf(activity).getNextStartedService();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // root stays null if no FragHome is attached, and the next line would then throw.
            if (fragment instanceof FragHome) root = fragment.getView();
        }
        url = (EditText) root.findViewById(R.id.edtURL);
        download = root.findViewById(R.id.homeBtnDownload);
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void paste(String text) {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("t", text));
        click(R.id.homeBtnCopy);
    }

    @Test
    public void pastedUrlOpensTheDialogOrTheServiceAndOpenInstagramFallsBackToTheSite() {
        start();
        paste("https://example.com/a.jpg");
        assertEquals("https://example.com/a.jpg", url.getText().toString());
        assertTrue(download.isEnabled());
        click(R.id.homeBtnDownload);
        activity.getFragmentManager().executePendingTransactions();
        // Without Premium, a non-post image URL still enables download and opens the dialog tagged
        // "download".
        assertTrue(activity.getFragmentManager().findFragmentByTag("download") instanceof DownloadDialogFragment);

        // Premium is set after startup; the following clicks start IDService directly, with no
        // dialog.
        activity.getSharedPreferences("instant_prefs", 0).edit().putBoolean("Premium", true).commit();
        paste(POST_URL);
        assertTrue(download.isEnabled());
        click(R.id.homeBtnDownload);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(IDService.class.getName(), service.getComponent().getClassName());
        assertEquals("DownloadStart", service.getAction());
        assertEquals(POST_URL, service.getStringExtra("DownloadURL"));
        paste("https://www.instagram.com/some.user/");
        click(R.id.homeBtnDownload);
        // A profile-style URL maps to ProfileDownloadStart instead of DownloadStart.
        assertEquals("ProfileDownloadStart", shadowOf(activity).getNextStartedService().getAction());

        click(R.id.btnOpenInsta);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.instagram.com/", web.getStringExtra("OpenURL"));

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher filter lets the package manager resolve the app, so the next
        // click launches it instead of WebActivity.
        pm.addIntentFilterForActivity(instagram, launcher);
        click(R.id.btnOpenInsta);
        assertEquals(instagram, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void downloadButtonFollowsTheUrlRulesAndAnEmptyClipChangesNothing() {
        start();
        paste("not a url");
        assertFalse(download.isEnabled());
        paste(POST_URL);
        // Without Premium the post URL leaves download disabled, while in the other test it was
        // enabled once Premium was set.
        assertFalse(download.isEnabled());

        paste("");
        // An empty clip leaves the field holding the previous URL.
        assertEquals(POST_URL, url.getText().toString());

        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // With FLAG_DEBUGGABLE set on the app's package info, a profile URL without www enables
        // download.
        paste("https://instagram.com/someone");
        assertTrue(download.isEnabled());
    }
}
