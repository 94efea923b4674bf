/*
 * Throttles location fixes. A fix passes only if more than the interval in milliseconds has
 * elapsed since the last accepted fix and it lies at least the distance in metres from that fix.
 * The last accepted fix and the time it was accepted form the state. Calling reset clears them, so
 * the next fix always passes.
 */
package utils.track;

import android.location.Location;

import utils.LogUtils;

public class LocationFilter {

    public static final String TAG = "LocationFilter";

    public final long mRequestInterval;
    public final long mRequestDistance;
    public Location mPrevLocation;
    public long mStartedTime;

    public LocationFilter(long requestInterval, long requestDistance) {
        mRequestInterval = requestInterval;
        mRequestDistance = requestDistance;
    }

    /**
     * Accepts the first location, then only locations that come after the request interval
     * and lie at least the request distance away from the last accepted one.
     */
    public boolean isLocationGood(Location newLocation) {

        if (mPrevLocation == null) {
            mPrevLocation = newLocation;
            mStartedTime = System.currentTimeMillis();
            LogUtils.LOGD(TAG, "isLocationGood true, mPrevLocation==null");
            return true;
        }

        long delta = System.currentTimeMillis() - mStartedTime;
        float dist = newLocation.distanceTo(mPrevLocation);

        // With interval 5000 and distance 10, a fix that arrives 6000 ms later but only 8 m away
        // is rejected. The baseline stays unchanged, so later fixes are still measured from the
        // old point and time.
        if (delta > mRequestInterval && dist >= mRequestDistance) {
            mStartedTime = System.currentTimeMillis();
            mPrevLocation = newLocation;
            LogUtils.LOGD(TAG, "isLocationGood true, delta: " + delta + ", dist " + dist);
            return true;
        }

        LogUtils.LOGD(TAG, "isLocationGood false, delta: " + delta + ", dist " + dist);
        return false;
    }

    public synchronized void reset() {
        mPrevLocation = null;
        mStartedTime = 0;
    }
}
