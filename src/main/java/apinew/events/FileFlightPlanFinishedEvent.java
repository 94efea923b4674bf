/*
 * Event that pairs a plan id with the file response for that plan.
 */
package apinew.events;

import androidx.annotation.NonNull;

import apinew.rest.model.ApiResponseFile;

public class FileFlightPlanFinishedEvent {
    public final String mPlanId;
    public final ApiResponseFile mApiResponseFile;

    /**
     * The response is annotated non-null and its getter returns it as non-null; the plan id has no
     * nullness rule.
     */
    public FileFlightPlanFinishedEvent(final String planId, @NonNull final ApiResponseFile apiResponseFile) {
        mApiResponseFile = apiResponseFile;
        mPlanId = planId;
    }

    @NonNull
    public ApiResponseFile getApiResponseFile() {
        return mApiResponseFile;
    }

    public String getPlanId() {
        return mPlanId;
    }
}
