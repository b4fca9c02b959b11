/*
 * Robolectric tests that start WebActivity with an "OpenURL" extra and inspect its WebView through
 * Robolectric shadows. The first test feeds links to the page's download listener, then reads back
 * the requests queued on the shadow DownloadManager and the latest toast. The second test hands
 * the web client a certificate error, clicks the dialog's positive button, and records which
 * handler method ran. setUp calls TestSupport.resetSingletons before each test.
 */
package io.lanrilix.instant.ui.web;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.SslErrorHandler;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser loads OpenURL and hands file links to the system DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void loadsThePageAndEnqueuesDownloadsByDispositionOrPath() {
        Intent open = new Intent().putExtra("OpenURL", "https://www.instagram.com/");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("https://www.instagram.com/", shadowOf(webView).getLastLoadedUrl());

        DownloadListener listener = shadowOf(webView).getDownloadListener();
        // The Content-Disposition filename takes precedence over the URL, and its escape is
        // decoded: "my%20report.pdf" becomes the title "my report.pdf". The host becomes the
        // description.
        listener.onDownloadStart("https://files.example.com/get?id=7", "UA",
                "attachment; filename=\"my%20report.pdf\"", "application/pdf", 10);
        // With no disposition header, the name comes from the last path segment, "clip%20one.mp4",
        // which decodes to "clip one.mp4".
        listener.onDownloadStart("https://files.example.com/docs/clip%20one.mp4", "UA", null, "video/mp4", 10);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        assertEquals(2, shadowManager.getRequestCount());
        ShadowDownloadManager.ShadowRequest first = shadowOf(shadowManager.getRequest(0));
        assertEquals("my report.pdf", first.getTitle().toString());
        assertEquals("files.example.com", first.getDescription().toString());
        assertEquals("https://files.example.com/get?id=7", first.getUri().toString());
        // The file lands under the public Download folder with the decoded name, not the raw
        // escaped one.
        assertTrue(first.getDestination().getPath().endsWith("/Download/my report.pdf"));
        ShadowDownloadManager.ShadowRequest second = shadowOf(shadowManager.getRequest(1));
        assertEquals("clip one.mp4", second.getTitle().toString());
        // One toast is shown per download, so this checks the one from the second request.
        assertEquals(activity.getString(R.string.Download_Start), ShadowToast.getTextOfLatestToast());

        // A link with no path, named by a header that is no valid escape.
        listener.onDownloadStart("https://files.example.com/?id=8", "UA", "attachment; filename=100% sure.pdf", "application/pdf", 10);
        // "% s" is not a valid escape, so the title keeps the header text as written and the
        // download is still queued.
        assertEquals("100% sure.pdf", shadowOf(shadowManager.getRequest(2)).getTitle().toString());
    }

    @Test
    public void aBadCertificateIsNeverPassedAndBackOnTheFirstPageCloses() {
        Intent open = new Intent().putExtra("OpenURL", "https://www.instagram.com/");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // Slot 0 becomes true if proceed was called and slot 1 if cancel was called, so the test
        // can tell which way the client answered.
        final boolean[] answer = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = true;
            }

            @Override
            public void cancel() {
                answer[1] = true;
            }
        };
        // The SslError is null, so the test exercises only the dialog path, not any inspection of
        // the error.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the handler's flags are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer[0]);
        assertTrue(answer[1]);

        // The first page has no history to go back to, so back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
