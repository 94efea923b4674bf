/*
 * Describes one cloud layer of a decoded report as a display text plus amount, level, units and
 * type, all read by Gson from the layer's JSON object and fixed afterwards.
 */
package apinew.model.weather;

import com.google.gson.annotations.SerializedName;

public class Clouds {

    @SerializedName("display")
    public final String mDisplay;
    @SerializedName("cloud_amount")
    public final String mCloudAmount;
    /**
     * Stored as an int, so a layer whose JSON lacks this key keeps the default 0, which cannot be
     * told apart from a real level of 0.
     */
    @SerializedName("cloud_level")
    public final int mCloudLevel;
    @SerializedName("units")
    public final String mUnits;
    @SerializedName("cloud_type")
    public final String mCloudType;

    public Clouds(String display, String cloudAmount, int cloudLevel, String units, String cloudType) {
        mDisplay = display;
        mCloudAmount = cloudAmount;
        mCloudLevel = cloudLevel;
        mUnits = units;
        mCloudType = cloudType;
    }

    public String getCloudAmount() {
        return mCloudAmount;
    }

    public int getCloudLevel() {
        return mCloudLevel;
    }

    public String getCloudType() {
        return mCloudType;
    }

    public String getDisplay() {
        return mDisplay;
    }

    public String getUnits() {
        return mUnits;
    }

    /**
     * Debug text, printed element by element when Metar and TafChanges call Arrays.toString on
     * their cloud arrays.
     */
    @Override
    public String toString() {
        return "Clouds{" +
                "mDisplay='" + mDisplay + '\'' +
                ", mCloudAmount='" + mCloudAmount + '\'' +
                ", mCloudLevel=" + mCloudLevel +
                ", mUnits='" + mUnits + '\'' +
                ", mCloudType='" + mCloudType + '\'' +
                '}';
    }
}
