/*
 * Opens the web page named in the launching intent in a WebView under a toolbar with an up arrow,
 * and saves files the page offers through the system DownloadManager. onCreate runs three steps in
 * a fixed order: views are looked up, the WebView gets its settings, download listener and
 * AppWebViewClient, and only then is the URL loaded, so the first page already uses that setup.
 * The back key walks the WebView history before leaving the activity. A download takes its file
 * name from the Content-Disposition header or else from the URL path, and sends the WebView's
 * cookies for that URL with the request.
 */
package io.lanrilix.instant.ui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import io.lanrilix.instant.R;
import io.lanrilix.instant.util.SdkVersion;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;

public class WebActivity extends AppCompatActivity implements DownloadListener{

    private Toolbar     toolbar;
    /**
     * Set in initViews; every later method assumes that ran first.
     */
    private WebView     webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initViews();
        configureWebView();
        handleIntent(getIntent());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen outright instead of stepping back through page history
        // as the back key does.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.webview_toolbar);
        webView = (WebView) findViewById(R.id.webView);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar's action bar only after setSupportActionBar has
        // run, which is why the calls come in this order.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator( R.drawable.ic_arrow_back_navy_24 );
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setTitle(getString(R.string.app_name));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Used only for pages that do not declare their own character encoding.
        webSettings.setDefaultTextEncodingName("EUC-KR");
        // With multiple windows off, links aimed at a new window load in this same WebView.
        webSettings.setSupportMultipleWindows(false);

        webSettings.setGeolocationEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);
        // This path is set again through reflection below, ending in databases/; if that
        // reflective call succeeds, its value is the one left in effect.
        webSettings.setDatabasePath("/data/data/" +
                getApplicationContext().getPackageName() + "/database");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8); // 8MB
        webSettings.setAppCachePath("/data/data/" +
                getApplicationContext().getPackageName() + "/cache");

        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        // Download responses are handed to onDownloadStart in this activity.
        webView.setDownloadListener(this);

        webSettings.setDisplayZoomControls(false);

        // Passes the activity rather than the application context because the client builds
        // dialogs from it.
        webView.setWebViewClient(new AppWebViewClient(WebActivity.this));
        // Hardware layers are used from KitKat on; older versions render this view in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Repeats several settings through reflection, then calls the non-public setCacheDisabled
        // with access forced. The calls run in order inside one try, so the first one that throws
        // skips all that follow; any failure is swallowed and the WebView keeps what was set
        // directly above.
        try {

            WebSettings.class.getMethod("setDomStorageEnabled", boolean.class).
                    invoke(webSettings, true);
            WebSettings.class.getMethod("setDatabaseEnabled", boolean.class).
                    invoke(webSettings, true);
            WebSettings.class.getMethod("setDatabasePath", String.class).
                    invoke(webSettings, "/data/data/" + getPackageName() + "/databases/");

            WebSettings.class.getMethod("setAppCacheMaxSize", long.class).
                    invoke(webSettings, 8 * 1024 * 1024);
            WebSettings.class.getMethod("setAppCachePath", String.class).
                    invoke(webSettings, "/data/data/" + getPackageName() + "/cache/");
            WebSettings.class.getMethod("setAppCacheEnabled", boolean.class).invoke(webSettings,
                    true);

            // getDeclaredMethod is needed because getMethod finds only public methods;
            // setAccessible then lets invoke reach this one.
            Method method = WebSettings.class.getDeclaredMethod("setCacheDisabled", boolean.class);
            method.setAccessible(true);
            method.invoke(webSettings, true);

        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        } catch (Throwable e) {
        }
    }

    private void handleIntent(Intent intent) {
        // Without an intent there is nothing to show, so the screen closes.
        if(intent == null) {
            finish();
        } else {
            String url = intent.getStringExtra("OpenURL");
            intent.removeExtra("OpenURL");

            webView.loadUrl(url);

            Bundle newData = new Bundle();
            // The URL itself is sent as the event's content type parameter, so each page opened is
            // logged under its address.
            newData.putString("fb_content_type", url);
            AppEventsLogger.newLogger(this).logEvent("WebActivity openPage", newData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Zero for both animations turns off the transition that goes with this screen leaving the
        // foreground.
        overridePendingTransition(0, 0);
    }

    public static String extractHost(String url) {
        String host = "";
        if (url.startsWith("http")) {
            int index = url.indexOf("//");
            if (index != -1) {
                host = url.substring(index + 2);
                index = host.indexOf("/");
                if (index != -1) {
                    host = host.substring(0, index);
                }
            }
        } else {
            host = url;
        }
        return host;
    }

    /**
     * Keeps only the last path component, so "a/b.pdf" becomes "b.pdf" and the file lands straight
     * in the download folder; "." and ".." become an empty name.
     */
    private static String baseName(String name) {
        String base = new File(name).getName();
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    /**
     * Removes every double quote, not only the outer pair: "\"report.pdf\"" becomes "report.pdf".
     * Null or empty input gives an empty string.
     */
    public static String stripQuotes(String value) {
        String result = "";
        if (value != null && !value.equals("")) {
            String[] parts = value.split("\"");
            for (int i = 0; i < parts.length; i++) {
                result += parts[i];
            }
        }
        return result;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {

        String extractFileName;
        String extractDescription;

        // A name is taken from Content-Disposition only when it holds "filename=", and the URL's
        // host then becomes the download's description; otherwise both stay empty and the name
        // comes from the URL path below.
        if (contentDisposition != null && !contentDisposition.equalsIgnoreCase("")) {
            // The search runs on a lowercased copy so "FileName=" matches too, and the index is
            // then applied to the original string. Everything after the last match is taken, so
            // 'attachment; filename="report.pdf"' yields '"report.pdf"' before the quotes are
            // stripped.
            int index = contentDisposition.toLowerCase().lastIndexOf("filename=");
            if (index >= 0) {
                extractFileName = contentDisposition.substring(index + "filename=".length());
                extractFileName = stripQuotes(extractFileName);
                extractDescription = extractHost(url);
            } else {
                extractFileName = "";
                extractDescription = "";
            }
        } else {
            extractFileName = "";
            extractDescription = "";
        }

        DownloadManager downloadManager = (DownloadManager)
                getApplicationContext().getSystemService(DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);
        List<String> segment = downloadUri.getPathSegments();

        // Sending the WebView's cookies for this URL lets the download run in the same session as
        // the page.
        String cookie = CookieManager.getInstance().getCookie(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.addRequestHeader("Cookie", cookie);
        request.setAllowedOverRoaming(false);

        int segmentSize = segment.size();
        // A URL with an empty path, such as the host root with a query, has no segment to name it.
        String fileName = segmentSize > 0 ? segment.get(segmentSize - 1) : "";

        // URL escapes are decoded, so "my%20file.pdf" becomes "my file.pdf", and URLDecoder also
        // turns "+" into a space. The header name is preferred over the path segment.
        try {
            if (!extractFileName.equalsIgnoreCase("")) {
                fileName = URLDecoder.decode(extractFileName, "UTF-8");
            } else {
                fileName = URLDecoder.decode(fileName, "UTF-8");
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A name that is no valid escape, such as one with a bare '%', is kept as it came.
            if (!extractFileName.equalsIgnoreCase("")) {
                fileName = extractFileName;
            }
            e.printStackTrace();
        }
        // Applied after decoding, since a decoded "%2F" would otherwise bring a directory part
        // into the name.
        fileName = baseName(fileName);

        request.setTitle(fileName);
        request.setDescription(extractDescription);
        // The file goes into the shared Downloads folder, which the next line creates if it is not
        // there yet; both happen before enqueue.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

        // Honeycomb and later take a notification mode that stays visible after the download
        // completes; older versions use the earlier running-notification flag.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setShowRunningNotification(true);
        }

        request.setVisibleInDownloadsUi(true);
        // enqueue hands the download to the system service and returns at once; the returned id is
        // not kept.
        downloadManager.enqueue(request);

        Toast.makeText(this, getString(R.string.Download_Start), Toast.LENGTH_SHORT).show();
    }
}
