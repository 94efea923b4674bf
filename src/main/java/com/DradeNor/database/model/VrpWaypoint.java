/*
 * Represents a VRP entry exposed to the route parser as a point part. Its identifier, names, ICAO
 * fields and coordinates are all fixed. toRouteString, isValid and getGoogleLocation read the
 * PointExtras that initPartExtras fills, whereas getName and getLocation return the stored name
 * and coordinates. Equality depends only on the identifier and the coordinates, not on the extras.
 */
package com.DradeNor.database.model;

import android.location.Location;

import androidx.annotation.NonNull;

import com.DradeNor.routeparser_old.IRoutePart;
import com.DradeNor.routeparser_old.PartType;
import com.DradeNor.routeparser_old.models.LocationHolder;
import com.DradeNor.routeparser_old.models.PointExtras;

public class VrpWaypoint implements IRoutePart, LocationHolder {

    public final int mId;
    public final String mIdent;
    public final String mName;
    public final String mNameLong;
    public final String mICAO;
    public final String mIcaoCoordinates;
    public final double mLat;
    public final double mLon;

    public VrpWaypoint(int id, String ident, String name, String nameLong, String ICAO, String icaoCoordinates, double lat, double lon) {
        this.mId = id;
        this.mIdent = ident;
        this.mName = name;
        this.mNameLong = nameLong;
        this.mICAO = ICAO;
        this.mIcaoCoordinates = icaoCoordinates;
        this.mLat = lat;
        this.mLon = lon;
    }

    /**
     * Compares coordinates with Double.compare, so NaN matches NaN but 0.0 and -0.0 differ, then
     * compares the identifier with null handled. Id, names and extras are ignored, so two entries
     * with the same ident and position are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || VrpWaypoint.class != o.getClass()) return false;

        VrpWaypoint that = (VrpWaypoint) o;

        if (Double.compare(that.mLat, mLat) != 0) return false;
        if (Double.compare(that.mLon, mLon) != 0) return false;
        return mIdent != null ? mIdent.equals(that.mIdent) : that.mIdent == null;

    }

    /**
     * Reflects whatever location the extras hold, not mLat and mLon as getLocation uses.
     */
    @NonNull
    @Override
    public Location getGoogleLocation() {
        Location locationRet = new Location("");
        locationRet.setLatitude(mPointExtras.getPointLocation().getLatitude());
        locationRet.setLongitude(mPointExtras.getPointLocation().getLongitude());
        return locationRet;
    }

    public String getICAO() {
        return mICAO;
    }

    public String getIcaoCoordinates() {
        return mIcaoCoordinates;
    }

    public int getId() {
        return mId;
    }

    public String getIdent() {
        return mIdent;
    }

    public double getLat() {
        return mLat;
    }

    @Override
    @NonNull
    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(mLat);
        location.setLongitude(mLon);
        return location;
    }

    public double getLon() {
        return mLon;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getNameLong() {
        return mNameLong;
    }

    @NonNull
    @Override
    public PartType getPartType() {
        return PartType.VRP_WAYPOINT;
    }

    /**
     * Mixes the same three fields that equals compares, so equal waypoints get equal hashes; each
     * double is folded from 64 to 32 bits by XORing its high and low halves.
     */
    @Override
    public int hashCode() {
        int result = 31 + (mIdent != null ? mIdent.hashCode() : 0);
        result = 31 * result + (int) (Double.doubleToLongBits(mLat) ^ (Double.doubleToLongBits(mLat) >>> 32));
        result = 31 * result + (int) (Double.doubleToLongBits(mLon) ^ (Double.doubleToLongBits(mLon) >>> 32));
        return result;
    }

    /**
     * Initialized for every instance during construction, so route methods can reach it even
     * before initPartExtras runs; it is left out of equals and hashCode, though toString prints
     * it.
     */
    @NonNull
    public final PointExtras mPointExtras = new PointExtras();

    @Override
    public void initPartExtras(boolean changeBrush, String partExtras, Location refLocation) {
        // Wraps the text in double quotes only when neither end already has one: ABC becomes
        // "ABC", while "ABC" or text quoted at one end stays as is. A null string throws
        // NullPointerException.
        if (!partExtras.startsWith("\"") && !partExtras.endsWith("\"")) {
            partExtras = "\"" + partExtras + "\"";
        }
        mPointExtras.initExtras(changeBrush, partExtras, refLocation);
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
    public String toString() {
        return "VrpWaypoint{" +
                "mId=" + mId +
                ", mIdent='" + mIdent + '\'' +
                ", mName='" + mName + '\'' +
                ", mNameLong='" + mNameLong + '\'' +
                ", mICAO='" + mICAO + '\'' +
                ", mIcaoCoordinates='" + mIcaoCoordinates + '\'' +
                ", mLat=" + mLat +
                ", mLon=" + mLon +
                ", mPointExtras=" + mPointExtras +
                '}';
    }
}
