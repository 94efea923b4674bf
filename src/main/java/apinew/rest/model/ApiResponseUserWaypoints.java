/*
 * Reply holding user waypoints, a dataset string and a server time. None of its fields carries a
 * serialized name, and each has a setter, so code can fill the reply directly.
 */
package apinew.rest.model;

import com.DradeNor.database.model.UserWaypoint;

import java.util.List;

public class ApiResponseUserWaypoints extends ApiResponse {
    public long mServerDateTime;
    public List<UserWaypoint> mWaypointsList;
    public String mDataset;

    public String getDataset() {
        return mDataset;
    }

    public long getServerDateTime() {
        return mServerDateTime;
    }

    public List<UserWaypoint> getWaypointsList() {
        return mWaypointsList;
    }

    public void setDataset(String dataset) {
        mDataset = dataset;
    }

    public void setServerDateTime(long serverDateTime) {
        mServerDateTime = serverDateTime;
    }

    /**
     * Stores the given list reference itself; no copy is made.
     */
    public void setUserWaypointsResponse(List<UserWaypoint> waypoints) {
        mWaypointsList = waypoints;
    }
}
