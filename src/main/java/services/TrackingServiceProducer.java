/*
 * Android service that gathers location fixes and passes them to a flight tracker. The constructor
 * builds the settings helper first, then the FlightTracker and LocationCoordinator that depend on
 * it. onCreate starts the coordinator and calls initLocationService, which registers this object
 * as location listener and GPS status listener only while the stored tracking status is on.
 * startTracking and stopTracking flip the in-memory flag and the stored status and register or
 * drop the listeners. Fixes that pass the accuracy filter go to the tracker, and onUnbind stops
 * the service unless tracking is on.
 */
package services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.downloadmanager.notifications.AbstractNotification;

import java.util.concurrent.Executors;

import unnamed.TrackingService;
import unnamed.LocationCoordinator;
import unnamed.FlightTracker;
import unnamed.TrackingServiceHelper;

import utils.LogUtils;

import static utils.Constants.BINDFOREGROUND_ACTION;
import static utils.Constants.STARTFOREGROUND_ACTION;
import static utils.Constants.STOPFOREGROUND_ACTION;
import static utils.LogUtils.LOGD;

public class TrackingServiceProducer extends Service implements TrackingService, GpsStatus.Listener , LocationListener {

    public static final String logTag = TrackingServiceProducer.class.getSimpleName();
    /**
     * Returned from onBind; LocalBinder hands in-process clients this very instance, so they call
     * its methods directly.
     */
    public final IBinder binder = new LocalBinder();

    public final TrackingServiceHelper settings;

    /**
     * Both startTracking and stopTracking reset the tracker's state to UNDEF.
     */
    public enum FlightState {
        UNDEF,
        FLYING,
        STAY
    }

    /**
     * Preference value times 1000, e.g. a stored 5 gives 5000 ms; it is the minimum time passed to
     * requestLocationUpdates.
     */
    public long updateInterval; // here in mills
    /**
     * Passed, cast to float, as the minimum distance between updates.
     */
    public long distanceInterval;

    public final FlightTracker flightTracker;
    public final LocationCoordinator locationCoordinator;
    /**
     * Null until initLocationService fetches it; stopTracking sets it back to null so the next
     * start fetches it again.
     */
    public LocationManager locationManager;

    public BroadcastReceiver stateReceiver;

    /**
     * In-memory copy of settings.setTrackingStatus; initLocationService overwrites it with
     * settings.isTracking().
     */
    public boolean tracking = false;

    /**
     * From API 24 the GPS status comes through GnssStatus (apps targeting API 31 and above may no
     * longer add a GpsStatus listener); its events go to onGpsStatusChanged with the GpsStatus numbers.
     */
    public final GnssStatus.Callback gnssStatusCallback = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? null : new GnssStatus.Callback() {
        @Override public void onStarted() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED); }
        @Override public void onStopped() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED); }
        @Override public void onFirstFix(int ttffMillis) { onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX); }
    };

    public class LocalBinder extends Binder {
        public TrackingServiceProducer getService() {
            return TrackingServiceProducer.this;
        }
    }

    /**
     * Order matters: settings must exist before FlightTracker, and both before
     * LocationCoordinator, which takes them as arguments.
     */
    public TrackingServiceProducer() {
        // the executor is created but never used
        Executors.newSingleThreadScheduledExecutor();
        settings = new TrackingServiceHelper();
        flightTracker =  new FlightTracker(settings);
        locationCoordinator =  new LocationCoordinator(settings, flightTracker);

        updateInterval = settings.getIntPreference(R.string.keyRequestInterval, R.integer.default_location_time_request_value)*1000;
        distanceInterval = settings.getIntPreference(R.string.keyRequestDistance, R.integer.default_location_distance_request_value);
    }

    /**
     * craft must be non-null, since its id is read and stored in settings after the tracker gets
     * it.
     */
    @Override
    public void setAircraft(Aircraft craft) {
        flightTracker.setAircraft(craft);
        settings.setAircraftId(craft.getAircraftId());
    }

    @Override
    public Aircraft getAircraft() {
        return flightTracker.getAircraft();
    }

    @Override
    public boolean isTracking() {
        return tracking;
    }

    /**
     * Stops the tracker, resets its state, clears the flag and stored status, and detaches the
     * listeners. If removeUpdates throws SecurityException, this is only logged and
     * locationManager stays set. The tracker is then marked inactive and the stop notification
     * shown.
     */
    @Override
    public void stopTracking() {
        LogUtils.LOGD(logTag, "stopTracking");
        flightTracker.stopTracking();

        flightTracker.setFlightState(FlightState.UNDEF);
        tracking = false;
        settings.setTrackingStatus(false);

        // Removes whichever status listener was registered: the GNSS callback when it exists (API
        // 24 and above), otherwise the legacy GpsStatus listener.
        if (locationManager!=null) {
            if (gnssStatusCallback != null) locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            else locationManager.removeGpsStatusListener(this);
            try {
                locationManager.removeUpdates(this);
                // Clearing it makes startTracking run initLocationService again next time.
                locationManager = null;
            } catch (SecurityException e) {
                LOGD("mLocationManager PERMISSION_EXCEPTION", "PERMISSION_NOT_GRANTED");
            }
        }
        flightTracker.setActive(false);
        settings.showStopNotification();
    }

    @Override
    public void startTracking() {
        LOGD(logTag, "startTracking");

        // Intervals are read again so a changed preference is used by the next location request.
        updateInterval = settings.getIntPreference(R.string.keyRequestInterval, R.integer.default_location_time_request_value)*1000;
        distanceInterval = settings.getIntPreference(R.string.keyRequestDistance, R.integer.default_location_distance_request_value);
        flightTracker.setFlightState(FlightState.UNDEF);

        tracking = true;

        // Stored before initLocationService runs, because that method takes the flag from
        // settings.isTracking() and registers nothing when it is false.
        settings.setTrackingStatus(true);

        // With a manager already present and GPS enabled, the existing registration is kept and
        // the intervals read above are not passed to it.
        if (locationManager==null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            initLocationService();
        }
        flightTracker.startTracking();
        settings.showStartNotification("Waiting for a new flight");
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void initLocationService() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LOGD(logTag, "initLocationService checkSelfPerm error");
            return;
        }

        LOGD(logTag, "initLocationService addGpsStatusListener");

        // After a restart, onCreate resumes updates if tracking was stored as on.
        tracking = settings.isTracking();
        // init locationManager
        if (tracking) {
            if (locationManager==null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                LOGD(logTag, "initLocationService mLocationManager trying to connect");
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            }

            if (locationManager != null) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setSpeedRequired(true);
                // With enabledOnly true, only enabled providers qualify; null or empty means the
                // status listener is still registered but no updates are requested.
                String providerName = locationManager.getBestProvider(criteria, true);
                LOGD(logTag, "initLocationService mLocationManager best provider: "+providerName);

                if (gnssStatusCallback != null) {
                    // Removing before adding keeps repeated calls from registering the listener
                    // twice.
                    locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                    locationManager.registerGnssStatusCallback(gnssStatusCallback);
                } else {
                    locationManager.removeGpsStatusListener(this);
                    locationManager.addGpsStatusListener(this);
                }

                if (providerName != null && providerName.length() > 0) {
                    LOGD(logTag, "initLocationService mLocationManager requesting updates interval: "+updateInterval+", dist: "+distanceInterval);
                    // Drops any earlier request so only one, with the current intervals, stays
                    // active.
                    locationManager.removeUpdates(this);
                    locationManager.requestLocationUpdates(providerName, updateInterval, (float) distanceInterval, this);
                    locationManager.getLastKnownLocation(providerName);
                }
            }
        }
    }

    /**
     * The current tracking flag is passed along with each fix to the tracker.
     */
    public final void dispatchLocation(Location location) {
        // dispatch location to the flightTracker
        flightTracker.processLocation(isTracking(), location);
    }

    public final void startForegroundNotification() {
        // Tapping the notification opens MainActivity; the channel comes from
        // AbstractNotification.createNotificationChannel.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, AbstractNotification.createNotificationChannel(getApplicationContext(), R.string.notification_channel_tracking, TrackingServiceProducer.class))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText("Tracking service moved to foreground")
                .setContentIntent(pendingIntent).build();
        // Notification id 1 keeps the service in the foreground until stopForegroundNotification.
        startForeground(1, notification);
    }

    public final void stopForegroundNotification() {
        // true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOGD(logTag, "onBind");

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOGD(logTag, "onCreate");

        // The coordinator is started before initLocationService can request any updates.
        locationCoordinator.start();

        initLocationService();
    }

    /**
     * Unregisters the receiver if one is set and detaches the location and status listeners,
     * logging a SecurityException. It then stops and releases the coordinator and releases the
     * tracker, calling super last.
     */
    @Override
    public void onDestroy() {
        if(stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }

        if (locationManager != null) {
            if (gnssStatusCallback != null) locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            else locationManager.removeGpsStatusListener(this);
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                LOGD("mLocationManager PERMISSION_EXCEPTION", "PERMISSION_NOT_GRANTED");
            }
        }

        locationCoordinator.stop();
        locationCoordinator.release();

        flightTracker.release();

        LOGD(logTag, "onDestroy");
        super.onDestroy();
    }

    /**
     * Only logs these three events; any other event number falls through the switch.
     */
    @Override
    public void onGpsStatusChanged(final int event) {
        switch(event) {
            case GpsStatus.GPS_EVENT_STARTED:
                LOGD(logTag, "onGpsStatusChanged GPS_EVENT_STARTED");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                LOGD(logTag, "onGpsStatusChanged GPS_EVENT_STOPPED");
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                LOGD(logTag, "onGpsStatusChanged GPS_EVENT_FIRST_FIX");
                break;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     * Null fixes are ignored, and only fixes with an accuracy below 200 m are passed on. A 150 m
     * fix is dispatched, while a fix at exactly 200 m or with no accuracy is only logged.
     */
    @Override
    public void onLocationChanged(final Location location) {
        if (location!=null) {
            if (location.hasAccuracy() && location.getAccuracy()<200) {
                LOGD(logTag, "onLocationChanged location: " + location.toString());
                dispatchLocation(location);
            } else {
                LOGD(logTag, "bad accuracy, onLocationChanged location: " + location.toString());
            }
        }
    }

    /**
     * Handles the foreground actions by intent action; a null intent or action, and
     * BINDFOREGROUND_ACTION, only log. START_NOT_STICKY means the system does not recreate the
     * service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOGD(logTag, "onStartCommand");
        if (intent!=null && intent.getAction()!=null) {
            if (intent.getAction().equals(STARTFOREGROUND_ACTION)) {
                LOGD(logTag, "STARTFOREGROUND_ACTION");
                startForegroundNotification();
            } else if (intent.getAction().equals(STOPFOREGROUND_ACTION)) {
                LOGD(logTag, "STOPFOREGROUND_ACTION");
                stopForegroundNotification();
            } else if (intent.getAction().equals(BINDFOREGROUND_ACTION)) {
                LOGD(logTag, "BINDFOREGROUND_ACTION");
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * While tracking is on, the service keeps running after the last client unbinds; otherwise it
     * leaves the foreground and stops itself.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LOGD(logTag, "onUnbind");
        if (!isTracking()) {
            stopForeground(true);
            stopSelf();
        }

        return super.onUnbind(intent);
    }
}
