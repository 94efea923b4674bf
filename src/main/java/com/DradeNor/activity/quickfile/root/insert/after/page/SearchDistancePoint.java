/*
 * A map object for one search result, which adds a display name and a changeable distance value on
 * top of the MapObjectInfo fields set by the superclass constructor.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;

import unnamed.RoutePart;

public class SearchDistancePoint extends MapObjectInfo {
    /**
     * Starts at 0 and holds whatever number setDistanceTo was last given. This class never
     * computes it.
     */
    public double distance;
    public final String displayName;

    public SearchDistancePoint(@NonNull MapObjectType placeType, @NonNull String id, @NonNull String icaoCode,
                               @NonNull String displayName, @NonNull Location location, int altitude,
                               @NonNull String description, @Nullable RoutePart point, boolean isAigPoint) {
        super(placeType, id, icaoCode, location, altitude, description, point, isAigPoint);
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * This only stores the value passed in. The caller is responsible for measuring it.
     */
    public void setDistanceTo(double distance) {
        this.distance = distance;
    }
}
