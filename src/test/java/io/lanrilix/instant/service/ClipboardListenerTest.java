/*
 * Checks how IDService, started with the StartService action, reacts when text lands on the
 * clipboard. copy() sets the primary clip and idles the main looper; overlays() lists the views in
 * the service's window manager. The popup setting, the Premium preference and the overlay
 * permission together decide whether a copied post link starts DownloadStart directly, shows an
 * overlay button, or only gives a toast.
 */
package io.lanrilix.instant.service;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import io.lanrilix.instant.IAMan;
import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;
import io.lanrilix.instant.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IDService's clipboard listener, started as MainActivity starts the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardListenerTest {

    /**
     * The one copied text that should lead to a download; the tests also try it with a query
     * added.
     */
    private static final String POST = "https://www.instagram.com/p/ABC/";

    private Application app;
    private IDService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Popup mode starts off, so only the test that sets it sees a direct download from an
        // unpaid copy.
        IAMan.setDownloadPopup(false);
        app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, IDService.class).setAction("StartService");
        // The same action MainActivity sends, so the service is set up as it is in the app before
        // anything is copied.
        service = Robolectric.buildService(IDService.class, start).create().startCommand(0, 1).get();
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", text));
        // Idles the main looper so whatever the listener posted has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> overlays() {
        // The service's own window manager, where its overlay views are added.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    @Test
    public void unpaidCopyShowsOverlayWhoseTapOpensTheDialog() {
        // Without the overlay permission the button is not shown, only a toast.
        copy(POST);
        assertEquals(app.getString(R.string.ERROR_PERMISSION_DENIED_OVERLAY), ShadowToast.getTextOfLatestToast());
        assertTrue(overlays().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        copy(POST);
        assertEquals(1, overlays().size());
        // Three seconds of looper time pass and the overlay is removed without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(overlays().isEmpty());

        copy(POST);
        // The tap removes the overlay and opens MainActivity with the link; no service is started.
        overlays().get(0).findViewById(R.id.btnDownload).performClick();
        assertTrue(overlays().isEmpty());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(POST, open.getStringExtra("DownloadURL"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void copyStartsDownloadWhilePopupShowsOrForPremiumAndIgnoresOtherText() {
        ShadowSettings.setCanDrawOverlays(true);
        // Plain text, a profile link and a post path on another host are all ignored: no service
        // start and no overlay.
        copy("just some text");
        copy("https://www.instagram.com/someone/");
        copy("https://example.com/p/ABC/");
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(overlays().isEmpty());

        IAMan.setDownloadPopup(true);
        // With popup mode on, an unpaid copy starts DownloadStart directly.
        copy(POST);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("DownloadStart", download.getAction());
        assertEquals(POST, download.getStringExtra("DownloadURL"));

        IAMan.setDownloadPopup(false);
        app.getSharedPreferences("instant_prefs", 0).edit().putBoolean("Premium", true).commit();
        // Premium with popup mode off also starts the download directly, with the query kept and
        // no overlay.
        copy(POST + "?x=1");
        download = shadowOf(app).getNextStartedService();
        assertEquals("DownloadStart", download.getAction());
        assertEquals(POST + "?x=1", download.getStringExtra("DownloadURL"));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void aDestroyedServiceStopsWatchingTheClipboard() {
        app.getSharedPreferences("instant_prefs", 0).edit().putBoolean("Premium", true).commit();
        // onDestroy starts IDService again, which is the first started intent; copies after that
        // start nothing.
        service.onDestroy();
        assertEquals(IDService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        copy(POST);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
