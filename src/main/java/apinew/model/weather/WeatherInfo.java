/*
 * One weather phenomenon from a decoded report: a readable display text and its code, filled by
 * Gson through the empty constructor.
 */
package apinew.model.weather;

import com.google.gson.annotations.SerializedName;

public class WeatherInfo {
    @SerializedName("display") public String mDisplay;
    @SerializedName("code") public String mCode;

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
