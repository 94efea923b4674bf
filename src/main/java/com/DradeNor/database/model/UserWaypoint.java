/*
 * Adapts a user-created waypoint row to the route-parser interfaces. It keeps its own stored name
 * and coordinates. The route-facing methods getName, toRouteString, isValid and getGoogleLocation
 * read instead from a PointExtras that initPartExtras fills from route text. equals and hashCode
 * use the same fields, the coordinates plus the extras, so ids, owner and stored name never affect
 * equality.
 */
package com.DradeNor.database.model;

import android.location.Location;

import androidx.annotation.NonNull;

import com.DradeNor.routeparser_old.IRoutePart;
import com.DradeNor.routeparser_old.PartType;
import com.DradeNor.routeparser_old.models.LocationHolder;
import com.DradeNor.routeparser_old.models.PointExtras;

public class UserWaypoint implements IRoutePart, LocationHolder {
    public int mId;
    public int mOwnerId;
    public String mName;
    public double mLat;
    public double mLon;
    public long mUpdatedAt;
    public boolean mIsDeleted;

    /**
     * Leaves every field at its default: zero ids and coordinates, null name, not deleted.
     */
    public UserWaypoint() {
    }

    public UserWaypoint(int id, int ownerId, String name, double lat, double lon) {
        this.mId = id;
        this.mOwnerId = ownerId;
        this.mName = name;
        this.mLat = lat;
        this.mLon = lon;
    }

    public UserWaypoint(int id, int ownerId, String name, double lat, double lon, long updatedAt, boolean isDeleted) {
        this(id, ownerId, name, lat, lon);
        mUpdatedAt = updatedAt;
        mIsDeleted = isDeleted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UserWaypoint.class != o.getClass()) return false;

        UserWaypoint that = (UserWaypoint) o;

        // Double.compare is used instead of ==, so two NaN coordinates count as equal while 0.0
        // and -0.0 do not.
        if (Double.compare(that.mLat, mLat) != 0) return false;
        if (Double.compare(that.mLon, mLon) != 0) return false;
        return mPointExtras.equals(that.mPointExtras);
    }

    /**
     * Reads the location held in the extras, not mLat and mLon as getLocation does.
     */
    @Override
    @NonNull
    public Location getGoogleLocation() {
        Location locationRet = new Location("");
        locationRet.setLatitude(mPointExtras.getPointLocation().getLatitude());
        locationRet.setLongitude(mPointExtras.getPointLocation().getLongitude());
        return locationRet;
    }

    public int getId() {
        return mId;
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

    /**
     * Returns the extras display name used in routes; the stored row name is available through
     * getWaypointName.
     */
    @Override
    public String getName() {
        return mPointExtras.getDisplayName();
    }

    public int getOwnerId() {
        return mOwnerId;
    }

    @Override
    @NonNull
    public PartType getPartType() {
        return PartType.USER_WAYPOINT;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getWaypointName() {
        return mName;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(mLat);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLon);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + mPointExtras.hashCode();
        return result;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    /**
     * Created with each instance before any constructor body runs, so it is never null, even after
     * the empty constructor.
     */
    @NonNull
    public final PointExtras mPointExtras = new PointExtras();

    @Override
    public void initPartExtras(boolean changeBrush, String partExtras, Location refLocation) {
        // Quotes are added only when the text has neither a leading nor a trailing double quote:
        // ABC becomes "ABC", while "ABC" and text quoted at only one end pass on unchanged.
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
}
