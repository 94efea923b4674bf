/*
 * Mutable holder for a validity flag, display name and Location, filled in one call by initExtras,
 * with value equality over those three.
 */
package com.DradeNor.routeparser_old.models;

import android.location.Location;

public class PointExtras {

    public boolean mIsValid;
    public String mDisplayName;
    public Location mPointLocation;
    
    public boolean isValid() {
        return mIsValid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Location getPointLocation() {
        return mPointLocation;
    }

    public void initExtras(boolean isValid, String displayName, Location pointLocation) {
        mIsValid = isValid;
        mDisplayName = displayName;
        mPointLocation = pointLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass instance never equals a PointExtras.
        if (o == null || PointExtras.class != o.getClass()) return false;

        PointExtras that = (PointExtras) o;

        if (mIsValid != that.mIsValid) return false;
        if (mDisplayName != null ? !mDisplayName.equals(that.mDisplayName) : that.mDisplayName != null) return false;
        // Locations match on latitude and longitude only, so two Locations that differ just in
        // altitude, time or accuracy still count as equal.
        return mPointLocation != null ? (that.mPointLocation != null && mPointLocation.getLatitude() == that.mPointLocation.getLatitude() && mPointLocation.getLongitude() == that.mPointLocation.getLongitude()) : that.mPointLocation == null;
    }

    @Override
    public int hashCode() {
        // Starts at 1 or 0 from the validity flag, then folds in the name's hash with multiplier
        // 31.
        int result = (mIsValid ? 1 : 0);
        result = 31 * result + (mDisplayName != null ? mDisplayName.hashCode() : 0);
        // The whole sum is cast to int after latitude is added, so the fraction is dropped:
        // running value 1 and latitude 52.7 give (int)(31 + 52.7) = 83.
        result = (int) (31 * result + (mPointLocation != null ? mPointLocation.getLatitude() : 0));
        result = (int) (31 * result + (mPointLocation != null ? mPointLocation.getLatitude() : 0));
        return result;
    }

    @Override
    public String toString() {
        return "PointExtras{" +
                "mIsValid=" + mIsValid +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mPointLocation=" + mPointLocation +
                '}';
    }
}
