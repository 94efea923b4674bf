/*
 * Contract between the chart list screen and its presenter: fetching, loading and searching the
 * list, confirm-then-act chart actions, filter modes, two stored feature switches, and event
 * subscription. subscribeOnEvents and unSubscribeFromEvents are meant to be called as a pair so
 * events arrive only between them.
 */
package com.DradeNor.activity.chart.core;

import com.DradeNor.activity.chart.model.ShopItemState;

import java.util.List;

public interface ChartsListPresenter {

    void actionFetchChartList();
    void actionLoadChartList();
    void actionDeleteSelectedCharts(List<ShopItemState> list);
    void actionDownloadChart(final ShopItemState itemState, final OnActionCallback callback);

    boolean isDeleteMode();
    void setModePurchasedOnly(boolean value);
    void setModeDeletedOnly(boolean value);
    void setModeShowExpired(boolean value);
    void actionPurchaseChart(ShopItemState itemState);
    void actionUpdateChart(final ShopItemState itemState, final OnActionCallback callback);
    void actionReDownloadChart(final ShopItemState itemState, final OnActionCallback callback);
    void actionStopChartDownloading(long id);
    void actionContinueChartDownloading(final long id);
    void actionSearchChart(String queryText);
    void checkIsTaskRunning(long id, int type);
    void onSelectionChanged(List<ShopItemState> selectedItems);
    void onToggleActivate(ShopItemState state, boolean status);
    void actionAirBp(boolean position);
    void actionGeoNames(boolean position);
    boolean getAirBpOn();
    boolean getGeoNamesOn();

    void subscribeOnEvents();
    void unSubscribeFromEvents();

    /**
     * Result of a two-button confirmation; what primary and secondary mean depends on the action,
     * for example stopping a download uses the secondary button to stop.
     */
    interface OnActionCallback{

        void onPrimaryActionClicked();
        void onSecondaryActionClicked();
    }
}
