/*
 * Request body that sends one airport string under the JSON key "airport" instead of the field
 * name mAirport.
 */
package apinew.rest.model;

import com.google.gson.annotations.SerializedName;

public class ApiRequestAirportNotams {

    @SerializedName("airport")
    public final String mAirport;

    public ApiRequestAirportNotams(String airport) {
        this.mAirport = airport;
    }

}
