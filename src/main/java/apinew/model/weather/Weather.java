/*
 * Stores an airport's weather in two interchangeable forms: raw METAR and TAF text with their
 * alternates, plus the decoded METAR, the decoded TAF and the upper winds, each kept either as a
 * JSON string or as a parsed object. Gson parsing of a server payload fills the object fields,
 * while the constructor fills the string fields. Each getter pair then builds whichever form is
 * missing from the other and caches it in its field. One shared Gson instance does all the
 * conversions.
 */
package apinew.model.weather;

import android.text.TextUtils;

import java.util.Arrays;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

public class Weather {

    /**
     * Shared converter used by the lazy getters below.
     */
    public static final Gson GSON = new Gson();

    @SerializedName("metar") public final String mMetarRaw;
    @SerializedName("is_alt_metar") public final int mIsAltMetar;
    @SerializedName("alt_metar") public final String mAltMetar;
    @Expose public String mMetarDecodedStr;
    @SerializedName("taf") public final String mTafRaw;
    @SerializedName("is_alt_taf") public final int mIsAltTaf;
    @SerializedName("alt_taf") public final String mAltTaf;
    @Expose public String mTafDecodedStr;
    @Expose public String mWindsStr;
    @Expose public final String mAirportUrn;
    @Expose public final long mDateLastModify;

    @SerializedName("winds") public Wind[] mWinds;
    @SerializedName("metar_decoded") public Metar mMetarDecoded;
    @SerializedName("taf_decoded") public Taf mTafDecoded;

    public Weather(String airportUrn, long dateLastModify, String metar, int isAltMetar, String altMetar, String metarDecoded, String taf, int isAltTaf, String altTaf, String tafDecoded, String winds) {
        mAirportUrn = airportUrn;
        mDateLastModify = dateLastModify;
        mMetarRaw = metar;
        mIsAltMetar = isAltMetar;
        mAltMetar = altMetar;
        mMetarDecodedStr = metarDecoded;
        mTafRaw = taf;
        mIsAltTaf = isAltTaf;
        mAltTaf = altTaf;
        mTafDecodedStr = tafDecoded;
        mWindsStr = winds;
    }

    public String getAirportUrn() {
        return mAirportUrn;
    }

    public String getAltMetar() {
        return mAltMetar;
    }

    public String getAltTaf() {
        return mAltTaf;
    }

    public long getDateLastModify() {
        return mDateLastModify;
    }

    public int getIsAltMetar() {
        return mIsAltMetar;
    }

    public int getIsAltTaf() {
        return mIsAltTaf;
    }

    /**
     * Parses the stored string only when no object is cached. If the string is null or empty, Gson
     * returns null, so the method keeps returning null and retries the parse on each call;
     * malformed text throws from Gson.
     */
    public Metar getMetarDecoded() {
        if(mMetarDecoded == null) {
            mMetarDecoded = GSON.fromJson(mMetarDecodedStr, Metar.class);
        }
        return mMetarDecoded;
    }

    /**
     * Serializes the cached object only when the string is null or empty. If there is no object
     * either, Gson writes the text "null", which is then stored and returned.
     */
    public String getMetarDecodedStr() {
        if(TextUtils.isEmpty(mMetarDecodedStr)) {
            mMetarDecodedStr = GSON.toJson(mMetarDecoded);
        }
        return mMetarDecodedStr;
    }

    public String getMetarRaw() {
        return mMetarRaw;
    }

    public Taf getTafDecoded() {
        if(mTafDecoded == null) {
            mTafDecoded = GSON.fromJson(mTafDecodedStr, Taf.class);
        }
        return mTafDecoded;
    }

    public String getTafDecodedStr() {
        if(TextUtils.isEmpty(mTafDecodedStr)) {
            mTafDecodedStr = GSON.toJson(mTafDecoded);
        }
        return mTafDecodedStr;
    }

    public String getTafRaw() {
        return mTafRaw;
    }

    /**
     * Same lazy parse for the winds array. For example, a JSON list of two objects yields a
     * two-element Wind array that is kept for later calls.
     */
    public Wind[] getWinds() {
        if(mWinds == null) {
            mWinds = GSON.fromJson(mWindsStr, Wind[].class);
        }
        return mWinds;
    }

    public String getWindsStr() {
        if(TextUtils.isEmpty(mWindsStr)) {
            mWindsStr = GSON.toJson(mWinds);
        }

        return mWindsStr;
    }

    @Override
    public String toString() {
        return "Weather{" +
                "mMetarRaw='" + mMetarRaw + '\'' +
                ", mIsAltMetar='" + mIsAltMetar + '\'' +
                ", mAltMetar='" + mAltMetar + '\'' +
                ", mMetarDecodedStr='" + mMetarDecodedStr + '\'' +
                ", mTafRaw='" + mTafRaw + '\'' +
                ", mIsAltTaf='" + mIsAltTaf + '\'' +
                ", mAltTaf='" + mAltTaf + '\'' +
                ", mTafDecodedStr='" + mTafDecodedStr + '\'' +
                ", mWindsStr='" + mWindsStr + '\'' +
                ", mAirportUrn='" + mAirportUrn + '\'' +
                ", mDateLastModify=" + mDateLastModify +
                ", mWinds=" + Arrays.toString(mWinds) +
                ", mMetarDecoded=" + mMetarDecoded +
                ", mTafDecoded=" + mTafDecoded +
                '}';
    }
}
