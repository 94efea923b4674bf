package apinew.model.weather;

import unnamed.jo;

/**
 * Fields are public and mutable; the no-arg constructor leaves both null until assigned.
 */
public class WeatherInfo {
    @jo("display") public String mDisplay;
    @jo("code") public String mCode;

    public WeatherInfo() { }

    public String getCode() {
        return mCode;
    }

    public String getDisplay() {
        return mDisplay;
    }

    @Override
    public String toString() {
        return "Weather{" +
                "mDisplay='" + mDisplay + '\'' +
                ", mCode='" + mCode + '\'' +
                '}';
    }
}
