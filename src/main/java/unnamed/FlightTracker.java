/*
 * Every public method is synchronized on the tracker, so fixes from the location feed, checkStay
 * calls from LocationCoordinator's thread and the setters never interleave. startTracking creates
 * the filter and sets active, and processLocation ignores fixes until active is set. A landing
 * runs the registered listener while the tracker's lock is still held. release and stopTracking
 * both clear active; only stopTracking also resets the state and the filter.
 */
package unnamed;

import lorrevio.App;

import android.location.Location;

import com.DradeNor.R;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Track;
import com.DradeNor.database.model.TrackPointLocation;
import com.DradeNor.database.model.aircraft.Aircraft;

import services.TrackingServiceProducer.FlightState;

import utils.LogUtils;
import utils.track.AddPointJob;
import utils.track.LocationFilter;

/**
 * Turns the GPS fixes into a flight track. Waiting (UNDEF), a fix at take-off speed starts a new
 * track (FLYING). A fix at taxi speed or slower starts a stay (STAY); take-off speed again resumes
 * the flight, and a stay of STAY_TIME ends it as landed. The take-off and landing fixes are always
 * stored, the fixes in between only when the LocationFilter passes them.
 */
public class FlightTracker {
    public static final String TAG = "FlightTracker";
    /** m/s, about 39 kt */
    public static final float TAKE_OFF_SPEED = 20f;
    /** m/s, about 16 kt */
    public static final float STAY_SPEED = 8f;
    /**
     * Two minutes in milliseconds, compared with the differences between Location fix times.
     */
    public static final long STAY_TIME = 2 * 60 * 1000;

    public final TrackingServiceHelper settings;
    public Aircraft aircraft;
    public FlightState flightState = FlightState.UNDEF;
    public boolean active;
    public LocationFilter filter;
    /**
     * -1 until the first take-off; it keeps the last track's id after landing, so getTrackId still
     * returns it.
     */
    public long trackId = -1;
    /**
     * The first slow fix of the current stay: STAY_TIME is counted from its time, and checkStay
     * lands at this location.
     */
    public Location stayLocation;
    public Runnable onLandedListener;

    public FlightTracker(TrackingServiceHelper settings) {
        this.settings = settings;
    }

    public synchronized void setAircraft(Aircraft craft) {
        aircraft = craft;
    }

    /**
     * Falls back to the aircraft stored for tracking.
     */
    public synchronized Aircraft getAircraft() {
        if (aircraft == null) {
            aircraft = settings.getLastAircraft();
        }
        return aircraft;
    }

    public synchronized void setFlightState(FlightState state) {
        flightState = state;
    }

    public synchronized FlightState getFlightState() {
        return flightState;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized long getTrackId() {
        return trackId;
    }

    public synchronized void setOnLandedListener(Runnable listener) {
        onLandedListener = listener;
    }

    public synchronized void startTracking() {
        // The interval preference is multiplied by 1000 in long arithmetic, turning a seconds
        // value into milliseconds; the distance is passed on as read.
        long interval = settings.getIntPreference(R.string.keyRequestInterval, R.integer.default_location_time_request_value) * 1000L;
        long distance = settings.getIntPreference(R.string.keyRequestDistance, R.integer.default_location_distance_request_value);
        filter = new LocationFilter(interval, distance);
        flightState = FlightState.UNDEF;
        stayLocation = null;
        active = true;
    }

    public synchronized void stopTracking() {
        active = false;
        flightState = FlightState.UNDEF;
        stayLocation = null;
        if (filter != null) {
            filter.reset();
        }
    }

    public synchronized void processLocation(boolean isTracking, Location location) {
        if (!isTracking || !active || location == null) {
            return;
        }
        // A fix without speed counts as 0, so it can start a stay while FLYING but never triggers
        // a take-off.
        float speed = location.hasSpeed() ? location.getSpeed() : 0f;
        switch (flightState) {
            case UNDEF:
                if (speed >= TAKE_OFF_SPEED) {
                    takeOff(location);
                }
                break;
            case FLYING:
                // The slow fix becomes the stay's start and is still stored if the filter passes
                // it.
                if (speed <= STAY_SPEED) {
                    flightState = FlightState.STAY;
                    stayLocation = location;
                }
                storeIfGood(location);
                break;
            case STAY:
                if (speed >= TAKE_OFF_SPEED) {
                    flightState = FlightState.FLYING;
                    stayLocation = null;
                    storeIfGood(location);
                } else if (location.getTime() - stayLocation.getTime() >= STAY_TIME) {
                    // Example: a stay began at fix time t; a slow fix at t + 120000 ms lands the
                    // flight at this latest fix. A fast fix before that resumes FLYING and drops
                    // the stay.
                    land(location);
                }
                break;
        }
    }

    /**
     * Ends a stay that lasted STAY_TIME by now, also when no further fix arrives.
     */
    public synchronized void checkStay(long now) {
        // Compares the caller's clock time with the stay's fix time; landing here stores the
        // stay's first fix, because no later fix arrived.
        if (active && flightState == FlightState.STAY && now - stayLocation.getTime() >= STAY_TIME) {
            land(stayLocation);
        }
    }

    private void takeOff(Location location) {
        trackId = settings.insertNewTrack(getAircraft());
        LogUtils.LOGD(TAG, "take-off, track " + trackId);
        flightState = FlightState.FLYING;
        // After the reset, the take-off fix goes through the filter with its result ignored, so
        // the filter sees it before any later fix. The fix itself is stored whatever the filter
        // says.
        filter.reset();
        filter.isLocationGood(location);
        storePoint(location, true, false);
        settings.showStartNotification("Tracking the flight");
    }

    private void land(Location location) {
        LogUtils.LOGD(TAG, "landed, track " + trackId);
        flightState = FlightState.UNDEF;
        stayLocation = null;
        // The landing point is stored before the status update and the listener, so a sync started
        // by the listener already finds it.
        storePoint(location, false, true);
        Db.getTrackingSQL().updateTrackStatus(trackId, Track.STATUS.LANDED);
        settings.showStartNotification("Waiting for a new flight");
        // The listener runs inside this tracker's lock.
        if (onLandedListener != null) {
            onLandedListener.run();
        }
    }

    private void storeIfGood(Location location) {
        if (filter.isLocationGood(location)) {
            storePoint(location, false, false);
        }
    }

    private void storePoint(Location location, boolean takeOff, boolean landed) {
        TrackPointLocation point = new TrackPointLocation(location);
        point.setTrackId(trackId);
        point.setTakeOff(takeOff);
        point.setLanded(landed);
        // The id returned by the insert is stored back on the point, then an AddPointJob for the
        // track is queued in the background.
        point.setPointId(Db.getTrackingSQL().insertTrackPoint(point));
        App.getJobManager().addJobInBackground(new AddPointJob(trackId));
    }

    public synchronized void release() {
        onLandedListener = null;
        // The state and the filter are left as they are; clearing active alone makes
        // processLocation and checkStay do nothing from now on.
        active = false;
    }
}
