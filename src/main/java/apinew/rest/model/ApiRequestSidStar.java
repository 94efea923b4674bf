/*
 * Request body holding one long timestamp, serialized under the JSON key "after".
 */
package apinew.rest.model;

import com.google.gson.annotations.SerializedName;

public class ApiRequestSidStar {

    @SerializedName("after")
    public final long mTimestamp;

    public ApiRequestSidStar(long timestamp) {
        mTimestamp = timestamp;
    }

}
