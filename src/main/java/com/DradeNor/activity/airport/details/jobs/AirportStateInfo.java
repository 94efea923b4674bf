/*
 * Holds, without changing it, one snapshot of an airport details screen: the airport, its
 * documents grouped by a string key, a lookup from string keys to maps of long ids to integer
 * positions, and a status code for the document load. All four values are set once in the
 * constructor. Each one is exposed both as a public final field and through a getter.
 */
package com.DradeNor.activity.airport.details.jobs;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.DocumentListItem;

import java.util.List;
import java.util.Map;

public class AirportStateInfo {

    public final AirportListItem mAirport;
    public final Map<String, List<DocumentListItem>> mDocuments;
    public final int mDocumentsState;
    public final Map<String, Map<Long, Integer>> mMapPositionUUID;


    /**
     * Any of the three references may be null, and the maps are stored as given, not copied. The
     * annotation limits documentResponseState to 100 through 400, but nothing checks this at
     * runtime.
     */
    public AirportStateInfo(@Nullable final AirportListItem airport,
                            @Nullable final Map<String, Map<Long, Integer>> mapPositionUUID,
                            @Nullable final Map<String, List<DocumentListItem>> documents,
                            @IntRange(from = 100, to = 400) int documentResponseState) {

        this.mAirport = airport;
        this.mMapPositionUUID = mapPositionUUID;
        this.mDocuments = documents;
        this.mDocumentsState = documentResponseState;

    }


    /**
     * Returns null when the snapshot was built without an airport.
     */
    @Nullable
    public AirportListItem getAirport() {
        return mAirport;
    }

    /**
     * May return null, so callers must check before reading the document groups.
     */
    @Nullable
    public Map<String, List<DocumentListItem>> getDocuments() {
        return mDocuments;
    }

    public int getDocumentsState() {
        return mDocumentsState;
    }

    /**
     * Unlike the other getters, this one carries no nullability annotation, yet it can still
     * return null because the constructor accepts null here.
     */
    public Map<String, Map<Long, Integer>> getMapPositionUUID() {
        return mMapPositionUUID;
    }
}
