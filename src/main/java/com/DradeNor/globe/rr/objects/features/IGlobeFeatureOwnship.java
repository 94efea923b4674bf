/*
 * Ownship contract: callers push each new location, ask for an icon colour refresh, and set the
 * aircraft class.
 */
package com.DradeNor.globe.rr.objects.features;

import android.location.Location;

import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.globe.rr.objects.IGlobeFeature;

public interface IGlobeFeatureOwnship extends IGlobeFeature {
    void updateOwnship(Location lastLoc);
    void refreshOwnshipIconColor();
    void setupAircraftType(Aircraft.CLASS airplaneClass);
}
