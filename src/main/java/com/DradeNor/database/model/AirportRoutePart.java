/*
 * Wraps an Airport so it can sit in a parsed route, adding bearing and distance fields and a
 * PointExtras that holds the part's validity, display name and location. The first constructor
 * copies the airport through the superclass and fills the extras. The second copies another route
 * part by reading its validity, route string and location back out of that part's extras. equals
 * and hashCode both cover the superclass state, bearing, distance and extras, which keeps the two
 * consistent.
 */
package com.DradeNor.database.model;

import android.location.Location;

import androidx.annotation.NonNull;

import com.DradeNor.routeparser_old.IRoutePart;
import com.DradeNor.routeparser_old.PartType;
import com.DradeNor.routeparser_old.models.PointExtras;

public class AirportRoutePart extends Airport implements IRoutePart {
    public double mBearing;
    public double mDistance;

    @NonNull
    public final PointExtras mPointExtras;

    public AirportRoutePart(Airport airport, boolean isValidPoint, String pointName, Location pointLocation) {
        super(airport);
        mPointExtras = new PointExtras();
        mPointExtras.initExtras(isValidPoint, pointName, pointLocation);
    }

    public AirportRoutePart(AirportRoutePart airport) {
        // Bearing and distance are not passed on, so the copy starts with both at 0.0 until the
        // setters are called.
        this(airport, airport.isValid(), airport.toRouteString(), airport.getGoogleLocation());
    }

    public double getBearing() {
        return mBearing;
    }

    public void setBearing(double bearing) {
        mBearing = bearing;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    @NonNull
    @Override
    public PartType getPartType() {
        return PartType.AIRPORT;
    }

    @NonNull
    @Override
    public Location getGoogleLocation() {
        // A new Location is returned on each call with only latitude and longitude copied from the
        // extras, so callers cannot alter the stored point through it.
        Location location = new Location("");
        location.setLatitude(mPointExtras.getPointLocation().getLatitude());
        location.setLongitude(mPointExtras.getPointLocation().getLongitude());
        return location;
    }

    @Override
    public void initPartExtras(boolean isValidPoint, String pointIdentOrName, Location pointLocation) {
        mPointExtras.initExtras(isValidPoint, pointIdentOrName, pointLocation);
    }

    @Override
    public boolean isPoint() {
        return true;
    }

    @Override
    public boolean isValid() {
        return mPointExtras.isValid();
    }

    @Override
    public String toRouteString() {
        return mPointExtras.getDisplayName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AirportRoutePart that = (AirportRoutePart) o;

        // Double.compare treats two NaN values as equal and 0.0 and -0.0 as different, which
        // matches the doubleToLongBits hashing below.
        if (Double.compare(that.mBearing, mBearing) != 0) return false;
        if (Double.compare(that.mDistance, mDistance) != 0) return false;
        return mPointExtras.equals(that.mPointExtras);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(mBearing);
        // Folds the 64 bits of the double into an int by XOR of its high and low halves, then
        // mixes the result into the running value with factor 31.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mDistance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + mPointExtras.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "AirportRoutePart{" +
                "mBearing=" + mBearing +
                ", mDistance=" + mDistance +
                ", mPointExtras=" + mPointExtras +
                '}';
    }
}
