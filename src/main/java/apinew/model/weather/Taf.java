/*
 * Keeps only the timestamp of a decoded TAF; Gson drops any other keys in the taf_decoded object.
 */
package apinew.model.weather;

import com.google.gson.annotations.SerializedName;

public class Taf {
    @SerializedName("timestamp")
    public long mTimestamp;

    public Taf() { }

    public long getTimestamp() {
        return mTimestamp;
    }

    @Override
    public String toString() {
        return "Taf{" +
                "mTimestamp=" + mTimestamp +
                '}';
    }
}
