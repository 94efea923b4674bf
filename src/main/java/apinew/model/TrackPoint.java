/*
 * One point of a track: latitude and longitude as floats from the capitalized "Latitude" and
 * "Longitude" keys, plus a time string, a point id and an integer flight level matched by their
 * field names. The numeric fields are primitives, so an absent value reads as zero, not null.
 */
package apinew.model;

import com.google.gson.annotations.SerializedName;

public class TrackPoint {

    @SerializedName(value = "Latitude")
    public float latitude;

    @SerializedName(value = "Longitude")
    public float longitude;

    public String timeOver;

    public String pointId;

    public int flightLevel;

    public int getFlightLevel() {
        return flightLevel;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getPointId() {
        return pointId;
    }

    public String getTimeOver() {
        return timeOver;
    }

    @Override
    public String toString() {
        return "TrackPoint{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", timeOver='" + timeOver + '\'' +
                ", pointId='" + pointId + '\'' +
                ", flightLevel=" + flightLevel +
                '}';
    }
}
