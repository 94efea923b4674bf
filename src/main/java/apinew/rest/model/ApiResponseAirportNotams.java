/*
 * Reply whose JSON "data" array holds per-airport NOTAM groups. The one-argument constructor lets
 * code wrap a NOTAM list it already holds in the same shape.
 */
package apinew.rest.model;

import apinew.model.AirportNotams;
import apinew.model.Notam;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseAirportNotams extends ApiResponse {

    @SerializedName("data")
    public List<AirportNotams> mAirportNotams;

    /**
     * Builds a list with exactly one AirportNotams entry, made from the whole given list.
     */
    public ApiResponseAirportNotams(List<Notam> notamList) {
        mAirportNotams = new ArrayList<>();
        mAirportNotams.add(new AirportNotams(notamList));
    }

    /**
     * Leaves the list null, to be filled from "data" during deserialization.
     */
    public ApiResponseAirportNotams() {

    }

    public List<AirportNotams> getAirportNotams() {
        return mAirportNotams;
    }

    @Override
    public String toString() {
        return "ApiResponseAirportNotams{" +
                "mAirportNotams=" + mAirportNotams +
                '}';
    }
}
