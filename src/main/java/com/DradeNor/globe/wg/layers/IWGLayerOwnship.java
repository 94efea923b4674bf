/*
 * Declares an ownship layer: callers set the aircraft class, push location updates, and ask it to
 * recolour the icon.
 */
package com.DradeNor.globe.wg.layers;

import android.location.Location;

import com.DradeNor.database.model.aircraft.Aircraft;

public interface IWGLayerOwnship extends IWGLayer {
    void setupAircraftType(Aircraft.CLASS aircraftClass);
    void updateLocation(Location location);
    void refreshOwnshipIconColor();
}
