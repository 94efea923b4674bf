/*
 * Single-method interface for any object that can supply an Android Location.
 */
package com.DradeNor.routeparser_old.models;

import android.location.Location;

public interface LocationHolder {
    Location getLocation();
}
