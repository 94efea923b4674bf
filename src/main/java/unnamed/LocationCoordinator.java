/*
 * start creates one HandlerThread, only once, and schedules syncTask, which reposts itself after
 * each run while running is set. start also registers a landing listener that posts an extra sync
 * to the same handler, so every sync runs one after another on that thread. stop cancels
 * everything queued and detaches the listener, and release quits the thread. lastQueuedPointId
 * carries over from one sync to the next, and that is how each point is handed to a job only once.
 */
package unnamed;

import lorrevio.App;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import apinew.jobs.FlightTrackAddPointJob;
import apinew.rest.model.ApiResponsePlans;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.Track;
import com.DradeNor.database.model.TrackPointLocation;
import com.DradeNor.database.model.plan.PlanData;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

/**
 * Works in the background for the flight tracker: ends stays that ran out, ties a new track to the
 * active flight plan of its aircraft, and sends the points not yet sent with
 * FlightTrackAddPointJob, which closes the flight once it has landed. Runs every SYNC_INTERVAL
 * and right after a landing.
 */
public class LocationCoordinator {
    public static final String TAG = "LocationCoordinator";
    public static final long SYNC_INTERVAL = 60 * 1000;

    public final TrackingServiceHelper settings;
    public final FlightTracker flightTracker;
    public HandlerThread thread;
    public Handler handler;
    /** Highest point id already handed to a job, so a point is sent once. */
    public long lastQueuedPointId = -1;
    /**
     * Guarded by this object's lock; stop clears it so that a sync already running does not repost
     * itself.
     */
    private boolean running;

    public final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            sync();
            synchronized (LocationCoordinator.this) {
                // The looper check means that a direct call of run from another thread does not
                // schedule a new chain on the handler.
                if (running && handler != null && handler.getLooper() == Looper.myLooper()) {
                    handler.postDelayed(this, SYNC_INTERVAL);
                }
            }
        }
    };

    public LocationCoordinator(TrackingServiceHelper settings, FlightTracker flightTracker) {
        this.settings = settings;
        this.flightTracker = flightTracker;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new HandlerThread(TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        running = true;
        // Removing first keeps a repeated start from queueing a second chain of syncs.
        handler.removeCallbacks(syncTask);
        handler.postDelayed(syncTask, SYNC_INTERVAL);
        flightTracker.setOnLandedListener(new Runnable() {
            @Override
            public void run() {
                // Moves the sync from the thread that processed the landing fix onto the
                // coordinator's own thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sync();
                    }
                });
            }
        });
    }

    public synchronized void stop() {
        running = false;
        flightTracker.setOnLandedListener(null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public synchronized void release() {
        if (thread != null) {
            // quitSafely lets the messages already due finish before the looper ends; a later
            // start then creates a new thread.
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public void sync() {
        flightTracker.checkStay(System.currentTimeMillis());
        long trackId = flightTracker.getTrackId();
        // Before the first take-off the tracker's id is -1, so the database's active track is used
        // instead.
        Track track = trackId >= 0 ? Db.getTrackingSQL().getTrackByTrackId(trackId) : Db.getTrackingSQL().getActiveTrack();
        // An archived track, a missing track or no network ends this run without marking anything,
        // so the next run tries again.
        if (track == null || track.getStatus() == Track.STATUS.ARCHIVE.getIndex() || !settings.isNetworkAvailable()) {
            return;
        }
        // A flight id of 0 means the track is not yet tied to a plan, and points are sent only
        // once it is.
        if (track.getFlightId() == 0) {
            track = bindToFlight(track);
            if (track == null) {
                return;
            }
        }
        List<TrackPointLocation> points = new ArrayList<>();
        for (TrackPointLocation point : Db.getTrackingSQL().getTrackPoints(track.getTrackId(), true)) {
            // Keeps the points whose ids are above the last one queued. Example: with 40 queued
            // and stored ids 38 to 45, ids 41 to 45 are sent. The last element is taken as the new
            // highest id, so the query's order must be ascending.
            if (point.getPointId() > lastQueuedPointId) {
                points.add(point);
            }
        }
        if (!points.isEmpty()) {
            lastQueuedPointId = points.get(points.size() - 1).getPointId();
            LogUtils.LOGD(TAG, "sending " + points.size() + " points of track " + track.getTrackId());
            App.getJobManager().addJobInBackground(new FlightTrackAddPointJob(track, points, settings));
        }
    }

    /**
     * Ties the track to the active plan flown with its aircraft, or to the only active plan.
     * Returns the updated track, or null while no plan fits.
     */
    public Track bindToFlight(Track track) {
        ApiResponsePlans response = settings.fetchActivePlans();
        List<PlanData> plans = response != null ? response.getPlanList() : null;
        if (plans == null || plans.isEmpty()) {
            return null;
        }
        // With exactly one active plan, that plan is the fallback; an aircraft match in the loop
        // overrides it.
        PlanData flight = plans.size() == 1 ? plans.get(0) : null;
        for (PlanData plan : plans) {
            if (track.getAircraftId() != null && track.getAircraftId().equals(plan.getAircraftId())) {
                flight = plan;
                break;
            }
        }
        if (flight == null || flight.getPlanId() == null) {
            return null;
        }
        Db.getTrackingSQL().updateTrackFlightId(track.getTrackId(), flight.getPlanId());
        // Only a NEW track is promoted to ACTIVE; any other status is kept.
        if (track.getStatus() == Track.STATUS.NEW.getIndex()) {
            Db.getTrackingSQL().updateTrackStatus(track.getTrackId(), Track.STATUS.ACTIVE);
        }
        // Re-read so that the caller gets the stored flight id and status.
        return Db.getTrackingSQL().getTrackByTrackId(track.getTrackId());
    }
}
