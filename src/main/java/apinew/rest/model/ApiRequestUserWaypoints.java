package apinew.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body holding one long timestamp, sent under the JSON key "after" instead of the field
 * name mTimestamp.
 */
public class ApiRequestUserWaypoints {

    @SerializedName("after")
    public final long mTimestamp;

    public ApiRequestUserWaypoints(long timestamp) {
        mTimestamp = timestamp;
    }

}
