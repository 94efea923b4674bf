package apinew.model.weather;

import java.util.Arrays;

import unnamed.jo;

/**
 * One change group of a forecast. All fields are public and mutable, and they start null or 0
 * under the no-arg constructor.
 */
public class TafChanges {
    @jo("change_indicator") public String mChangeIndicator;
    /**
     * Each bound is kept twice, as text and as a long timestamp. Nothing here keeps the pair
     * consistent or checks that until is not before from.
     */
    @jo("from")public String mFrom;
    @jo("from_timestamp")public long mFromTimestamp;
    @jo("until")public String mUntil;
    @jo("until_timestamp")public long mUntilTimestamp;
    @jo("visibility")public Visibility mVisibility;
    @jo("clouds")public Clouds[] mClouds;
    @jo("wind")public WindInfo mWind;
    @jo("weather")public WeatherInfo[] mWeather;
    @jo("probability")public String mProbability;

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
        // Arrays.toString is used so clouds and weather print their elements, or "null" when
        // unset.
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
