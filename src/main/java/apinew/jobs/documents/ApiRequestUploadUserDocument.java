package apinew.jobs.documents;

import unnamed.JsonKey;

/**
 * Request body for a document upload; the plan id is sent under the JSON key "route_id".
 */
public class ApiRequestUploadUserDocument {
    @JsonKey("route_id")
    public final String mPlanId;

    public ApiRequestUploadUserDocument(String planId) {
        mPlanId = planId;
    }
}
