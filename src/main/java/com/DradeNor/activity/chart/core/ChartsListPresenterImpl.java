/*
 * Turns chart list actions into guarded view dialogs and background work, and passes job and
 * download results back to the view. Most actions check connectivity, storage permission or free
 * space, then ask the view to confirm through an OnActionCallback whose primary or secondary click
 * starts, resumes or stops a DM task. The three mode flags are shared state read by reloadList,
 * which queues a LoadChartListJob. Its result, and those of FetchShopItemsJob and DeleteFilesJob,
 * come back as EventBus events, received together with DM download callbacks only between
 * subscribeOnEvents and unSubscribeFromEvents.
 */
package com.DradeNor.activity.chart.core;

import lorrevio.App;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;

import apinew.jobs.FetchShopItemsJob;

import com.DradeNor.activity.chart.ChartListManagerImpl;
import com.DradeNor.activity.chart.jobs.DeleteFilesJob;
import com.DradeNor.activity.chart.jobs.LoadChartListJob;
import com.DradeNor.activity.chart.model.ShopItemState;
import com.DradeNor.database.Db;
import com.DradeNor.downloadmanager.DM;
import com.DradeNor.downloadmanager.client.DownloadListener;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.files.utils.StorageUtils;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.LogUtils;
import utils.Utils;

public class ChartsListPresenterImpl implements ChartsListPresenter, DownloadListener {

    public final static String TAG = "ChartsListPresenterImpl";
    public final Context mContext;
    public final ChartsListView mView;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that creates the presenter; the EventBus handlers post view updates through it.
     */
    public final Handler mUIHandler;

    /**
     * Filter flags read by reloadList; only setModeDeletedOnly reloads at once, the other two
     * setters take effect on the next reload.
     */
    public boolean mIsModeDeletedOnly;
    public boolean mIsStatePurchasedOnly;
    public boolean mIsModeShowExpired;

    public ChartsListPresenterImpl(Context context, ChartsListView view) {

        mView = view;
        mContext = context;
        mUIHandler = new Handler();
    }

    @Override
    public void actionFetchChartList() {
        if (ConnectionDetector.isConnectedToInternet()) {
            ChartListManagerImpl.getInstance(mContext).fetchChartList();
        } else {
            mView.onShowNoInternetConnection();
        }
    }

    @Override
    public void actionLoadChartList() {
        reloadList();
    }

    @Override
    public void actionDeleteSelectedCharts(final List<ShopItemState> list) {
        // An empty selection shows a notice instead of the confirm dialog; the dialog gets the
        // summed file sizes from getSelectedItemSize.
        if (list.size() > 0) {
            mView.onDeleteSelectedCharts(getSelectedItemSize(list), new OnActionCallback() {
                @Override
                public void onPrimaryActionClicked() {
                    // Deletion is queued only after the user confirms; its
                    // DeleteFilesJob.ResultEvent later reloads the list.
                    deleteSelectedCharts(list);
                }

                @Override
                public void onSecondaryActionClicked() {

                }
            });
        } else {
            mView.onDeleteNoSelectedCharts();
        }
    }

    @Override
    public void actionDownloadChart(final ShopItemState item, final OnActionCallback callback) {
        // When permissions are missing the view is asked to request them and this download is
        // dropped, so the user has to tap again after granting.
        if (checkForRequestedPermissions()) {
            // Integer division truncates, so a size of 3,670,016 becomes 3, and since enoughSpace
            // needs strictly more, at least 4 MB must be available.
            if (enoughSpace(item.getFileSize() / 1024 / 1024)) {
                mView.onDownloadChart(item, new OnActionCallback() {
                    @Override
                    public void onPrimaryActionClicked() {
                        // Connectivity is checked when the user confirms, not before the dialog is
                        // shown.
                        if (ConnectionDetector.isConnectedToInternet()) {
                            // The flag pair (false, false) marks a plain download; update passes
                            // (true, false) and re-download (false, true).
                            DM.executeDownloadChartTask(mContext, item.getProductId(), false, false);
                        } else {
                            mView.onShowNoInternetConnection();
                        }
                    }

                    @Override
                    public void onSecondaryActionClicked() {
                    }
                });
            } else {
                mView.onNotEnoughSpaceWarning();
            }
        }
    }

    @Override
    public boolean isDeleteMode() {
        return mIsModeDeletedOnly;
    }

    @Override
    public void setModePurchasedOnly(boolean status) {
        mIsStatePurchasedOnly = status;
    }

    @Override
    public void setModeDeletedOnly(boolean status) {
        mIsModeDeletedOnly = status;
        reloadList();
    }

    @Override
    public void setModeShowExpired(boolean isEnable) {
        mIsModeShowExpired = isEnable;
    }

    @Override
    public void actionPurchaseChart(ShopItemState itemState) {
        if (ConnectionDetector.isConnectedToInternet()) {
            // The product id is appended to a fixed base URL with card payment and GBP currency,
            // and the result opens in a page view dialog.
            String url = CommonUrls.remote_credits_products + itemState.getProductId() + "&pmethod=card&usr_currency=" + "gbp";
            mView.onShowPageViewDialog(url);
        } else {
            mView.onShowNoInternetConnection();
        }
    }

    @Override
    public void actionUpdateChart(final ShopItemState item, final OnActionCallback callback) {
        if (checkForRequestedPermissions()) {
            if (enoughSpace(item.getFileSize() / 1024 / 1024)) {
                mView.onUpdateChart(item, new OnActionCallback() {
                    @Override
                    public void onPrimaryActionClicked() {
                        if (ConnectionDetector.isConnectedToInternet()) {
                            DM.executeDownloadChartTask(mContext, item.getProductId(), true, false);
                        } else {
                            mView.onShowNoInternetConnection();
                        }
                    }

                    @Override
                    public void onSecondaryActionClicked() {
                        // Declining the update re-activates the existing chart through
                        // onToggleActivate instead of downloading.
                        onToggleActivate(item, true);
                    }
                });
            } else {
                mView.onNotEnoughSpaceWarning();
            }
        }
    }

    @Override
    public void actionReDownloadChart(final ShopItemState shopItem, final OnActionCallback callback) {
        // Unlike download and update, re-download runs no permission or free-space check before
        // the dialog.
        mView.onReDownloadChart(shopItem, new OnActionCallback() {
            @Override
            public void onPrimaryActionClicked() {
                if (ConnectionDetector.isConnectedToInternet()) {
                    DM.executeDownloadChartTask(mContext, shopItem.getProductId(), false, true);
                } else {
                    mView.onShowNoInternetConnection();
                }
            }

            @Override
            public void onSecondaryActionClicked() {

            }
        });
    }

    @Override
    public void actionStopChartDownloading(final long productId) {

        // Here the secondary button stops the task, while the primary one leaves the download
        // running.
        mView.onStopChartDownloading(productId, new OnActionCallback() {

            @Override
            public void onPrimaryActionClicked() {

            }

            @Override
            public void onSecondaryActionClicked() {
                DM.stopTask(mContext, productId);
            }
        });
    }

    @Override
    public void actionContinueChartDownloading(final long productId) {

        // The dialog depends on the active connection type; in both dialogs the primary button
        // resumes and the secondary button stops the task.
        ConnectionDetector.CONNECTION_CURRENTLY_USED connection = ConnectionDetector.getActiveConnectionType();

        if (ConnectionDetector.CONNECTION_CURRENTLY_USED.MOBILE.equals(connection)) {
            mView.onContinueChartDownloadingOnMobile(productId, new OnActionCallback() {

                @Override
                public void onPrimaryActionClicked() {
                    // The id is narrowed to int for the resume call, while stopTask takes the long
                    // value.
                    DM.executeResumeDownloadChart(mContext, (int) productId);
                }

                @Override
                public void onSecondaryActionClicked() {
                    DM.stopTask(mContext, productId);
                }
            });
        } else if (ConnectionDetector.CONNECTION_CURRENTLY_USED.WIFI.equals(connection)) {
            mView.onContinueChartDownloadingOnWifi(productId, new OnActionCallback() {

                @Override
                public void onPrimaryActionClicked() {
                    DM.executeResumeDownloadChart(mContext, (int) productId);
                }

                @Override
                public void onSecondaryActionClicked() {
                    DM.stopTask(mContext, productId);
                }
            });

        } else if (!ConnectionDetector.isConnectedToInternet()) {
            // Reached only when the type is neither mobile nor wifi and no internet is detected;
            // another type with a connection shows nothing.
            mView.onShowRequireConnection();
        }
    }

    @Override
    public void actionSearchChart(String queryText) {
        // Search keeps the purchased and expired filters, always clears the deleted-only filter
        // and passes the query as the filter string.
        reloadList(mIsStatePurchasedOnly, false, mIsModeShowExpired, queryText);
    }

    @Override
    public void checkIsTaskRunning(long id, int type) {
        // Nothing is returned to the caller from this check.
        DM.isTaskRunning(mContext, id, type);
    }

    @Override
    public void actionAirBp(boolean position) {
        // Each switch is stored as a boolean in its own preference set; the getters below read the
        // same ids and keys and give false when nothing is stored.
        SharedPreferencesManager.getInstance(mContext).getPreference(SharedPreferenceConstants.AIR_BP_ON_PREFERENCE_ID).putBoolean("KEY_BOOLEAN_AIR_BP_ON", position);
    }

    @Override
    public void actionGeoNames(boolean position) {
        SharedPreferencesManager.getInstance(mContext).getPreference(SharedPreferenceConstants.GEO_NAMES_ON_PREFERENCE_ID).putBoolean("KEY_BOOLEAN_GEO_NAMES_ON", position);
    }

    @Override
    public boolean getAirBpOn() {
        return SharedPreferencesManager.getInstance(mContext).getPreference(SharedPreferenceConstants.AIR_BP_ON_PREFERENCE_ID).getBoolean("KEY_BOOLEAN_AIR_BP_ON", false);
    }

    @Override
    public boolean getGeoNamesOn() {
        return SharedPreferencesManager.getInstance(mContext).getPreference(SharedPreferenceConstants.GEO_NAMES_ON_PREFERENCE_ID).getBoolean("KEY_BOOLEAN_GEO_NAMES_ON", false);
    }

    @Override
    public void onToggleActivate(ShopItemState state, boolean status) {
        // An item with product code 999014 that is active cannot be switched here and the request
        // is only logged; while inactive it can still be switched.
        if (state.getProductCode().equals("999014") && state.isActive()) {
            LogUtils.LOGD(TAG, "We can't disable BaseMap due to requirement");
        } else {
            Db.getChartsSQL().changeActiveState(state.getProductId(), status);
            // The reload clears the purchased and deleted filters whatever the current modes are.
            reloadList(false, false);
        }
    }

    @Override
    public void subscribeOnEvents() {
        // Registers for download events of task type 100 and with EventBus. unSubscribeFromEvents must
        // undo both with the same arguments.
        DM.subscribeOnTaskTypeEvents(mContext, TaskTypes.DOWNLOAD_CHART, this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void unSubscribeFromEvents() {
        DM.unSubscribeFromTaskTypeEvents(mContext, TaskTypes.DOWNLOAD_CHART, this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onError(StateHolder s) {
        LogUtils.LOGD(TAG, "DownloadListener|onError: " + s.getTaskId());
        // A free-space failure only shows the warning and skips the reload; the whole info string
        // must match, ignoring case.
        if ("not enough free space".equalsIgnoreCase(s.getInfo())) {
            mView.onNotEnoughSpaceWarning();
        } else {
            mView.onError(s);
            reloadList();
        }
    }

    @Override
    public void onCanceled(StateHolder s) {
        mView.onCanceled(s);
    }

    @Override
    public void onRejected(StateHolder s) {
        mView.onRejected(s);
    }

    @Override
    public void onFinished(StateHolder s) {
        // Finished and error states reload the list so stored chart state is read again; the other
        // states only reach the view.
        mView.onFinished(s);
        reloadList();
    }

    @Override
    public void onStarted(StateHolder s) {
        mView.onStarted(s);
    }

    @Override
    public void onStopped(StateHolder s) {
        mView.onStopped(s);
    }

    @Override
    public void onPaused(StateHolder s) {
        mView.onPaused(s);
    }

    @Override
    public void onProgress(StateHolder s) {
        mView.onProgress(s);
    }

    @Subscribe
    public void onEvent(final DeleteFilesJob.ResultEvent result) {
        // Any delete result reloads with the current modes, whatever the result holds.
        actionLoadChartList();
    }

    @Override
    public void onSelectionChanged(List<ShopItemState> selectedItems) {
        mView.onSelectionChanged(selectedItems);
    }

    // status: 0 started, 1 finished, 2 stopped, 3 error, 4 no internet
    @Subscribe
    public void onEvent(final FetchShopItemsJob.ResultEvent result) {
        // Status 4 stops delivery to further subscribers before the UI handling below.
        if (result.getStatus() == 4) {
            EventBus.getDefault().cancelEventDelivery(result);
        }
        // greenrobot EventBus delivers on the posting thread by default, so view work is posted to
        // mUIHandler.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (result.getStatus()) {
                    case 0:
                        mView.onFetchChartListStarted(true);
                        break;
                    case 2:
                        mView.onFetchChartListStopped();
                        break;
                    case 1:
                        mView.onFetchChartListFinished();
                        // Only a finished fetch reloads, which leads back to the LoadChartListJob
                        // handler below.
                        reloadList();
                        break;
                    case 3:
                        mView.onFetchChartListError(result.getMessage());
                        break;
                    case 4:
                        mView.onShowNoInternetConnection();
                        break;
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final LoadChartListJob.ResultEvent result) {
        // nothing loaded in mode 0: fetch the items from the shop first
        if (result.getList().second.size() == 0 && result.getMode() == 0) {
            // The view is not updated here; the list arrives once the fetch reports status 1 and
            // reloads.
            App.getJobManager().addJobInBackground(new FetchShopItemsJob());
        } else {
            // Computed on the delivery thread; only the view call runs through the handler.
            final boolean hasDownloadedItems = hasLoadedItems(result.getList().second);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mView.onChartsLoaded(result.getList(), hasDownloadedItems);
                }
            });
        }
    }

    /**
     * Below API 23 the method returns true without checking; a non-null array from PermissionUtils
     * lists permissions still to be granted.
     */
    private boolean checkForRequestedPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] requestedPermissions = PermissionUtils.checkForRequestedPermissions(mContext, getRequiredPermissions());
            if (requestedPermissions != null) {
                LogUtils.LOGD("permission", "permission for access storage is not granted");
                mView.requestStoragePermissions(requestedPermissions);
                return false;
            }
        }
        return true;
    }

    @NonNull
    private List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return permissions;
    }

    /**
     * Measures the storage from Utils.getStorage(); equal space counts as not enough.
     */
    private boolean enoughSpace(long required) {
        LogUtils.LOGD(TAG, "required: " + required + "MB");
        return StorageUtils.getAvailableSpaceMB(Utils.getStorage()) > required;
    }

    private void deleteSelectedCharts(List<ShopItemState> list) {
        // An empty list queues no job, so no ResultEvent and no reload follow.
        if (list.size() > 0) {
            final Integer[] ids = new Integer[list.size()];
            for (int i = 0, size = list.size(); i < size; i++) {
                ids[i] = list.get(i).getProductId();
            }
            App.getJobManager().addJobInBackground(new DeleteFilesJob(ids));
        }
    }

    /**
     * Each overload ends in one queued LoadChartListJob; the shorter ones take missing filters
     * from the mode fields and pass no search filter.
     */
    private void reloadList() {
        reloadList(mIsStatePurchasedOnly, mIsModeDeletedOnly, mIsModeShowExpired, null);
    }

    private void reloadList(boolean isPurchased, boolean isDeleted) {
        reloadList(isPurchased, isDeleted, mIsModeShowExpired, null);
    }

    private void reloadList(boolean isPurchased, boolean isDeleted, boolean isExpired, String filter) {
        App.getJobManager().addJobInBackground(new LoadChartListJob(isPurchased, isDeleted, isExpired, filter));
    }

    /**
     * The scan stops at the first item that is not purchased, so true means a downloaded item
     * comes before any such item. For [purchased, purchased and downloaded, not purchased] it
     * returns true; for [not purchased, purchased and downloaded] it returns false; an empty list
     * gives false.
     */
    private boolean hasLoadedItems(List<ShopItemState> items) {
        boolean isItemLoaded = false;
        for (int i = 0; i < items.size(); i++) {
            ShopItemState item = items.get(i);
            if (!item.isPurchased()) {
                break;
            }

            if (item.isDownloaded()) {
                isItemLoaded = true;
                break;
            }
        }
        return isItemLoaded;
    }

    /**
     * Adds getFileSize of each item into a long; an empty list gives 0. The delete dialog receives
     * this total as its size.
     */
    public long getSelectedItemSize(List<ShopItemState> list) {
        long totalSize = 0;
        for (int i = 0; i < list.size(); i++) {
            totalSize += list.get(i).getFileSize();
        }
        return totalSize;
    }
}
