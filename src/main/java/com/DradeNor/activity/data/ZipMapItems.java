/*
 * Maps download file names and sync entry names to the product names shown to users. The table is
 * filled once in a static block, and getHumanReadableFileName falls back to the name it was given
 * when no entry exists.
 */
package com.DradeNor.activity.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ZipMapItems {

    public static final String ZIP_FILE_AIRWAYS = "airways.mbtiles.zip";
    public static final String ZIP_FILE_AIRWAYS_DB = "airways.sqlite.zip";
    public static final String ZIP_FILE_AIRWAYS_NAT = "airways_nat.sqlite.zip";
    public static final String ZIP_FILE_AIRPORTS = "airports.sqlite.zip";
    public static final String ZIP_FILE_WAYPOINTS = "waypoints.sqlite.zip";
    public static final String ZIP_FILE_VRP_POINTS = "vrp_points.sqlite.zip";
    /**
     * Not a zip name: the user-waypoint entry is keyed by this text, which differs from
     * USER_WAYPOINTS only in case.
     */
    public static final String ZIP_FILE_USER_WAYPOINTS = "User waypoints";
    public static final String ZIP_FILE_AIRBP = "airbp.sqlite.zip";
    public static final String ZIP_FILE_CITIES = "cities.sqlite.zip";
    public static final String ZIP_FILE_COUNTRIES = "countries.sqlite.zip";
    public static final String SIDS_AND_STARS = "SIDs and STARs";
    public static final String USER_WAYPOINTS = "User Waypoints";
    /**
     * Not in the map, so its lookup returns the file name itself.
     */
    public static final String ZIP_FILE_OSMBASEMAP = "osmbasemap.mbtiles.zip";

    /**
     * From zip file name to human readable product name
     */
    public static final Map<String, String> ZIP_SUPPORTED_FILES;

    static {
        ZIP_SUPPORTED_FILES = new HashMap<>();

        ZIP_SUPPORTED_FILES.put(ZIP_FILE_AIRWAYS, "Airways");
        // Two file names share the label Airways.
        ZIP_SUPPORTED_FILES.put(ZIP_FILE_AIRWAYS_DB, "Airways");
        ZIP_SUPPORTED_FILES.put(ZIP_FILE_AIRWAYS_NAT, "NAT Tracks");
        ZIP_SUPPORTED_FILES.put(ZIP_FILE_AIRPORTS, "Airports");
        ZIP_SUPPORTED_FILES.put(ZIP_FILE_WAYPOINTS, "Waypoints");
        ZIP_SUPPORTED_FILES.put(ZIP_FILE_VRP_POINTS, "VRP Points");
        ZIP_SUPPORTED_FILES.put(ZIP_FILE_USER_WAYPOINTS, USER_WAYPOINTS);
        ZIP_SUPPORTED_FILES.put(ZIP_FILE_AIRBP, "Air BP");
        ZIP_SUPPORTED_FILES.put(ZIP_FILE_CITIES, "Cities");
        ZIP_SUPPORTED_FILES.put(ZIP_FILE_COUNTRIES, "Countries");
        // Maps to itself, so the lookup returns the same text either way.
        ZIP_SUPPORTED_FILES.put(SIDS_AND_STARS, SIDS_AND_STARS);
    }

    public static String getHumanReadableFileName(String zipFileName) {
        String humanReadableZipFileName = ZIP_SUPPORTED_FILES.get(zipFileName);
        // A missing or empty entry returns the input unchanged, including null.
        if (!TextUtils.isEmpty(humanReadableZipFileName)) {
            return humanReadableZipFileName;
        }
        return zipFileName;
    }

}
