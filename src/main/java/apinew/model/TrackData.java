/*
 * Holds one route's track: an id from the "id" key, an update time from "updated_at", a hash and a
 * source matched by their own field names, and the ordered points under "data". The fields are
 * public and mutable and no constructor is declared, so any absent key leaves its field null.
 */
package apinew.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TrackData {

    public String hash;

    @SerializedName(value = "updated_at")
    public String updatedAt;

    public String source;

    @SerializedName(value = "id")
    public String routeId;

    @SerializedName(value = "data")
    public List<TrackPoint> trackPointList;

    public String getHash() {
        return hash;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getSource() {
        return source;
    }

    public List<TrackPoint> getTrackPointList() {
        return trackPointList;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        return "TrackData{" +
                "hash='" + hash + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", source='" + source + '\'' +
                ", routeId='" + routeId + '\'' +
                ", trackPointList=" + trackPointList +
                '}';
    }
}
