package apinew.model.weather;

import unnamed.jo;

/**
 * Every field is a String, including numeric-looking ones like lat, lon, level and speed, and
 * nothing here parses or range-checks them. Weather.getWinds produces arrays of this type. The
 * update and valid times are separate values and are never compared here.
 */
public class Wind {
    @jo("lat") public final String mLat;
    @jo("lon") public final String mLon;
    @jo("level") public final String mLevel;
    @jo("speed") public final String mSpeed;
    @jo("dir") public final String mDir;
    @jo("tmp") public final String mTmp;
    @jo("update_time") public final String mUpdateTime;
    @jo("valid_time") public final String mValidTime;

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
