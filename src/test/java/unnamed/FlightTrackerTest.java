/*
 * Runs the tracking service against a shadow location manager, feeds it timed GPS fixes, and
 * checks the flight tracker's state changes and the track it stores. The second test checks that
 * the stored interval and distance reach the GPS request, and that the service removes its
 * listeners when destroyed. gpsOn() must run before tracking starts, so the permissions and the
 * provider are in place. feed() idles the main looper after each fix, so the listener has run
 * before the assertions read the state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationRequest;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.DradeNor.R;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Track;
import com.DradeNor.database.model.TrackPointLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import services.TrackingServiceProducer;

/** GPS fixes through the tracking service make a track from take-off to landing. */
@RunWith(RobolectricTestRunner.class)
public class FlightTrackerTest {

    @After
    public void resetDb() {
        // Resets the database helper so tracks written by one test don't carry into the next.
        Db.resetDbHelper();
    }

    /**
     * Speed is in metres per second and accuracy is a fixed 10 m. Both clocks come from the same
     * seconds, so 60 gives a time of 60000 ms and an elapsed realtime of 60,000,000,000 ns.
     */
    private static Location fix(double lat, double lon, float speed, long seconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setAccuracy(10f);
        location.setTime(seconds * 1000);
        location.setElapsedRealtimeNanos(seconds * 1_000_000_000L);
        return location;
    }

    /** Grants the location permissions and turns GPS on. */
    private static LocationManager gpsOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    private static void feed(LocationManager locationManager, Location fix) {
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsTakeOffAndLandingFromGpsFixes() {
        LocationManager locationManager = gpsOn();

        TrackingServiceProducer service = Robolectric.buildService(TrackingServiceProducer.class).create().get();
        service.startTracking();

        feed(locationManager, fix(51.470, -0.460, 2f, 0));
        // A fix at 2 m/s doesn't open a track, so the id stays at -1.
        assertEquals(-1, service.flightTracker.getTrackId());

        // A fix at 40 m/s sixty seconds later is expected to start the track in the FLYING state
        // with a positive id.
        feed(locationManager, fix(51.480, -0.450, 40f, 60));
        long trackId = service.flightTracker.getTrackId();
        assertTrue(trackId > 0);
        assertEquals(TrackingServiceProducer.FlightState.FLYING, service.flightTracker.getFlightState());

        // A slow fix half an hour in moves the tracker to STAY, and this fix's time of 1800 s is
        // where the stay begins.
        feed(locationManager, fix(52.450, -1.740, 3f, 1800));
        assertEquals(TrackingServiceProducer.FlightState.STAY, service.flightTracker.getFlightState());
        // a short stop is no landing
        feed(locationManager, fix(52.452, -1.742, 2f, 1860));
        assertEquals(TrackingServiceProducer.FlightState.STAY, service.flightTracker.getFlightState());

        // STAY_TIME is in milliseconds, so dividing by 1000 gives seconds. This fix falls exactly
        // STAY_TIME after the stay began, which ends the flight and returns the state to UNDEF.
        feed(locationManager, fix(52.454, -1.744, 2f, 1800 + FlightTracker.STAY_TIME / 1000));
        assertEquals(TrackingServiceProducer.FlightState.UNDEF, service.flightTracker.getFlightState());

        Track track = Db.getTrackingSQL().getTrackByTrackId(trackId);
        assertEquals(Track.STATUS.LANDED.getIndex(), track.getStatus());
        List<TrackPointLocation> points = Db.getTrackingSQL().getTrackPoints(trackId, false);
        // The first stored point carries the take-off flag, and the landed point is the fix that
        // ended the stay, at latitude 52.454.
        assertTrue(points.get(0).isTakeOff());
        TrackPointLocation landed = Db.getTrackingSQL().getTrackPointLanded(trackId);
        assertNotNull(landed);
        assertEquals(52.454, landed.getLat(), 1e-9);
    }

    @Test
    public void storedIntervalIsRequestedAndUpdatesEndWithTheService() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = gpsOn();

        ServiceController<TrackingServiceProducer> controller = Robolectric.buildService(TrackingServiceProducer.class).create();
        // The preferences must be written before startTracking, which builds the request. The
        // stored interval of 5 comes back as 5000 ms, so it is held in seconds, while the distance
        // of 10 stays in metres.
        controller.get().settings.preferences.putInt(app.getString(R.string.keyRequestInterval), 5);
        controller.get().settings.preferences.putInt(app.getString(R.string.keyRequestDistance), 10);
        controller.get().startTracking();
        LocationRequest request = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(5000, request.getIntervalMillis());
        assertEquals(10f, request.getMinUpdateDistanceMeters(), 0f);

        // Destroying through the controller runs the service's teardown, which must leave no
        // location listener registered.
        controller.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
