/*
 * Shows a web page inside a dialog after first signing the user in through a separate HTTP login,
 * then opens downloaded files in a PDF viewer. After onCreateView checks connectivity,
 * SendSignInTask posts the stored credentials with OkHttp and collects the cookies the server sets
 * into cookieList. WebViewTask then clears the WebView cookie store, copies those cookies onto the
 * target hosts, wires the WebView clients and loads browse_url. Dismissal sets mIsStopped and
 * cancels any task still pending, and on tablets the dialog window is resized each time a page
 * finishes.
 */
package com.DradeNor.webview;

import lorrevio.App;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import apinew.rest.EncryptionUtils;

import com.DradeNor.R;
import com.DradeNor.activity.briefing.upload.workers.UploadDocumentTask;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.utils.ScreenUtils;
import com.DradeNor.webview.utils.MailtoLinkHandler;
import com.DradeNor.webview.utils.UrlHandler;
import com.radaee.reader.FileInfo;
import com.radaee.reader.PDFViewActRR;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.Constants;
import utils.UserInfo;

import static utils.LogUtils.LOGD;
import static utils.LogUtils.LOGI;

/**
 * Implements OnStopped so FileDownload, which receives this fragment, can read mIsStopped through
 * isStopped.
 */
public class PageViewDialogFragment extends DialogFragment implements UploadDocumentTask.Companion.OnStopped {

    /**
     * Width in dp for non-shop pages on tablets; updateScreenSize multiplies it by the display
     * density, so a density of 2.0 gives 720 px.
     */
    public static final int TABLET_WIDTH = 360;
    public static final String TAG = PageViewDialogFragment.class.getSimpleName();
    public static final String KEY_BOOLEAN_IS_SHOP = "KEY_BOOLEAN_IS_SHOP";

    /**
     * Cleared in onPageStarted and set in onPageFinished when redirect is false; the splash is
     * replaced by the page only while this is true.
     */
    private AtomicBoolean mLoadingFinished = new AtomicBoolean();

    public static final String KEY_STRING_BROWSE_URL = "browse_url";

    /**
     * Read in onPageFinished: while true, that finish is not treated as final and the flag is
     * reset to false.
     */
    private AtomicBoolean redirect = new AtomicBoolean();

    /**
     * Default used when the arguments hold no URL; compared case-insensitively, it stops sign-in
     * from starting, so nothing loads and the splash stays up.
     */
    public static final String BROWSE_URL_NO_DATA = "nodata";
    /**
     * Null until onCreateView copies it from the arguments; SendSignInTask reads it on a worker
     * thread and WebViewTask on the main thread.
     */
    private String browse_url = null;
    private OnCloseListener mCloseListener;
    private ProgressBar mContentLoadingProgress;
    /**
     * Set by onDismiss and cleared at each download start; a download result opens the viewer only
     * while this is false.
     */
    private boolean mIsStopped;
    UrlHandler mEmailHandler;

    View mSplashProgress;
    private WebView mWebView;
    /**
     * Each entry has the form "name=value; domain=d; ". SendSignInTask fills the list on a worker
     * thread, and WebViewTask reads it only after that task's onPostExecute, so the two never
     * overlap.
     */
    private final List<String> cookieList = new ArrayList<>();
    private SendSignInTask mSendSignInTask;
    private WebViewTask mWebViewTask;
    /**
     * Current shop mode used for sizing; mIsShopInitialValue holds the value from the arguments so
     * it can be restored when a page leaves the shop URL.
     */
    private boolean mIsShop;
    private boolean mIsShopInitialValue;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param browse_url A url that will be displayed
     *
     * @return A new instance of fragment PageViewDialogFragment.
     */
    public static PageViewDialogFragment newInstance(String browse_url, boolean isShop) {
        // Both values go into the arguments bundle, which onCreate (shop flag) and onCreateView
        // (URL) read, so they survive recreation; onCreate requires non-null arguments.
        PageViewDialogFragment fragment = new PageViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_STRING_BROWSE_URL, browse_url);
        args.putBoolean(KEY_BOOLEAN_IS_SHOP, isShop);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreateView overwrites this with the argument value, so a call made before the view exists
     * does not last.
     */
    public void setBrowseUrl(String browse_url) {
        this.browse_url = browse_url;
    }

    /**
     * Runs on every dismissal: it notifies the listener and then interrupts unfinished tasks. A
     * cancelled WebViewTask skips onPostExecute, so the page never loads.
     */
    private void actionCancel() {
        if (mCloseListener != null) {
            mCloseListener.onCloseClick();
        }

        if (mWebViewTask != null && mWebViewTask.getStatus() != AsyncTask.Status.FINISHED) {
            mWebViewTask.cancel(true);
        }

        if (mSendSignInTask != null && mSendSignInTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSendSignInTask.cancel(true);
        }
    }

    /**
     * Injected through a javascript: URL on every resource load. If the page has no such element,
     * the script fails inside the page, not in Java.
     */
    private void hideHomeButton(WebView webView) {
        // hides the first element with class 'right-side'
        String hideHomeButtonScript = "javascript:(function() { document.getElementsByClassName('right-side')[0].style.display='none'; })()";
        webView.loadUrl(hideHomeButtonScript);
    }

    /**
     * Treats fileName as relative to the cache directory; for example "/cache" and "doc.pdf" give
     * "/cache/doc.pdf". The viewer receives that path plus a one-element FileInfo list.
     */
    private void openPdfActivity(String fileName, String cacheDirPath) {
        ArrayList<FileInfo> files = new ArrayList<>();
        String fileFullPath = cacheDirPath + "/" + fileName;
        File file = new File(fileFullPath);
        if (file.exists()) {
            FileInfo fileInfo = new FileInfo(fileFullPath, false);
            files.add(fileInfo);
            Intent intent = new Intent(getContext(), PDFViewActRR.class);
            intent.putExtra("PDF_FILE_PATH", fileFullPath);
            intent.putExtra("PDF_FILE_INFO_LIST", files);
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * At 100 the bar is reset to 0, so a finished load leaves the bar empty.
     */
    private void showProgress(int progress) {
        mContentLoadingProgress.setProgress(progress);
        if(progress == 100) {
            hideProgress();
        }
    }

    private void hideProgress() {
        mContentLoadingProgress.setProgress(0);
    }

    /**
     * Acts only when isUpdate is true and the device is a tablet. Shop pages get 0.8 of the
     * shorter display side: a 1600x2560 portrait display gives 1280 px. Other pages get
     * TABLET_WIDTH dp.
     */
    private void updateScreenSize(boolean isUpdate) {
        if (getActivity() == null) {
            return;
        }
        if (!isUpdate) {
            return;
        }
        if (!ScreenUtils.isTablet(getContext())) {
            //we are on phone
            return;
        }

        if(getActivity().getWindowManager() != null && getActivity().getWindowManager().getDefaultDisplay() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // On tablets this turns off default cancelling. The key listener still closes the
            // dialog on back because it calls dismiss itself.
            setCancelable(false);
            if (getDialog() != null && getDialog().getWindow() != null) {
                if (mIsShop) {
                    int width;
                    if (metrics.heightPixels > metrics.widthPixels) {
                        // portrait
                        width = metrics.widthPixels;
                    } else {
                        // landscape
                        width = metrics.heightPixels;
                    }
                    //we are on tablet - setting size of dialog 0.8 ratio from display metrics
                    getDialog().getWindow().setLayout((int) (0.8f * width), WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    getDialog().getWindow().setLayout((int) (TABLET_WIDTH * metrics.density), WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    /**
     * Polled through the OnStopped interface; true once the dialog has been dismissed and before
     * the next download starts.
     */
    @Override
    public boolean isStopped() {
        return mIsStopped;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so instances need to come from newInstance.
        mIsShopInitialValue = getArguments().getBoolean(KEY_BOOLEAN_IS_SHOP, false);
        mIsShop = mIsShopInitialValue;
        // dialog without a title
        setStyle(STYLE_NO_TITLE, R.style.WebViewDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which is why this happens
        // while the dialog is still being built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only a completed, uncancelled back release is handled. It steps back through
                // WebView history first and dismisses once no history is left. Returning false
                // after dismiss lets default handling continue. mWebView is assigned in
                // onCreateView, before any key can arrive.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    // Is a web page opened
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();

                        return true;
                    } else {// else close page view (web)
                        dialog.dismiss();
                    }
                }

                return false;
            }
        });
        setCancelable(true);
        // Created here because shouldOverrideUrlLoading delegates every navigation to this
        // handler.
        mEmailHandler = new MailtoLinkHandler(getContext());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // We inflate the content
        LayoutInflater localInflater = LayoutInflater.from(getContext());
        // Inflated without a parent because a DialogFragment places the view in its own dialog
        // window.
        View v = localInflater.inflate(R.layout.frg_webview, null, false);
        mWebView = v.findViewById(R.id.fragment_web_view);
        mWebView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color4_dark_grey));
        mContentLoadingProgress = v.findViewById(R.id.fragment_web_progress);
        mContentLoadingProgress.setVisibility(View.INVISIBLE);
        mSplashProgress = v.findViewById(R.id.frg_webview_splash_progress);
        final View btnCloseDialog = v.findViewById(R.id.frg_webview_close);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Creating the sync manager here allows CookieSyncManager.getInstance() to be called later
        // in WebViewTask.
        CookieSyncManager.createInstance(App.getAppContext());
        // A missing argument becomes BROWSE_URL_NO_DATA, which the connection callback below
        // treats as "do nothing".
        setBrowseUrl(getArguments().getString(KEY_STRING_BROWSE_URL, BROWSE_URL_NO_DATA));

        ConnectionDetector.checkInternetConnection(new ConnectionDetector.OnConnectedListener() {
            @Override
            public void onConnected() {
                // Sign-in is the only way WebViewTask gets started, so with the placeholder URL
                // the page never loads.
                if (!browse_url.equalsIgnoreCase(BROWSE_URL_NO_DATA)) {
                    mSendSignInTask = new SendSignInTask();
                    mSendSignInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            public void onDisconnected() {
                // The no-connection dialog is shown only while the activity is alive, but the
                // fragment is dismissed in every case.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
                }
                dismiss();
            }
        });

        updateScreenSize(ScreenUtils.isTablet(getContext()));
        // Keeps this instance, with its tasks, cookies and listener, across configuration changes.
        setRetainInstance(true);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Setting this before actionCancel makes a download that is still running skip opening the
        // viewer.
        mIsStopped = true;
        actionCancel();
    }

    /**
     * Each download runs on its own AsyncTask using the default serial executor, and reuses the
     * stored credentials rather than WebView cookies.
     */
    class DownLoadFileListener implements DownloadListener {

        @Override
        public void onDownloadStart(final String url, final String userAgent,
                                    final String contentDisposition, final String mimetype,
                                    long contentLength) {
            if (url != null) {
                LOGD(TAG, "onDownloadStart: " + url);
                // Cleared so that a download started after an earlier dismissal is not treated as
                // stopped.
                mIsStopped = false;

                // The progress dialog is shown only when the lifecycle is at least resumed, while
                // onPostExecute hides it in every case.
                if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    DialogManager.showProgressDialogWithTitle(
                            getLifecycle().getCurrentState(),
                            getFragmentManager(),
                            getString(R.string.lbl_upload_doc_progress_subtitle_please_wait));
                }

                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(final Void... params) {
                        // Derives a name from the URL, content disposition and MIME type; for
                        // example a URL ending in "/report.pdf" with type application/pdf gives
                        // "report.pdf".
                        String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        FileDownload fd = new FileDownload(PageViewDialogFragment.this,
                                UserInfo.getInstance().getEmail(), UserInfo.getInstance().getPasswd(),
                                url, filename);
                        return fd.run();
                    }

                    @Override
                    protected void onPostExecute(@Nullable final String filePath) {
                        super.onPostExecute(filePath);
                        DialogManager.hideProgressDialogWithTitle(getFragmentManager());

                        // The viewer opens only if the dialog was not dismissed meanwhile, the
                        // result is non-empty, a cache directory exists and the fragment is
                        // resumed.
                        if (!mIsStopped && !TextUtils.isEmpty(filePath) &&
                                getContext() != null && getContext().getCacheDir() != null &&
                                getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            openPdfActivity(filePath, getContext().getCacheDir().getPath());
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Result is one of three strings: "true" when the login lands on an expected page, "false"
     * when it does not, and "error" on any exception.
     */
    class SendSignInTask extends AsyncTask<String, Void, String> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            LOGD(TAG, "SendSignInTask  doInBackground");
            // Cleared at the start of each run so that cookies from an earlier sign-in are not
            // reused.
            cookieList.clear();
            try {
                final String username = UserInfo.getInstance().getEmail();
                final String password = UserInfo.getInstance().getPasswd();

                // A plain substring test: both "mobile." and "mobiledev." hosts contain "mobile"
                // and use remote_login.
                final String remote_login_url = (browse_url.contains("mobile"))
                        ? CommonUrls.remote_login
                        : CommonUrls.remote_login_fly;
                // A fresh cookie manager accepting everything means only cookies from this login,
                // including those set during followed redirects, are collected.
                final CookieManager cookieManager = new CookieManager();
                cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(cookieManager));
                clientBuilder.followRedirects(true);
                clientBuilder.followSslRedirects(true);
                clientBuilder.readTimeout(2, TimeUnit.MINUTES);
                clientBuilder.connectTimeout(2, TimeUnit.MINUTES);

                OkHttpClient client = clientBuilder.build();

                Request.Builder requestBuilder = new Request.Builder()
                        .url(remote_login_url)
                        .addHeader("cache-control", "no-cache")
                        .addHeader("User-Agent", Constants.HTTP_HEADER_USER_AGENT)
                        .addHeader("content-type", "application/x-www-form-urlencoded");
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                RequestBody body;
                if (CommonUrls.BASE_HTTPS.equals("https://")) {
                    // HTTPS
                    body = RequestBody.create(mediaType,
                            "login=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password));
                } else {
                    // HTTP
                    String iv = EncryptionUtils.generateRandomIV();
                    String encryptedPassword = EncryptionUtils.encrypt(URLEncoder.encode(password), EncryptionUtils.hexStringToByteArray(iv));
                    body = RequestBody.create(mediaType, "login=" + URLEncoder.encode(username) + "&password=" + encryptedPassword);
                    requestBuilder.addHeader("X-ETag", iv);
                }

                Request request = requestBuilder.post(body).build();

                // try-with-resources closes the response on every return path. A 402 status is
                // accepted like a success.
                try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful() || response.code() == 402) {
                    List<HttpCookie> cookieList = cookieManager.getCookieStore().getCookies();
                    if (!cookieList.isEmpty())
                    {
                        for (HttpCookie item:cookieList)
                        {
                            String domain  = getDomain(item);
                            // For example name "sid", value "abc" and domain "x" give "sid=abc;
                            // domain=x; ".
                            String cookieValue = item.getName()+"="+item.getValue()+"; domain="+domain+"; ";
                            PageViewDialogFragment.this.cookieList.add(cookieValue);
                        }
                    }
                    LOGD(TAG, response.message());
                    // The URL after redirects decides the result: ending on a path containing
                    // "/dashboard" or "/route" counts as signed in.
                    String endUrl = response.request().url().toString();
                    if (endUrl.contains("/dashboard") || endUrl.contains("/route"))
                    {
                        return "true";
                    }
                    else{

                        return "false";
                    }

                }
                }

            } catch (Exception e) {
                // Any failure, whether network, encryption or parsing, is reported as "error",
                // which closes the dialog.
                e.printStackTrace();
                return "error";
            }
            // Reached when the status is neither successful nor 402.
            return "false";
        }

        @Override
        protected void onPostExecute(final String result) {
            LOGD(TAG, "SendSignInTask  onPostExecute");

            // "false" means a rejected status or an unexpected end URL: the WebView is never
            // configured and the splash stays up. "error" means the request failed, so the user
            // is told and the dialog closes.
            if (result.equalsIgnoreCase("true")) {
                mWebViewTask = new WebViewTask();
                mWebViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (result.equalsIgnoreCase("error")) {
                Toast.makeText(getContext(), getString(R.string.dlg_no_internet_access_message), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }
    };

    /**
     * Trims the cookie domain so it starts at MAIN_DOMAIN; if MAIN_DOMAIN were "site.org",
     * ".login.site.org" would become "site.org". Other domains are returned unchanged.
     */
    private String getDomain(@NonNull final HttpCookie httpCookie) {
        String domain  = httpCookie.getDomain();
        if (domain.contains(CommonUrls.MAIN_DOMAIN)) {
            domain = domain.substring(domain.indexOf(CommonUrls.MAIN_DOMAIN));
        }
        return domain;
    }

    /**
     * Runs its setup on the main thread in onPreExecute and onPostExecute; the background step
     * does no network work.
     */
    class WebViewTask extends AsyncTask<Void, Void, Boolean> {

        private android.webkit.CookieManager cookieManager;

        @Override
        protected void onPreExecute() {
            LOGD(TAG, "WebViewTask onPreExecute");

            try {
                CookieSyncManager.createInstance(getActivity());
                cookieManager = android.webkit.CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Clears every existing WebView cookie so that only this sign-in's cookies apply.
                // If the cookie manager throws, the task is cancelled and onPostExecute returns at
                // once.
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
            } catch (IllegalArgumentException e) {
                cancel(true);
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(final Void... params) {

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean login) {
            LOGD(TAG, "WebViewTask onPostExecute");

            // Covers both a failed cookie reset and cancellation by actionCancel on dismissal.
            if (isCancelled()) {
                return;
            }

            LOGD(TAG, "browse_url: " + browse_url);

            if (browse_url.matches(".*mobile\\..*")) {
                LOGI(TAG, "url is for mobile " + browse_url);

                for (final String cookie : cookieList) {
                    cookieManager.setCookie("mobile.flightportal.example", cookie);
                }
            } else if(browse_url.matches(".*mobiledev\\..*")) {
                LOGI(TAG, "url is for mobiledev " + browse_url);

                for (final String cookie : cookieList) {
                    cookieManager.setCookie("mobiledev.flightportal.example", cookie);
                }
            } else {
                LOGI(TAG, "url is for tab " + browse_url);

                for (final String cookie : cookieList) {
                    cookieManager.setCookie(CommonUrls.url_fly, cookie);
                }
            }

            // Every cookie is also set on a second host, chosen by use_live_server.
            for (final String cookie : cookieList) {
                String fuel_url;

                if (CommonUrls.use_live_server) {
                    fuel_url = "fuel.flightportal.example";
                } else {
                    fuel_url = "fuelstaging.flightportal.example";
                }

                cookieManager.setCookie(fuel_url, cookie);
            }

            // Flushes the cookies before loadUrl so the first request carries them.
            CookieSyncManager.getInstance().sync();

            WebSettings webSettings = mWebView.getSettings();
            // JavaScript must be enabled for hideHomeButton's injected script to run.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            mWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    LOGD(TAG, "onProgressChanged " + newProgress);
                    showProgress(newProgress);
                }
            });

            mWebView.setDownloadListener(new DownLoadFileListener());
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    LOGD(TAG, "onLoadResource " + url);
                    if (isCancelled()) {
                        return;
                    }

                    // Runs for every loaded resource, so the element is hidden again as content
                    // keeps arriving.
                    hideHomeButton(view);
                }

                @Override
                public void onPageFinished(final WebView view, final String url) {
                    super.onPageFinished(mWebView, url);
                    LOGD(TAG, "onPageFinished " + url);
                    if (isCancelled()) {
                        return;
                    }

                    // A finish while redirect is false marks loading done and reveals the page
                    // once. Otherwise the redirect flag is consumed and the splash remains.
                    if (!redirect.get()) {
                        mLoadingFinished.set(true);
                    }
                    if (mLoadingFinished.get() && !redirect.get()) {
                        mWebView.setVisibility(View.VISIBLE);
                        mContentLoadingProgress.setProgress(0);
                        LOGD(TAG, "ready to show content");
                        mSplashProgress.setVisibility(View.GONE);
                        mContentLoadingProgress.setVisibility(View.VISIBLE);
                    } else {
                        redirect.set(false);
                    }

                    // Shop mode follows the finished URL: pages under BASE_FUEL_URL use the wider
                    // shop sizing, and any other page reverts to the initial value before the
                    // dialog is resized.
                    boolean isShop = url.contains(CommonUrls.BASE_FUEL_URL);
                    if (isShop) {
                        mIsShop = isShop;
                    } else {
                        mIsShop = mIsShopInitialValue;
                    }

                    updateScreenSize(true);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LOGD(TAG, "onPageStarted " + url);
                    mLoadingFinished.set(false);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from loading the URL; false lets it load
                    // normally.
                    return mEmailHandler.onHandle(url);
                }
            });

            // History is cleared before loading, so canGoBack in the key listener starts from this
            // page.
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.loadUrl(browse_url);
        }
    }

    /**
     * Called from actionCancel on each dismissal, whether from back, the close button, a lost
     * connection or a failed sign-in.
     */
    public interface OnCloseListener {

        void onCloseClick();
    }

    /**
     * Held in a field only, not in the arguments; setRetainInstance keeps it across configuration
     * changes.
     */
    public void setOnCloseListener(final OnCloseListener listener) {
        mCloseListener = listener;
    }
}
