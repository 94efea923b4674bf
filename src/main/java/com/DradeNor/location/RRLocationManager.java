/*
 * Keeps one platform LocationListener per client, all under the instance lock. A subscribe first
 * drops the client's earlier listener. It then registers a new listener on each enabled provider
 * that the priority selects. Last, it hands the client the newest cached fix among those
 * providers. Live fixes arrive later on the main looper. An unsubscribe removes the listener from
 * every provider in one call.
 */
package com.DradeNor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.DradeNor.location.clients.LocationClient;

import java.util.HashMap;
import java.util.Map;

import utils.LogUtils;

/**
 * Location updates from Android's LocationManager, one listener per client. A new client first
 * gets the last known fix (fromCache = true), then live fixes.
 */
public class RRLocationManager {

    public static final String TAG = RRLocationManager.class.getSimpleName();

    /**
     * Created lazily inside the class-locked getInstance, so concurrent first calls still build
     * only one instance.
     */
    private static RRLocationManager sInstance;

    private final LocationManager mLocationManager;
    /**
     * Keyed by the client's equals/hashCode, which gives at most one listener per client.
     */
    private final Map<LocationClient, LocationListener> mListeners = new HashMap<>();

    private RRLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized RRLocationManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so this long-lived singleton holds on to no
            // activity.
            sInstance = new RRLocationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void subscribeOnLocationUpdates(final LocationClient client, RequestParameters parameters) {
        // Without this step a second subscribe would leave the old listener registered, and the
        // client would get each fix twice.
        unSubscribeFromLocationUpdates(client);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Runs on the main thread, because requestLocationUpdates below passes the main
                // looper.
                client.onLocationUpdates(location, false);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            Location lastKnown = null;
            for (String provider : getProviders(parameters)) {
                // If no selected provider is enabled, the listener is still stored, but it hears
                // nothing and no cached fix is sent.
                if (!mLocationManager.isProviderEnabled(provider)) {
                    continue;
                }
                mLocationManager.requestLocationUpdates(provider, parameters.interval,
                        parameters.smallestDisplacement, listener, Looper.getMainLooper());
                Location location = mLocationManager.getLastKnownLocation(provider);
                // Keeps the fix with the latest time, e.g. a GPS fix at 1000 ms and a network fix
                // at 1500 ms give the network one.
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
            mListeners.put(client, listener);
            if (lastKnown != null) {
                // Delivered at once on the caller's thread while the lock is held, before any live
                // fix can arrive.
                client.onLocationUpdates(lastKnown, true);
            }
        } catch (SecurityException e) {
            // A missing permission only logs; the client receives nothing and no error reaches the
            // caller.
            LogUtils.LOGE(TAG, "No location permission: " + e.getMessage());
        }
    }

    public synchronized void unSubscribeFromLocationUpdates(LocationClient client) {
        LocationListener listener = mListeners.remove(client);
        if (listener != null) {
            mLocationManager.removeUpdates(listener);
        }
    }

    private static String[] getProviders(RequestParameters parameters) {
        // Any priority other than HIGH_ACCURACY, including BALANCED_POWER_ACCURACY, uses the
        // network provider only.
        if (parameters.priority == RequestParameters.PRIORITY_HIGH_ACCURACY) {
            return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
        return new String[]{LocationManager.NETWORK_PROVIDER};
    }
}
