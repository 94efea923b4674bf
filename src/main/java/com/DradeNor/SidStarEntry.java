/*
 * Turns one split row of SID/STAR text data into a SidStar model, using each enum constant's
 * ordinal as the column index. getSidStar reads every column through getRawItem, which gives an
 * empty string for any column past the end of the row. It then converts id to Long, distance to
 * Double, and the SID and deletion flags to booleans by comparing them with "1". Any failure
 * during conversion is logged and null is returned instead of a partial object.
 */
package com.DradeNor;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.DradeNor.database.model.SidStar;

import utils.LogUtils;

/**
 * Describes the columns of a raw sid-star entry
 * so the appropriated item can easily be extracted from the raw data
 * by the ordinal of its column.
 */

public enum SidStarEntry {

    /**
     * Declaration order is the column order: id reads column 0 and is_deleted reads column 12, so
     * reordering or inserting a constant shifts every read.
     */
    id,
    ident,
    terminator,
    route,
    RWY,
    MEA,
    MAA,
    SID,
    airportUrn,
    terminatorURN,
    routeURN,
    distance,
    is_deleted;

    public static final String TAG = SidStarEntry.class.getSimpleName();
    /**
     * A flag column is true only when it equals "1"; any other value, including the empty string
     * for a missing column, gives false.
     */
    public static final String IS_DELETED = "1";
    public static final String IS_SID = "1";

    /**
     * Short rows don't throw: a row of 10 parts gives "" for distance (ordinal 11).
     */
    public static String getRawItem(String[] raw_parts, int entry_ordinal) {

        return raw_parts.length > entry_ordinal ? raw_parts[entry_ordinal] : "";
    }

    @Nullable
    public static SidStar getSidStar(String[] parts){

        SidStar sid_star = null;

        try {
            String id = getRawItem(parts, SidStarEntry.id.ordinal());
            String ident = getRawItem(parts, SidStarEntry.ident.ordinal());
            String terminator = getRawItem(parts, SidStarEntry.terminator.ordinal());
            String route = getRawItem(parts, SidStarEntry.route.ordinal());
            String rwy = getRawItem(parts, SidStarEntry.RWY.ordinal());
            String MEA = getRawItem(parts, SidStarEntry.MEA.ordinal());
            String MAA = getRawItem(parts, SidStarEntry.MAA.ordinal());
            String is_sid = getRawItem(parts, SidStarEntry.SID.ordinal());
            String airport_urn = getRawItem(parts, SidStarEntry.airportUrn.ordinal());
            String terminator_urn = getRawItem(parts, SidStarEntry.terminatorURN.ordinal());
            String route_urn = getRawItem(parts, SidStarEntry.routeURN.ordinal());
            String distance = getRawItem(parts, SidStarEntry.distance.ordinal());
            String is_deleted = getRawItem(parts, SidStarEntry.is_deleted.ordinal());

            // An empty or non-numeric id or distance makes Long.valueOf or Double.valueOf throw
            // NumberFormatException; a null parts array fails in getRawItem. Both are caught
            // below.
            sid_star = new SidStar(Long.valueOf(id),
                    ident,
                    terminator,
                    route,
                    rwy,
                    MEA,
                    MAA,
                    TextUtils.equals(IS_SID, is_sid),
                    airport_urn,
                    terminator_urn,
                    route_urn,
                    Double.valueOf(distance),
                    TextUtils.equals(IS_DELETED, is_deleted));
        } catch (Exception e) {
            // Only the message is logged, and sid_star stays null, so callers must check the
            // result for null.
            LogUtils.LOGD(TAG, e.getMessage());
        }

        return sid_star;
    }

}
