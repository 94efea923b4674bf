package apinew.model.weather;

import unnamed.jo;

public class AirportWeather {
    @jo("airport")
    public final String mAirport;
    @jo("weather")
    public final Weather mWeather;
    @jo("error")
    public final String mError;

    /**
     * Only the weather is supplied; this constructor sets airport and error to empty strings,
     * never null.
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
