/*
 * Pairs one airport's weather with the airport name and an error text read by Gson.
 */
package apinew.model.weather;

import com.google.gson.annotations.SerializedName;

public class AirportWeather {
    @SerializedName("airport")
    public final String mAirport;
    @SerializedName("weather")
    public final Weather mWeather;
    @SerializedName("error")
    public final String mError;

    /**
     * Builds a wrapper around local data, using empty strings rather than null for airport and
     * error.
     */
    public AirportWeather(Weather weather) {
        mAirport = "";
        mWeather = weather;
        mError = "";
    }

    public String getAirport() {
        return mAirport;
    }

    public String getError() {
        return mError;
    }

    public Weather getWeather() {
        return mWeather;
    }
}
