/*
 * Groups NOTAM entries under an airport key for JSON mapping.
 */
package apinew.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AirportNotams {

    @SerializedName(value = "airport")
    public final String mAirport;

    @SerializedName(value = "notams")
    public final ArrayList<Notam> mNotams;

    /**
     * Copies the given notams into a fresh list, so later changes to the caller's list do not show
     * here. The airport is always an empty string on this path, and a null list throws
     * NullPointerException from addAll.
     */
    public AirportNotams(final List<Notam> notamList) {
        mAirport = "";
        mNotams = new ArrayList<>();
        mNotams.addAll(notamList);
    }

    public String getAirport() {
        return mAirport;
    }

    public ArrayList<Notam> getNotams() {
        return mNotams;
    }

    @Override
    public String toString() {
        return "AirportNotams{" +
                "mAirport='" + mAirport + '\'' +
                ", mNotams=" + mNotams +
                '}';
    }
}
