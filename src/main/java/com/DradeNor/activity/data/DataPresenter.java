/*
 * Operations a data presenter exposes: reloading the list, event subscribe and unsubscribe, start
 * and stop pairs for fetching and updating, and redownloading all items or one item at a list
 * position.
 */
package com.DradeNor.activity.data;

import com.DradeNor.activity.data.model.DataModelState;

public interface DataPresenter {

    void reloadDataList();

    void subscribeOnEvents();

    void unSubscribeFromEvents();

    void startFetchData();

    void stopFetchData();

    void startDataUpdate();

    void stopDataUpdate();

    void redownloadAllData();

    void onRedownloadItemAction(DataModelState item, int position);

}
