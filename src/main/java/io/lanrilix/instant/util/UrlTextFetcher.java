package io.lanrilix.instant.util;

import android.webkit.URLUtil;

import c.aa;
import c.v;
import c.y;

import java.io.IOException;

public class UrlTextFetcher {

    public static String downloadText(String url) {
        aa response;
        String downloadUrl = null;
        y request;
        v client;

        try {
            if(URLUtil.isValidUrl(url)) {
                client = new v();
                request = new y.a_2().a(url).a();

                response = client.a(request).a();
                if(response.b() == 200)
                    downloadUrl = response.e().d();
                else
                    DebugLog.logError("response error... : " + response.e().d());
            }
        } catch (IOException e) {
            e.printStackTrace();
            downloadUrl = "";
        }

        return downloadUrl;
    }
}
