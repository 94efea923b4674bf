/*
 * Shows a full-screen dialog that hosts an Android WebView and acts as the display side for
 * WebPresenterImpl. The presenter is created in onCreateView, and from then on it drives loading,
 * the splash, progress and connectivity through the WebView callbacks implemented here. The
 * fragment owns the widgets and the presenter owns the load state. The presenter's start and stop
 * are tied to onResume and onPause. Back presses walk the page history instead of closing the
 * dialog. Within this class the dialog is dismissed by the close button or by an invalid URL, and
 * a registered close listener is told on every dismissal.
 */
package com.DradeNor.webview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.webview.core.WebPresenterImpl;
import com.DradeNor.webview.core.WebView;

import java.util.Map;

import utils.LogUtils;

public class WebViewDialogFragment extends DialogFragment implements WebView {

    public static final String TAG = WebViewDialogFragment.class.getSimpleName();
    /**
     * Request code for the location permission request; onRequestPermissionsResult acts only on
     * this code.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 101;

    /**
     * Argument key under which the URL is stored; it has the same text as TAG, the simple class
     * name.
     */
    public static final String KEY_BUNDLE_STRING = WebViewDialogFragment.class.getSimpleName();

    public WebPresenterImpl mPresenter;

    public String mUrl;

    public android.webkit.WebView mWebView;

    public ProgressBar mContentLoadingProgress;
    public View mSplashProgress;
    public View mCloseButton;

    /**
     * Invoked from onDismiss, so it fires on every dismissal path, not only the close button; it
     * may be null.
     */
    public OnCloseListener mOnCloseListener;

    public interface OnCloseListener {
        void onCloseClick();
    }

    public static WebViewDialogFragment createInstance(@NonNull String url) {
        return createInstance(url, null);
    }

    /**
     * The URL goes into the arguments bundle, so it survives fragment recreation. The listener is
     * a plain field, so it does not survive and is null in a fragment the system recreates.
     */
    public static WebViewDialogFragment createInstance(@NonNull String url, @NonNull OnCloseListener onCloseListener) {

        WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUNDLE_STRING, url);

        webViewDialogFragment.setArguments(bundle);

        webViewDialogFragment.setOnCloseListener(onCloseListener);

        return webViewDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by createInstance; the presenter later receives this URL as
        // its start URL.
        mUrl = getArguments().getString(KEY_BUNDLE_STRING);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WebViewDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Acts only on the release of a back press that was not cancelled, so one press
                // goes back one page. Returning false hands the key to the dialog, which does not
                // close on back because onCreateView makes it non-cancelable.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }

                return false;
            }
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.frg_webview, null, false);

        mWebView = rootView.findViewById(R.id.fragment_web_view);
        mWebView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color4_dark_grey));
        mWebView.getSettings().setUseWideViewPort(true);

        mContentLoadingProgress = rootView.findViewById(R.id.fragment_web_progress);
        mSplashProgress = rootView.findViewById(R.id.frg_webview_splash_progress);

        mCloseButton = rootView.findViewById(R.id.frg_webview_close);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Building the presenter starts the whole sequence (permission check, splash, login and
        // load), and it calls back into this view at once, so all views above must already be
        // found.
        mPresenter = new WebPresenterImpl(getContext().getApplicationContext(), this, mWebView, mUrl);

        // Back presses and touches outside do nothing, so the close button is the user's way out.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mOnCloseListener != null) {
            mOnCloseListener.onCloseClick();
        }
        super.onDismiss(dialog);
    }

    private void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }

    @Override
    public void onHideNoInternet() {
        LogUtils.LOGD(TAG, "onHideNoInternet");
        DialogManager.hideNoInternetConnectionDialog(getFragmentManager());
    }

    @Override
    public void onHideSplash() {
        LogUtils.LOGD(TAG, "onHideSplash");
        // Swaps the splash for the page and restarts the bar at 0; the bar hides again when
        // progress reaches 100 or loading stops.
        mSplashProgress.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);

        showProgress(0);
        mContentLoadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInitWebView(WebChromeClient webChromeClient, WebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);

        // The presenter's chrome client handles geolocation prompts by allowing only the start
        // URL's host.
        webChromeClient.onGeolocationPermissionsHidePrompt();

        final WebSettings webSettings = mWebView.getSettings();

        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Remote debugging of page contents needs API 19 or higher and is switched on only when
        // the app's debuggable flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void onLoad(String url, Map<String, String> additionalHeaders) {
        LogUtils.LOGD(TAG, "onLoad: " + url);
        mWebView.loadUrl(url, additionalHeaders);
    }

    @Override
    public void onLoadingProgress(int progress) {
        LogUtils.LOGD(TAG, "onLoadingProgress: " + progress);
        showProgress(progress);
    }

    @Override
    public void onPause() {
        // Pausing stops cookie sync and the pending splash check; onResume restarts both.
        mPresenter.onStop();
        super.onPause();
    }

    @Override
    public void onRequestPermissions(String[] permissionList) {
        LogUtils.LOGD(TAG, "onRequestPermissions");
        // The answer arrives in onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
        requestPermissions(permissionList, REQUEST_LOCATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                // Starts true and turns false at the first denied entry; an empty grantResults
                // array leaves it true.
                boolean permissionGranted = true;

                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }
                }

                // When all permissions are granted, the start URL is loaded again through the
                // presenter so the page can use location; a denial is only logged.
                if (permissionGranted) {
                    // permission granted
                    mPresenter.actionLoad(mUrl);
                    LogUtils.LOGD(TAG, "All requested permissions are granted");
                } else {
                    // permission denied
                    LogUtils.LOGD(TAG, "Not all requested permissions are granted!");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter starts after super.onResume, which is always after onCreateView has built
        // it.
        mPresenter.onStart();
    }

    @Override
    public void onShowNoInternet() {
        LogUtils.LOGD(TAG, "onShowNoInternet");
        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
    }

    @Override
    public void onShowSplash() {
        LogUtils.LOGD(TAG, "onShowSplash");
        mSplashProgress.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mContentLoadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onStartLoading() {
        LogUtils.LOGD(TAG, "onStartLoading");
        showProgress(0);
    }

    @Override
    public void onStopLoading() {
        LogUtils.LOGD(TAG, "onStopLoading");
        hideProgress();
    }

    @Override
    public void onUrlIsNotValid(String url) {
        LogUtils.LOGD(TAG, "onUrlIsNotValid");
        // Closing here also runs onDismiss, so the close listener is notified.
        dismiss();
    }

    private void hideProgress() {
        mContentLoadingProgress.setVisibility(View.GONE);
    }

    /**
     * Sets the bar and hides it once the page is complete; for example 40 shows 40 percent, and
     * 100 hides the bar.
     */
    private void showProgress(int progress) {
        mContentLoadingProgress.setProgress(progress);

        if (progress == 100) {
            hideProgress();
        }
    }
}
