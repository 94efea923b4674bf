/*
 * Models a decoded METAR observation as Gson reads it, for example when Weather.getMetarDecoded
 * parses its stored string. It holds a timestamp and date text, wind, visibility, lists of weather
 * phenomena and cloud layers, temperature, dew point, humidity and sea-level pressure, plus a
 * nosig flag, a color with its name, and flight rules. Nested objects map to WindInfo, Visibility,
 * WeatherInfo, Clouds and the four static classes below, each of which holds a display text, a
 * numeric value and units. All fields are public, and all except the humidity ones are final.
 */
package apinew.model.weather;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class Metar {

    @SerializedName("timestamp")
    public final long mTimestamp;
    @SerializedName("datetime")
    public final String mDateTime;
    @SerializedName("wind")
    public final WindInfo mWind;
    @SerializedName("visibility")
    public final Visibility mVisibility;
    /**
     * These arrays stay null when the JSON has no such key, while an empty JSON list gives a
     * zero-length array, so callers must handle both cases.
     */
    @SerializedName("weather")
    public final WeatherInfo[] mWeather;
    @SerializedName("clouds")
    public final Clouds[] mClouds;
    @SerializedName("temperature")
    public final Temperature mTemperature;
    @SerializedName("dewpoint")
    public final DewPoint mDewPoint;
    @SerializedName("relative_humidity")
    public final RelativeHumidity mRelativeHumidity;
    @SerializedName("qnh_sea_level_pressure")
    public final QNHSeaLevelPressure mQNHSeaLevelPressure;

    /**
     * Numeric flag. A missing key leaves 0, and a JSON value that is not a number makes Gson
     * reject the whole Metar.
     */
    @SerializedName("nosig")
    public final int mNosig;
    /**
     * Color and its name arrive as separate strings and are passed through without any check that
     * they match.
     */
    @SerializedName("color")
    public final String mColor;
    @SerializedName("color_name")
    public final String mColorName;

    /**
     * Kept as plain text; no set of allowed values is enforced here.
     */
    @SerializedName("flight_rules")
    public final String mFlightRules;

    /**
     * Assigns each argument unchanged. Arrays are stored as given, so later changes to the
     * caller's arrays show through the getters.
     */
    public Metar(long timestamp, String dateTime, WindInfo wind, Visibility visibility,
                 WeatherInfo[] weather, Clouds[] clouds, Temperature temperature,
                 DewPoint dewPoint, RelativeHumidity relativeHumidity, QNHSeaLevelPressure seaLevelPressure, int nosig,
                 String color, String colorName, String flightRules) {
        mTimestamp = timestamp;
        mDateTime = dateTime;
        mWind = wind;
        mVisibility = visibility;
        mWeather = weather;
        mClouds = clouds;
        mTemperature = temperature;
        mDewPoint = dewPoint;
        mRelativeHumidity = relativeHumidity;
        mQNHSeaLevelPressure = seaLevelPressure;
        mNosig = nosig;
        mColor = color;
        mColorName = colorName;
        mFlightRules = flightRules;
    }

    /**
     * Returns the stored array itself, so writing into the returned array changes this Metar's
     * data.
     */
    public Clouds[] getClouds() {
        return mClouds;
    }

    public String getColor() {
        return mColor;
    }

    public String getColorName() {
        return mColorName;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public DewPoint getDewPoint() {
        return mDewPoint;
    }

    public String getFlightRules() {
        return mFlightRules;
    }

    public int getNosig() {
        return mNosig;
    }

    public QNHSeaLevelPressure getQNHSeaLevelPressure() {
        return mQNHSeaLevelPressure;
    }

    public RelativeHumidity getRelativeHumidity() {
        return mRelativeHumidity;
    }

    public Temperature getTemperature() {
        return mTemperature;
    }

    public long getTimestamp() {
        return mTimestamp;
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

    /**
     * Nested arrays go through Arrays.toString, which prints "null" for a missing array and uses
     * each element's own toString otherwise.
     */
    @Override
    public String toString() {
        return "Metar{" +
                "mTimestamp=" + mTimestamp +
                ", mDateTime='" + mDateTime + '\'' +
                ", mWind=" + mWind +
                ", mVisibility=" + mVisibility +
                ", mWeather=" + Arrays.toString(mWeather) +
                ", mClouds=" + Arrays.toString(mClouds) +
                ", mTemperature=" + mTemperature +
                ", mDewPoint=" + mDewPoint +
                ", mRelativeHumidity=" + mRelativeHumidity +
                ", mQNHSeaLevelPressure=" + mQNHSeaLevelPressure +
                ", mNosig=" + mNosig +
                ", mColor='" + mColor + '\'' +
                ", mColorName='" + mColorName + '\'' +
                ", mFlightRules='" + mFlightRules + '\'' +
                '}';
    }

    /**
     * Declared static so Gson can build it without an enclosing Metar. The display, value and
     * units triple is shared by the next three classes.
     */
    public static class QNHSeaLevelPressure {
        @SerializedName("display")
        public final String mDisplay;
        /**
         * Float value, so a missing key reads as 0.0, the same as a real reading of zero.
         */
        @SerializedName("value")
        public final float mValue;
        @SerializedName("units")
        public final String mUnits;

        /**
         * Stores the arguments as given, with no check that the units match the value.
         */
        public QNHSeaLevelPressure(String display, float value, String units) {
            mDisplay = display;
            mValue = value;
            mUnits = units;
        }

        public String getDisplay() {
            return mDisplay;
        }

        public String getUnits() {
            return mUnits;
        }

        public float getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return "QNHSeaLevelPressure{" +
                    "mDisplay='" + mDisplay + '\'' +
                    ", mValue=" + mValue +
                    ", mUnits='" + mUnits + '\'' +
                    '}';
        }
    }

    /**
     * Unlike the classes around it, it has no constructor and its fields are mutable, so it is
     * built only through the default constructor and then filled by Gson or by direct assignment.
     */
    public static class RelativeHumidity {
        @SerializedName("display")
        public String mDisplay;
        @SerializedName("value")
        public float mValue;
        @SerializedName("units")
        public String mUnits;

        public String getDisplay() {
            return mDisplay;
        }

        public String getUnits() {
            return mUnits;
        }

        public float getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return "QNHSeaLevelPressure{" +
                    "mDisplay='" + mDisplay + '\'' +
                    ", mValue=" + mValue +
                    ", mUnits='" + mUnits + '\'' +
                    '}';
        }
    }

    /**
     * Same shape as QNHSeaLevelPressure; Gson fills it from the dewpoint object.
     */
    public static class DewPoint {
        @SerializedName("display")
        public final String mDisplay;
        @SerializedName("value")
        public final float mValue;
        @SerializedName("units")
        public final String mUnits;

        public DewPoint(String display, float value, String units) {
            mDisplay = display;
            mValue = value;
            mUnits = units;
        }

        public String getDisplay() {
            return mDisplay;
        }

        public String getUnits() {
            return mUnits;
        }

        public float getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return "QNHSeaLevelPressure{" +
                    "mDisplay='" + mDisplay + '\'' +
                    ", mValue=" + mValue +
                    ", mUnits='" + mUnits + '\'' +
                    '}';
        }
    }

    /**
     * Same shape again, filled from the temperature object.
     */
    public static class Temperature {
        @SerializedName("display")
        public final String mDisplay;
        @SerializedName("value")
        public final float mValue;
        @SerializedName("units")
        public final String mUnits;

        public Temperature(String display, float value, String units) {
            mDisplay = display;
            mValue = value;
            mUnits = units;
        }

        public String getDisplay() {
            return mDisplay;
        }

        public String getUnits() {
            return mUnits;
        }

        public float getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return "QNHSeaLevelPressure{" +
                    "mDisplay='" + mDisplay + '\'' +
                    ", mValue=" + mValue +
                    ", mUnits='" + mUnits + '\'' +
                    '}';
        }
    }
}
