/*
 * Reply holding SidStar entries, a dataset string and a server time. None of its fields carries a
 * serialized name, and each has a setter, so code can fill the reply directly.
 */
package apinew.rest.model;

import com.DradeNor.database.model.SidStar;

import java.util.List;

public class ApiResponseSidsStars extends ApiResponse {
    public long mServerDateTime;
    public List<SidStar> mSidStarList;
    public String mDataset;

    public String getDataset() {
        return mDataset;
    }

    public long getServerDateTime() {
        return mServerDateTime;
    }

    public List<SidStar> getSidStarList() {
        return mSidStarList;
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
    public void setSidStarResponse(List<SidStar> sidsStars) {
        mSidStarList = sidsStars;
    }
}
