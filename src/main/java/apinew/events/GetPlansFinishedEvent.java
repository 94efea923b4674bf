/*
 * Event for a finished plans request that carries the AbstractPlansJob.Type that produced it, an
 * integer status and the plans response. A single subscriber can use the type to tell apart
 * results from different plan jobs.
 */
package apinew.events;

import apinew.jobs.plans.AbstractPlansJob;
import apinew.rest.model.ApiResponsePlans;

public class GetPlansFinishedEvent {

    public final ApiResponsePlans apiResponsePlans;
    public final int mStatus;
    public final AbstractPlansJob.Type mType;

    public GetPlansFinishedEvent(final AbstractPlansJob.Type type, final int status, final ApiResponsePlans apiResponsePlans) {
        mStatus = status;
        this.apiResponsePlans = apiResponsePlans;
        mType = type;
    }

    public ApiResponsePlans getApiResponsePlans() {
        return apiResponsePlans;
    }

    public int getStatus() {
        return mStatus;
    }

    public AbstractPlansJob.Type getType() {
        return mType;
    }
}
