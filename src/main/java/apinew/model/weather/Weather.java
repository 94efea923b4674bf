package apinew.model.weather;

import android.text.TextUtils;

import java.util.Arrays;

import unnamed.ho;
import unnamed.jo;
import unnamed.pn;

/**
 * Each decoded part is kept in two forms, a string and an object. The getters below fill whichever
 * one is missing from the other and cache it in the field.
 */
public class Weather {

    /**
     * Created once at class load and shared by every instance and every getter.
     */
    public static final pn GSON = new pn();

    @jo("metar") public final String mMetarRaw;
    @jo("is_alt_metar") public final int mIsAltMetar;
    @jo("alt_metar") public final String mAltMetar;
    @ho public String mMetarDecodedStr;
    @jo("taf") public final String mTafRaw;
    @jo("is_alt_taf") public final int mIsAltTaf;
    @jo("alt_taf") public final String mAltTaf;
    @ho public String mTafDecodedStr;
    @ho public String mWindsStr;
    @ho public final String mAirportUrn;
    @ho public final long mDateLastModify;

    @jo("winds") public Wind[] mWinds;
    @jo("metar_decoded") public Metar mMetarDecoded;
    @jo("taf_decoded") public Taf mTafDecoded;

    /**
     * Leaves mWinds, mMetarDecoded and mTafDecoded null, so the first call to their getters fills
     * them from the strings passed here.
     */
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
     * Only a null field triggers this step. Once a non-null result is stored, later calls return
     * it without reading mMetarDecodedStr again, even if that string is replaced.
     */
    public Metar getMetarDecoded() {
        if(mMetarDecoded == null) {
            mMetarDecoded = GSON.k(mMetarDecodedStr, Metar.class);
        }
        return mMetarDecoded;
    }

    public String getMetarDecodedStr() {
        // An empty string counts as missing here, unlike the null-only check in getMetarDecoded,
        // so "" is replaced as well.
        if(TextUtils.isEmpty(mMetarDecodedStr)) {
            mMetarDecodedStr = GSON.t(mMetarDecoded);
        }
        return mMetarDecodedStr;
    }

    public String getMetarRaw() {
        return mMetarRaw;
    }

    public Taf getTafDecoded() {
        if(mTafDecoded == null) {
            mTafDecoded = GSON.k(mTafDecodedStr, Taf.class);
        }
        return mTafDecoded;
    }

    public String getTafDecodedStr() {
        if(TextUtils.isEmpty(mTafDecodedStr)) {
            mTafDecodedStr = GSON.t(mTafDecoded);
        }
        return mTafDecodedStr;
    }

    public String getTafRaw() {
        return mTafRaw;
    }

    /**
     * Same lazy fill as getMetarDecoded, giving the Wind array for mWindsStr. A null result means
     * the step runs again on the next call.
     */
    public Wind[] getWinds() {
        if(mWinds == null) {
            mWinds = GSON.k(mWindsStr, Wind[].class);
        }
        return mWinds;
    }

    public String getWindsStr() {
        if(TextUtils.isEmpty(mWindsStr)) {
            mWindsStr = GSON.t(mWinds);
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
