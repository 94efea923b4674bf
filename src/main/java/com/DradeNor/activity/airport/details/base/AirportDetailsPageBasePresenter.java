/*
 * Defines what a presenter does: starts and stops listening for events and reloads data on a
 * refresh action.
 */
package com.DradeNor.activity.airport.details.base;

public interface AirportDetailsPageBasePresenter {

    void subscribeOnEvents();

    void unSubscribeFromEvents();

    void onActionRefresh();
}
