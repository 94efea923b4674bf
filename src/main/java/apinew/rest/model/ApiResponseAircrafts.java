/*
 * Reply whose JSON "data" array becomes the aircraft list; toString prints the status and that
 * list.
 */
package apinew.rest.model;

import com.DradeNor.database.model.aircraft.Aircraft;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseAircrafts extends ApiResponse {
    @SerializedName("data")
    public List<Aircraft> mAircraftList;

    /**
     * Returns the field as it is, so it is null when no "data" value filled it.
     */
    public List<Aircraft> getAircraftList() {
        return mAircraftList;
    }

    @Override
    public String toString() {
        return "ApiResponseAircrafts{" +
                "status=" + getStatus() +
                "planData=" + mAircraftList +
                '}';
    }
}
