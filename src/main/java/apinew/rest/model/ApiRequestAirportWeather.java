/*
 * Immutable request body holding one airport string, which Gson writes under "airport" rather than
 * mAirport.
 */
package apinew.rest.model;

import com.google.gson.annotations.SerializedName;

public class ApiRequestAirportWeather {

    @SerializedName("airport")
    public final String mAirport;

    public ApiRequestAirportWeather(String airport) {
        this.mAirport = airport;
    }

}
