/*
 * Request body for a documents-by-URN call; Gson writes the array under the JSON key "urns".
 */
package com.DradeNor.activity.airport.details.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.google.gson.annotations.SerializedName;

public class ApiRequestAirportDocumentsByUrns {

    @SerializedName("urns")
    public final String[] mAirportUrns;

    public ApiRequestAirportDocumentsByUrns(@NonNull @Size(min = 1) String[] airportUrnArray) {

        mAirportUrns = airportUrnArray;
    }

}
