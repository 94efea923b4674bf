/*
 * Represents a fuel or service point at an aerodrome in two roles: as a route point and as a
 * parsed route part. It carries the ICAO code, opening hours, call, fuel and avgas text,
 * coordinates and a weight. The constructor passes the name, ICAO code and a location to the
 * superclass, and separately seeds a PointExtras marked valid with the same name and coordinates.
 * The route-part methods read from those extras, so a later initPartExtras changes the reported
 * location and route string while the final coordinate fields keep their constructed values.
 */
package com.DradeNor.database.model;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.LocationUtilsKt;
import com.DradeNor.routeparser_old.IRoutePart;
import com.DradeNor.routeparser_old.PartType;
import com.DradeNor.routeparser_old.models.PointExtras;

import unnamed.RoutePoint;
import unnamed.DefaultPointInstructions;
import unnamed.PointAttributes;

public class AirBP extends RoutePoint implements IRoutePart {
    public final int mId;
    public final String mName;
    public final String mIcao;
    public final String mHours;
    public final String mCall;
    public final String mFuel;
    public final String mAvgas;
    public final double mLat;
    public final double mLon;
    public final int mWeight;

    @NonNull
    public final PointExtras mPointExtras;

    public AirBP(int id, String name, String icao, String hours, String call, String fuel, String avgas, double lat, double lon, int weight) {
        // The superclass gets its own Location built from the same lat/lon, independent of the one
        // stored in the extras below.
        super(name, 530, icao, LocationUtilsKt.createGoogleLocation(lat, lon), new DefaultPointInstructions(), new PointAttributes(), null);
        mId = id;
        mName = name;
        mIcao = icao;
        mHours = hours;
        mCall = call;
        mFuel = fuel;
        mAvgas = avgas;
        mLat = lat;
        mLon = lon;
        mWeight = weight;

        // Extras are filled here so getGoogleLocation and toRouteString already have a location
        // and display name before any call to initPartExtras.
        mPointExtras = new PointExtras();
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        mPointExtras.initExtras(true, name, location);
    }

    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getIcao() {
        return mIcao;
    }

    public String getHours() {
        return mHours;
    }

    public String getCall() {
        return mCall;
    }

    public String getFuel() {
        return mFuel;
    }

    public String getAvgas() {
        return mAvgas;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    @NonNull
    @Override
    public PartType getPartType() {
        return PartType.AIRBP;
    }

    @Nullable
    @Override
    public Location getGoogleLocation() {
        // Builds a fresh Location on each call, copying only latitude and longitude from the
        // extras, so callers can change it without touching the stored point.
        Location location = new Location("");
        location.setLatitude(mPointExtras.getPointLocation().getLatitude());
        location.setLongitude(mPointExtras.getPointLocation().getLongitude());
        return location;
    }

    @Override
    public void initPartExtras(boolean isValidPoint, String pointIdent, Location pointLocation) {
        mPointExtras.initExtras(isValidPoint, pointIdent, pointLocation);
    }

    @Override
    public boolean isPoint() {
        return true;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Nullable
    @Override
    public String toRouteString() {
        return mPointExtras.getDisplayName();
    }
}
