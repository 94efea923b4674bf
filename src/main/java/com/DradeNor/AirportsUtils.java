/*
 * Builds display strings for an airport: a space-joined label and a rounded distance in nautical
 * miles.
 */
package com.DradeNor;

import android.location.Location;
import android.text.TextUtils;

import com.DradeNor.database.model.Airport;

/**
 * Airport related utils
 */
public class AirportsUtils {

    /**
     * Skips empty parts without doubling spaces; ICAO "EGLL", IATA "LHR", name "Heathrow" gives
     * "EGLL LHR Heathrow", and a null airport gives "".
     */
    public static String createAirportDisplayName(Airport airport) {
        StringBuilder builder = new StringBuilder(50);
        if(airport != null) {
            if(!TextUtils.isEmpty(airport.getIcao())) {
                builder.append(airport.getIcao());
            }
            if(!TextUtils.isEmpty(airport.getIata())) {
                if(!TextUtils.isEmpty(airport.getIcao())) {
                    builder.append(" ");
                }
                builder.append(airport.getIata());
            }
            if(!TextUtils.isEmpty(airport.getName())) {
                if(builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(airport.getName());
            }
        }
        return builder.toString();
    }

    /**
     * Returns "" if either location is missing; 9260 m / 1852 rounds to 5, giving "5 NM".
     */
    public static String createDistanceLabel(Airport airport, Location location) {
        String distanceLabel = "";
        if(airport != null && location != null && airport.getLocation() != null) {
            double distance = airport.getLocation().distanceTo(location);

            // metres to nautical miles
            distanceLabel = Math.round(distance / 1852.0) + " NM";
        }
        return distanceLabel;
    }
}
