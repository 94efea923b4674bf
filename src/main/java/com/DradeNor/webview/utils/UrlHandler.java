package com.DradeNor.webview.utils;

public interface UrlHandler {

    /** Returns true when the URL was handled here and the WebView must not load it. */
    boolean onHandle(String url);
}
