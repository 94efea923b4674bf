/*
 * Reply whose JSON "data" array holds per-airport weather entries. The one-argument constructor
 * lets code wrap a single Weather value it already holds in the same shape.
 */
package apinew.rest.model;

import apinew.model.weather.AirportWeather;
import apinew.model.weather.Weather;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseAirportWeather extends ApiResponse {

    @SerializedName("data")
    public List<AirportWeather> mAirportsWeather;

    /**
     * Builds a list with exactly one AirportWeather entry, made from the given weather.
     */
    public ApiResponseAirportWeather(Weather weather) {
        mAirportsWeather = new ArrayList<>();
        mAirportsWeather.add(new AirportWeather(weather));
    }

    /**
     * Leaves the list null, to be filled from "data" during deserialization.
     */
    public ApiResponseAirportWeather() {

    }

    public List<AirportWeather> getAirportsWeather() {
        return mAirportsWeather;
    }

    @Override
    public String toString() {
        return "ApiResponseAirportWeather{" +
                "mAirportsWeather=" + mAirportsWeather +
                '}';
    }
}
