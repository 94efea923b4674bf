/*
 * Reply whose JSON "data" array becomes the crew list; toString prints the status and the list
 * together.
 */
package apinew.rest.model;

import com.DradeNor.database.model.Crew;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApiResponseCrew extends ApiResponse {
    @SerializedName("data")
    public List<Crew> mCrewList;

    /**
     * Null when no "data" value filled the field.
     */
    public List<Crew> getCrewList() {
        return mCrewList;
    }

    @Override
    public String toString() {
        return "ApiResponseCrew{" +
                "status=" + getStatus() +
                "mCrewList=" + mCrewList +
                '}';
    }
}
