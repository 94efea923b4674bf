/*
 * Surface wind of a decoded report: display text, direction, speed, gusts and units. Gson reads it
 * from the wind object of a Metar or TafChanges, and it is fixed after construction.
 */
package apinew.model.weather;

import com.google.gson.annotations.SerializedName;

public class WindInfo {
    @SerializedName("display") public final String mDisplay;
    @SerializedName("direction") public final String mDirection;
    /**
     * Speed is a float while gusts stay as text, so a missing speed key reads as 0.0 but a missing
     * gusts key gives null.
     */
    @SerializedName("speed") public final float mSpeed;
    @SerializedName("gusts_speed") public final String mGustsSpeed;
    @SerializedName("units") public final String mUnits;

    public WindInfo(String display, String direction, float speed, String gustsSpeed, String units) {
        mDisplay = display;
        mDirection = direction;
        mSpeed = speed;
        mGustsSpeed = gustsSpeed;
        mUnits = units;
    }

    public String getDirection() {
        return mDirection;
    }

    public String getDisplay() {
        return mDisplay;
    }

    public String getGustsSpeed() {
        return mGustsSpeed;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public String getUnits() {
        return mUnits;
    }

    @Override
    public String toString() {
        return "MetarWind{" +
                "mDisplay='" + mDisplay + '\'' +
                ", mDirection='" + mDirection + '\'' +
                ", mSpeed=" + mSpeed +
                ", mGustsSpeed='" + mGustsSpeed + '\'' +
                ", mUnits='" + mUnits + '\'' +
                '}';
    }
}
