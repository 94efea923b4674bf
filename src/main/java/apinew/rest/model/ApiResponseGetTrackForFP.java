/*
 * Reply whose JSON "data" array lists track records; getAndroidTrackData picks out the record
 * whose source is "Android".
 */
package apinew.rest.model;

import apinew.model.TrackData;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseGetTrackForFP extends ApiResponse {
    @SerializedName("data")
    public List<TrackData> trackDataList;

    public List<TrackData> getTrackDataList() {
        return trackDataList;
    }

    /**
     * Scans in list order and returns the first record whose source equals "Android" exactly, with
     * case counting. A null list, an empty list or no match each give null.
     */
    public TrackData getAndroidTrackData() {
        if (trackDataList != null && trackDataList.size() > 0) {
            for (TrackData trackData : trackDataList) {
                // Calls equals on the source value, so each record reached must have a non-null
                // source.
                if (trackData.getSource().equals("Android")) {
                    return trackData;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ApiResponseGetTrackForFP{" +
                "trackDataList=" + trackDataList +
                '}';
    }
}
