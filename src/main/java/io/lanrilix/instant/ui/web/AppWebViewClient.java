/*
 * Handles page events for the app's WebView: it flushes cookies to storage once each page finishes
 * loading, refuses pages whose certificate fails validation after telling the user in a dialog,
 * and shows a dialog for load error codes outside a fixed list. The Context given at construction
 * builds every dialog, so it has to be one that can host an AlertDialog, such as the activity that
 * owns the WebView.
 */
package io.lanrilix.instant.ui.web;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.lanrilix.instant.R;

public class AppWebViewClient extends WebViewClient {
    /**
     * Used only to build dialogs and read strings; it is held for as long as this client lives.
     */
    private Context context = null;

    public AppWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Writes cookies set during the page load to persistent storage so they outlive the
        // process; CookieSyncManager expects createInstance to have been called before
        // getInstance.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        // The dialog only informs: the SslError details are not shown, and the handler is never
        // told to proceed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ERROR_SSL_CERT_INVALID);

        // A page whose certificate failed its check is not loaded: both buttons cancel it.
        builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialogInterface, int i){
                handler.cancel();
            }
        });

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialogInterface,int i){
                handler.cancel();
            }
        });

        builder.create().show();

    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        String msg;
        // Every code listed here ends with no dialog; only a code outside this list gets a dialog
        // showing the description and the numeric code.
        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_BAD_URL:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_FILE:
            case WebViewClient.ERROR_FILE_NOT_FOUND:
            case WebViewClient.ERROR_IO:
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            case WebViewClient.ERROR_REDIRECT_LOOP:
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
            case WebViewClient.ERROR_UNKNOWN:
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                break;

            default:
                msg = "Unknown Error : " + description + "\nError Code : " + errorCode;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(context.getString(R.string.OK), null);
                builder.setMessage(msg);
                builder.show();
                break;
        }

        // The base class is still called for every error, whether or not a dialog was shown.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
