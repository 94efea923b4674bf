/*
 * One upper-wind entry as Gson reads it from the winds list: position, level, speed, direction,
 * temperature, and update and validity times, all kept as strings. Weather.getWinds builds arrays
 * of this class from JSON text.
 */
package apinew.model.weather;

import com.google.gson.annotations.SerializedName;

public class Wind {
    /**
     * Numbers arrive as text and are never parsed here, so callers that convert them must handle
     * null and non-numeric values themselves.
     */
    @SerializedName("lat") public final String mLat;
    @SerializedName("lon") public final String mLon;
    @SerializedName("level") public final String mLevel;
    @SerializedName("speed") public final String mSpeed;
    @SerializedName("dir") public final String mDir;
    @SerializedName("tmp") public final String mTmp;
    @SerializedName("update_time") public final String mUpdateTime;
    @SerializedName("valid_time") public final String mValidTime;

    /**
     * Takes each value unchanged, with no range or format check on coordinates, level or times.
     */
    public Wind(String lat, String lon, String level, String speed, String dir, String tmp, String updateTime, String validTime) {
        mLat = lat;
        mLon = lon;
        mLevel = level;
        mSpeed = speed;
        mDir = dir;
        mTmp = tmp;
        mUpdateTime = updateTime;
        mValidTime = validTime;
    }

    public String getDir() {
        return mDir;
    }

    public String getLat() {
        return mLat;
    }

    public String getLevel() {
        return mLevel;
    }

    public String getLon() {
        return mLon;
    }

    public String getSpeed() {
        return mSpeed;
    }

    public String getTmp() {
        return mTmp;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public String getValidTime() {
        return mValidTime;
    }

    /**
     * Debug text, used when Weather prints its winds array.
     */
    @Override
    public String toString() {
        return "Wind{" +
                "mLat='" + mLat + '\'' +
                ", mLon='" + mLon + '\'' +
                ", mLevel='" + mLevel + '\'' +
                ", mSpeed='" + mSpeed + '\'' +
                ", mDir='" + mDir + '\'' +
                ", mTmp='" + mTmp + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mValidTime='" + mValidTime + '\'' +
                '}';
    }
}
