/*
 * Operations for refreshing installed airports: starting the check, replaying job state, and event
 * subscription.
 */
package com.DradeNor.activity.airport.list.page.installed;

public interface AirportRefreshAirportsPresenter {
    void actionRefreshInstalledAirports();

    void subscribeOnEvents();

    void unSubscribeFromEvents();

    void actionCheckJobState();
}
