/*
 * Fetches a URL's body as text with a blocking OkHttp call, so it must run off the main thread. It
 * returns the body for status 200 and null for an invalid URL; other statuses log the body and
 * give null, and an IOException during the call gives an empty string.
 */
package io.lanrilix.instant.util;

import android.webkit.URLUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class UrlTextFetcher {

    public static String downloadText(String url) {
        Response response;
        String text = null;
        Request request;
        OkHttpClient client;

        try {
            if(URLUtil.isValidUrl(url)) {
                client = new OkHttpClient();
                request = new Request.Builder().url(url).build();

                response = client.newCall(request).execute();
                if(response.code() == 200)
                    text = response.body().string();
                else
                    DebugLog.logError("response error... : " + response.body().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
            text = "";
        }

        return text;
    }
}
