/*
 * Callbacks through which the presenter drives the chart list screen: fetch progress, loaded
 * results, warnings, and confirmation dialogs. The methods given an OnActionCallback report the
 * user's choice back through it, and that choice is what makes the presenter start, resume or stop
 * a DM task. Through DownloadListener it also receives each download state the presenter forwards.
 */
package com.DradeNor.activity.chart.core;

import android.util.Pair;

import com.DradeNor.activity.chart.model.ShopItemState;
import com.DradeNor.downloadmanager.client.DownloadListener;

import java.util.List;

import com.google.common.collect.BiMap;

public interface ChartsListView extends DownloadListener {

    void onFetchChartListStarted(boolean isFirstStart);
    void onFetchChartListStopped();
    void onFetchChartListFinished();
    void onFetchChartListError(String message);
    /**
     * The second element of the pair is the item list; hasDownloadedItems is the presenter's scan
     * result for a downloaded purchased item.
     */
    void onChartsLoaded(Pair<BiMap<Long, Integer>, List<ShopItemState>> items, boolean hasDownloadedItems);
    void requestStoragePermissions(String[] permissions);
    void onShowNoInternetConnection();
    void onDeleteNoSelectedCharts();
    void onDeleteSelectedCharts(long size, ChartsListPresenter.OnActionCallback callback);
    void onDownloadChart(ShopItemState id, ChartsListPresenter.OnActionCallback callback);
    void onSelectionChanged(List<ShopItemState> selectedItems);
    void onNotEnoughSpaceWarning();
    void onShowPageViewDialog(String url);
    void onUpdateChart(ShopItemState chartId, ChartsListPresenter.OnActionCallback callback);
    void onReDownloadChart(ShopItemState itemState, ChartsListPresenter.OnActionCallback callback);
    void onStopChartDownloading(long chartId, ChartsListPresenter.OnActionCallback callback);
    void onContinueChartDownloadingOnMobile(long chartId, ChartsListPresenter.OnActionCallback callback);
    void onContinueChartDownloadingOnWifi(long chartId, ChartsListPresenter.OnActionCallback callback);
    void onShowRequireConnection();

}
