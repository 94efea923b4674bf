package apinew.rest.model;

import unnamed.SerializedName;

public class ApiRequestUserWaypoints {

    /**
     * The timestamp is sent under the key after.
     */
    @SerializedName("after")
    public final long mTimestamp;

    public ApiRequestUserWaypoints(long timestamp) {
        mTimestamp = timestamp;
    }

}
