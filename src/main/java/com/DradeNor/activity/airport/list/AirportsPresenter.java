/*
 * Actions the airports screen calls for tab counts and event subscription.
 */
package com.DradeNor.activity.airport.list;

public interface AirportsPresenter {
    void onActionLoadCounts();

    void subscribeOnEvents();

    void unSubscribeFromEvents();
}
