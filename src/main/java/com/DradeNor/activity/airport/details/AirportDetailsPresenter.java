/*
 * Presenter contract: paired event subscription, document checks and loads, and tracking of manual
 * tab changes.
 */
package com.DradeNor.activity.airport.details;

import com.DradeNor.activity.airport.list.page.ListItemClickListener;

public interface AirportDetailsPresenter extends ListItemClickListener {
    void subscribeOnEvents();

    void unSubscribeFromEvents();

    void actionCheckForUpdatedDocuments();

    void actionLoadAirportDocuments(int mark);

    void onActionTabChangedManual();
}
