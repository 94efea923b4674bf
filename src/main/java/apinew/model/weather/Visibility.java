/*
 * Holds a visibility reading as Gson reads it: display text, numeric value, units and a direction,
 * all fixed after construction.
 */
package apinew.model.weather;

import com.google.gson.annotations.SerializedName;

public class Visibility {
    @SerializedName("display")public final String mDisplay;
    /**
     * Float, so a missing value key reads as 0.0 and looks the same as zero visibility.
     */
    @SerializedName("value")public final float mValue;
    @SerializedName("units")public final String mUnits;
    /**
     * Direction stays as text and is null when the JSON has none.
     */
    @SerializedName("direction")public final String mDirection;

    public Visibility(String display, float value, String units, String direction) {
        mDisplay = display;
        mValue = value;
        mUnits = units;
        mDirection = direction;
    }

    public String getDirection() {
        return mDirection;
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
        return "Visibility{" +
                "mDisplay='" + mDisplay + '\'' +
                ", mValue=" + mValue +
                ", mUnits='" + mUnits + '\'' +
                ", mDirection='" + mDirection + '\'' +
                '}';
    }
}
