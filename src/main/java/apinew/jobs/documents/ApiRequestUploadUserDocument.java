/*
 * Gson request body for a document upload; the plan id is written under the JSON key "route_id".
 */
package apinew.jobs.documents;

import com.google.gson.annotations.SerializedName;

public class ApiRequestUploadUserDocument {
    @SerializedName("route_id")
    public final String mPlanId;

    public ApiRequestUploadUserDocument(String planId) {
        mPlanId = planId;
    }
}
