/*
 * Drives the web dialog's load flow through the WebView callbacks. The constructor checks location
 * permissions, shows the splash, enables cookies, builds the extra header, hands both clients to
 * the view, and then signs in on a background task. The start URL is loaded whether or not sign-in
 * succeeds, with the returned cookies installed first on success. The WebViewClient reports page
 * start, finish and errors back into shared flags. The splash runnable polls those flags and hides
 * the splash once a page has finished without error. Every link goes through actionLoad, so each
 * navigation gets the validity check, the connectivity check and the extra header.
 */
package com.DradeNor.webview.core;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import api.HttpClientFactory;

import apinew.rest.EncryptionUtils;

import com.DradeNor.utils.PermissionUtils;
import com.DradeNor.webview.cookies.WebCookieManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;

public class WebPresenterImpl implements WebPresenter {

    /**
     * Tagged with the interface name WebPresenter rather than this class.
     */
    public static final String TAG = WebPresenter.class.getSimpleName();

    /**
     * Polling interval in milliseconds while waiting for the page; DURATION_SPLASH is the delay
     * before the first check.
     */
    public static final int DURATION_WAIT_PAGE_LOADING = 100;
    public static final int DURATION_SPLASH = 500;

    public static final String USER_AGENT_ANDROID = "Android";

    public static final String HEADER_X_DEVICE_PLATFORM = "X-Device-Platform";

    /**
     * Sent with every load through actionLoad; it holds the single header X-Device-Platform:
     * Android.
     */
    public Map<String, String> mAdditionalHeaders;

    public final Context mContext;
    public final WebView mView;
    public AsyncTask<String, Void, Boolean> mGetCookieAsyncTask;

    public String mLastUrl;
    public Handler mUIHandler;

    /**
     * Set when a page finishes without error; the splash runnable waits for it.
     */
    public boolean mCanHideSplash;
    /**
     * Set by failures and cleared by each actionLoad call.
     */
    public boolean mReceivedError;
    /**
     * Once true, onStart stops rescheduling the splash check.
     */
    public boolean mSplashHidden;
    /**
     * The last URL retried after a failure, which limits retries to one per URL.
     */
    public String mErrorUrl;
    /**
     * Used only to decide which origin may get geolocation.
     */
    public String mStartUrl;

    public final Runnable mWaitSplashRunnable = new Runnable() {
        @Override
        public void run() {

            // hide splash only when page is loaded
            if (mCanHideSplash && !mReceivedError) {
                mSplashHidden = true;
                mView.onHideSplash();
            } else {
                mUIHandler.postDelayed(this, DURATION_WAIT_PAGE_LOADING);
            }
        }
    };

    public final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            LogUtils.LOGD(TAG, "onLoadResource " + url);
            // A script is injected on every resource load, so the first element with that class
            // stays hidden as the page builds.
            hideUselessResources(view);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            // An errored load neither ends the progress display nor frees the splash.
            if (!mReceivedError) {
                mView.onStopLoading();
                mCanHideSplash = true;

                WebCookieManager.startSync();

                // The extra forced sync runs only on API 21 and higher.
                if (Build.VERSION.SDK_INT >= 21) {
                    WebCookieManager.forceSync();
                }
            }
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            mView.onStartLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            actionOnError();
            Log.d(TAG, "onReceivedError: " + description);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures trigger the retry; failed subresources are only logged.
            if (request.isForMainFrame()) {
                actionOnError();
            }
            Log.d(TAG, "onReceivedError: " + error);
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.d(TAG, "onReceivedHttpError");
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        @RequiresApi(21)
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
            // Returning true means the WebView never navigates on its own. Valid URLs are reloaded
            // through actionLoad with headers, and invalid ones are dropped without closing the
            // dialog.
            String url = request.getUrl().toString();
            if (URLUtil.isValidUrl(url)) {
                actionLoad(url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            if (URLUtil.isValidUrl(url)) {
                actionLoad(url);
            }
            return true;
        }
    };

    /**
     * The order matters: the splash sets up mUIHandler, which onStart and onStop use. The clients
     * must be installed before any load. The sign-in comes last because its result triggers the
     * first actionLoad.
     */
    public WebPresenterImpl(@NonNull Context context, WebView view, android.webkit.WebView mWebView, String url) {
        mContext = context;
        mView = view;
        mStartUrl = url;

        checkForRequestedPermissions();

        displaySplash();

        initCookieManager(mWebView);

        initAdditionalHeaders();

        initView();

        logInAndLoadUrl(url);
    }

    /**
     * For example, if A fails, mErrorUrl becomes A and A is loaded again. If A fails again it
     * matches mErrorUrl, so there is no further retry, the error flag stays set and the splash
     * keeps waiting.
     */
    private void actionOnError() {
        mReceivedError = true;
        if (!mLastUrl.equals(mErrorUrl)) {
            mErrorUrl = mLastUrl;
            actionLoad(mLastUrl);
        }
    }

    private void checkForRequestedPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // A non-null result is taken to mean at least one permission is missing; Android
            // before M grants them at install.
            if (PermissionUtils.checkForRequestedPermissions(mContext, getPermissionList()) != null) {
                Log.d(TAG, "requesting LOCATION permission");
                mView.onRequestPermissions(getPermissionList());
            } else {
                Log.d(TAG, "LOCATION permission is granted");
            }
        }
    }

    @NonNull
    private String[] getPermissionList() {
        final String[] permissionList = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        return permissionList;
    }

    private void displaySplash() {

        mCanHideSplash = false;

        // The Handler binds to the looper of the thread building the presenter, and the splash
        // runnable runs there.
        if (mUIHandler == null) {
            mUIHandler = new Handler();
        }

        mView.onShowSplash();

        // The first check comes 500 ms after the splash is shown.
        mUIHandler.postDelayed(mWaitSplashRunnable, DURATION_SPLASH);
    }

    private void hideUselessResources(android.webkit.WebView view) {
        view.loadUrl("javascript:(function() { document.getElementsByClassName('right-side')[0].style.display='none'; })()");
    }

    private void initAdditionalHeaders() {
        mAdditionalHeaders = new HashMap<>();
        mAdditionalHeaders.put(HEADER_X_DEVICE_PLATFORM, USER_AGENT_ANDROID);
    }

    private void initCookieManager(android.webkit.WebView mWebView) {
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies for this WebView can be enabled only on API 21 and higher.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

    }

    private void initView() {
        final WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Log.d(TAG, "onGeolocationPermissionsShowPrompt: origin = " + origin);
                String startHost = Uri.parse(mStartUrl).getHost();
                boolean allow = startHost != null && startHost.equalsIgnoreCase(Uri.parse(origin).getHost());
                callback.invoke(origin, allow, false);
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                mView.onLoadingProgress(newProgress);
            }
        };

        mView.onInitWebView(webChromeClient, mWebViewClient);
    }

    @Override
    public void actionLoad(String url) {

        Log.d(TAG, "Loading: " + url);

        // An invalid URL makes the view dismiss itself; mLastUrl and the error flag stay as they
        // were.
        if (!URLUtil.isValidUrl(url)) {
            LogUtils.LOGD(TAG, "loadStartPage: URL IS NOT VALID: " + url);
            mView.onUrlIsNotValid(url);
            return;
        }

        mLastUrl = url;
        // Clearing the flag lets a successful finish of this load free the splash.
        mReceivedError = false;

        // When offline, mLastUrl is still updated but nothing loads, and the view shows its
        // no-internet dialog instead.
        if (isConnectedToInternet()) {
            mView.onLoad(mLastUrl, mAdditionalHeaders);
        }
    }

    @Override
    public void onStart() {
        // enable cookies syncing which were stopped in onStop() method
        WebCookieManager.startSync();
        // removeCallbacks first so that repeated resumes never queue two copies of the check.
        if (!mSplashHidden) {
            mUIHandler.removeCallbacks(mWaitSplashRunnable);
            mUIHandler.postDelayed(mWaitSplashRunnable, DURATION_SPLASH);
        }
    }

    @Override
    public void onStop() {
        WebCookieManager.stopSync();
        // Removing the runnable pauses the splash wait until onStart posts it again.
        mUIHandler.removeCallbacks(mWaitSplashRunnable);
    }

    private boolean isConnectedToInternet() {

        // Each check either shows or hides the no-internet dialog, so a later successful load
        // clears an earlier warning.
        boolean isConnected = ConnectionDetector.isConnectedToInternet();
        if (!isConnected) {
            Log.d(TAG, "No internet connection");
            mView.onShowNoInternet();
            return false;
        }
        mView.onHideNoInternet();
        return true;
    }

    private void logInAndLoadUrl(final String url) {
        LogUtils.LOGD(TAG, "logInAndLoadUrl " + url);
        mGetCookieAsyncTask = new GetCookieAsyncTask(new OnSignInResultListener() {
            @Override
            public void onSuccess(String originUrl, List<String> cookieList) {
                // set cookies first (if we have any)
                WebCookieManager.clearCookies();
                // Cookies are cleared only on success, then each returned cookie is set for the
                // host of the login base URL.
                if (cookieList != null && cookieList.size() > 0) {
                    for (int i = 0; i < cookieList.size(); i++) {
                        WebCookieManager.setCookie(originUrl, cookieList.get(i));
                    }
                }

                actionLoad(url);
            }

            @Override
            public void onFail() {
                actionLoad(url);
            }
        });
        // The base mobile URL chooses the login endpoint, and its host becomes the key for the
        // cookies.
        mGetCookieAsyncTask.execute(CommonUrls.BASE_MOBILE_URL);
    }

    public interface OnSignInResultListener {
        void onSuccess(String url, List<String> cookieList);

        void onFail();
    }

    public static class GetCookieAsyncTask extends AsyncTask<String, Void, Boolean> {

        public final OnSignInResultListener mOnSignInResultListener;

        /**
         * Filled during doInBackground and handed over whole in onPostExecute.
         */
        public List<String> mCookieList = new ArrayList<>();
        public String mUrl;

        public GetCookieAsyncTask(@NonNull OnSignInResultListener onSignInResultListener) {
            mOnSignInResultListener = onSignInResultListener;
        }

        @Override
        public Boolean doInBackground(String... strings) {

            String reqUrl;
            String responseUrl = null;
            LogUtils.LOGD(TAG, "SendSignInTask  doInBackground");

            mUrl = strings[0];
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {

                String userName = UserInfo.getInstance().getEmail();
                String passwd = UserInfo.getInstance().getPasswd();

                // A base URL containing "mobile" uses one login endpoint, and any other base URL
                // uses the other.
                if (mUrl.contains("mobile")) {
                    reqUrl = CommonUrls.remote_login;
                } else {
                    reqUrl = CommonUrls.remote_login_fly;
                }

                String key = EncryptionUtils.generateRandomIV();
                String encriptedPasswd = EncryptionUtils.encrypt(passwd, EncryptionUtils.hexStringToByteArray(key));

                String properBody = CommonUrls.BASE_HTTPS.equals("https://") ? "login=" + URLEncoder.encode(userName) + "&password=" + URLEncoder.encode(passwd)
                        : "login=" + URLEncoder.encode(userName) + "&password=" + URLEncoder.encode(encriptedPasswd);

                HttpPost httpPost = HttpClientFactory.makeHttpClient(
                        reqUrl
                        , false);
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                httpPost.setEntity(new StringEntity(properBody));

                if (!CommonUrls.BASE_HTTPS.equals("https://")) {
                    httpPost.addHeader("X-ETag", key);
                }

                // After execute, the local context holds the last request and target host,
                // including after redirects.
                HttpContext localContext = new BasicHttpContext();

                HttpResponse response = httpClient.execute(httpPost, localContext);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                        || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {

                    List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                    if (!cookies.isEmpty()) {
                        for (Cookie cookie : cookies) {
                            // For example, a cookie named sid with value x on domain host.example
                            // becomes "sid=x; domain=host.example; ".
                            mCookieList.add(cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain() + "; ");
                        }
                    }

                    HttpUriRequest currentReq = (HttpUriRequest) localContext.getAttribute(ExecutionContext.HTTP_REQUEST);
                    HttpHost currentHost = (HttpHost) localContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

                    // The full final URL is kept to judge the result, but only the host and path
                    // are written to the log.
                    responseUrl = currentHost.toURI() + currentReq.getURI();
                    // only host and path are logged
                    LogUtils.LOGD(TAG, currentHost.toURI() + currentReq.getURI().getPath());
                }
            } catch (Exception ex) {
                // Any exception leaves responseUrl null, so the task reports failure.
                ex.printStackTrace();
            } finally {
                // The connection manager is shut down on every path, including after an exception.
                httpClient.getConnectionManager().shutdown();
            }

            return responseUrl != null && (responseUrl.indexOf("/dashboard") > 0 || responseUrl.indexOf("/route") > 0);
        }

        @Override
        public void onPostExecute(Boolean result) {
            LogUtils.LOGD(TAG, "SendSignInTask  onPostExecute");
            // Runs on the main thread; it passes only the host of mUrl, not the whole URL, as the
            // cookie key.
            if (result) {
                mOnSignInResultListener.onSuccess(Uri.parse(mUrl).getHost(), mCookieList);
            } else {
                mOnSignInResultListener.onFail();
            }
        }
    }
}
