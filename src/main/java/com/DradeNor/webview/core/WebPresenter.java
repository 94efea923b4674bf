/*
 * Actions a screen drives on its presenter: loading a URL, and starting or stopping with the
 * screen's lifecycle.
 */
package com.DradeNor.webview.core;

public interface WebPresenter{
    void actionLoad(String url);

    void onStart();

    void onStop();
}
