/*
 * Describes one change group of a forecast: an indicator, a validity window given both as text and
 * as timestamps, visibility, clouds, wind, weather and a probability. All fields are public and
 * mutable, and Gson fills them through the empty constructor.
 */
package apinew.model.weather;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class TafChanges {
    /**
     * Kept as raw text; this class interprets neither the indicator nor the probability.
     */
    @SerializedName("change_indicator") public String mChangeIndicator;
    @SerializedName("from")public String mFrom;
    /**
     * Each end of the window is stored twice, as text and as a long. Nothing keeps the two forms
     * consistent, and a missing timestamp key leaves 0.
     */
    @SerializedName("from_timestamp")public long mFromTimestamp;
    @SerializedName("until")public String mUntil;
    @SerializedName("until_timestamp")public long mUntilTimestamp;
    @SerializedName("visibility")public Visibility mVisibility;
    /**
     * Null when the key is absent, which toString prints as "null" through Arrays.toString instead
     * of throwing.
     */
    @SerializedName("clouds")public Clouds[] mClouds;
    @SerializedName("wind")public WindInfo mWind;
    @SerializedName("weather")public WeatherInfo[] mWeather;
    @SerializedName("probability")public String mProbability;

    public TafChanges() {
    }

    public String getChangeIndicator() {
        return mChangeIndicator;
    }

    public Clouds[] getClouds() {
        return mClouds;
    }

    public String getFrom() {
        return mFrom;
    }

    public long getFromTimestamp() {
        return mFromTimestamp;
    }

    public String getProbability() {
        return mProbability;
    }

    public String getUntil() {
        return mUntil;
    }

    public long getUntilTimestamp() {
        return mUntilTimestamp;
    }

    public Visibility getVisibility() {
        return mVisibility;
    }

    public WeatherInfo[] getWeather() {
        return mWeather;
    }

    public WindInfo getWind() {
        return mWind;
    }

    @Override
    public String toString() {
        return "TafChanges{" +
                "mChangeIndicator='" + mChangeIndicator + '\'' +
                ", mFrom='" + mFrom + '\'' +
                ", mFromTimestamp=" + mFromTimestamp +
                ", mUntil='" + mUntil + '\'' +
                ", mUntilTimestamp=" + mUntilTimestamp +
                ", mVisibility=" + mVisibility +
                ", mClouds=" + Arrays.toString(mClouds) +
                ", mWind=" + mWind +
                ", mWeather=" + Arrays.toString(mWeather) +
                ", mProbability='" + mProbability + '\'' +
                '}';
    }
}
