package com.welnoto.ischool.webview;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class SchoolWebViewHelper {
    /**
     * Drops what the web pages kept: cache, cookies and storage.
     */
    public static void clearWebViewCache(Context context) {
        new WebView(context).clearCache(true);
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }
}
