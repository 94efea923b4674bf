package com.DradeNor.location.clients;

import android.location.Location;

/** Receives fixes from RRLocationManager; fromCache is true for the last known fix given on subscribe. */
public interface LocationClient {

    void onLocationUpdates(Location location, boolean fromCache);
}
