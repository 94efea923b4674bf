package com.DradeNor.location;

import android.content.Context;
import android.location.LocationManager;
import android.util.Pair;

public class LocationUtils {

    public static final double KM_PER_DEGREE_LATITUDE = 111.32;

    /** Location is on when the GPS or the network provider is enabled. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isGpsProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Degrees of latitude (first) and of longitude (second) per kilometre at the given latitude. */
    public static Pair<Float, Float> getCoefficient(double latitude) {
        double cos = Math.max(Math.cos(Math.toRadians(latitude)), 0.01);
        return new Pair<>((float) (1 / KM_PER_DEGREE_LATITUDE), (float) (1 / (KM_PER_DEGREE_LATITUDE * cos)));
    }
}
