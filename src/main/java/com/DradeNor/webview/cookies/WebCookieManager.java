/*
 * Static wrappers around the platform CookieSyncManager and CookieManager singletons. init must
 * run before startSync, stopSync or forceSync, since CookieSyncManager.getInstance fails until
 * createInstance has been called. clearCookies and setCookie both switch cookie acceptance on
 * first.
 */
package com.DradeNor.webview.cookies;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class WebCookieManager {

    public static void init(Context context) {
        CookieSyncManager.createInstance(context);
    }

    public static void startSync() {
        CookieSyncManager.getInstance().startSync();
    }

    public static void stopSync() {
        CookieSyncManager.getInstance().stopSync();
    }

    public static void forceSync() {
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Clear all previous cookies
     */
    public static void clearCookies() {

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }


    /**
     * Set the cookie to the CookieManager
     */
    public static void setCookie(String host, String value) {

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // host is the URL the cookie is stored under; value is a cookie string such as
        // "name=value; domain=d; ".
        cookieManager.setCookie(host, value);
    }
}
