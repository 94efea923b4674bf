/*
 * Callbacks the presenter makes into its screen: set up the browser, load a URL with headers,
 * switch the splash, no-internet and progress displays, request permissions, and react to an
 * invalid URL.
 */
package com.DradeNor.webview.core;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.Map;

public interface WebView {

    void onInitWebView(WebChromeClient webChromeClient, WebViewClient webViewClient);

    void onLoad(String url, Map<String, String> additionalHeaders);

    void onShowSplash();

    void onHideSplash();

    void onShowNoInternet();

    void onHideNoInternet();

    void onRequestPermissions(String[] permissionList);

    void onUrlIsNotValid(String url);

    void onLoadingProgress(int progress);

    void onStartLoading();

    void onStopLoading();
}
