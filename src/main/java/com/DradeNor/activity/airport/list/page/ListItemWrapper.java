/*
 * A list row that reports whether it is an airport, has a unique id, and lets its download state
 * be replaced.
 */
package com.DradeNor.activity.airport.list.page;

import com.DradeNor.downloadmanager.state.StateHolder;

public interface ListItemWrapper extends StateHolder {
    boolean isAirport();

    void setStateHolder(StateHolder state);

    int getUniqueId();
}
