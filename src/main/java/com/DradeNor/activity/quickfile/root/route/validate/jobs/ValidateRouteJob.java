/*
 * Background job that sends a plan to the route validation endpoint and reports progress through
 * EventBus. onExecuteRequest delegates to the static doWork, which calls
 * HttpWrapper.httpValidateRoute. Every status update from the base class is wrapped in an
 * EventRouteValidation and posted to the default bus, where subscribers read the status, the
 * response and the error text.
 */
package com.DradeNor.activity.quickfile.root.route.validate.jobs;

import androidx.annotation.NonNull;

import apinew.HttpException403;
import apinew.jobs.AbstractCommunicationRRJob;
import apinew.rest.HttpWrapper;

import com.DradeNor.activity.quickfile.root.route.validate.jobs.model.ApiValidateResponse;
import com.DradeNor.database.model.plan.PlanData;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

public class ValidateRouteJob extends AbstractCommunicationRRJob<ApiValidateResponse> {

    public static final String TAG = ValidateRouteJob.class.getSimpleName();

    public final PlanData mApiValidateRequest;

    public ValidateRouteJob(@NonNull PlanData apiValidateRequest) {
        // Priority is 5. Grouping by TAG makes these jobs run one at a time, and singleInstanceBy
        // asks the queue to keep a single instance under TAG.
        super(TAG, new Params(5).groupBy(TAG).addTags(TAG).singleInstanceBy(TAG));
        mApiValidateRequest = apiValidateRequest;
    }

    /**
     * Static, so the request can also be run outside the job queue.
     */
    public static ApiValidateResponse doWork(PlanData apiValidateRequest){
        return HttpWrapper.httpValidateRoute(apiValidateRequest);
    }

    @Override
    public ApiValidateResponse onExecuteRequest() throws Exception {
        return doWork(mApiValidateRequest);
    }

    @Override
    public void onJobStatusUpdate(int status, ApiValidateResponse result, String errorMessage) {
        EventBus.getDefault().post(new EventRouteValidation(status, result, errorMessage));
    }

    /**
     * Empty: nothing is handled here, so subscribers rely on the event posted from
     * onJobStatusUpdate.
     */
    @Override
    public void onHandleResponse(ApiValidateResponse response) throws HttpException403 {
        //do nothing
    }

    public static final class EventRouteValidation {

        public final int mStatus;
        public final ApiValidateResponse mResponse;
        public final String mErrorMessage;

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public ApiValidateResponse getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }

        /**
         * Private, so only the enclosing job creates these events.
         */
        private EventRouteValidation(int status, ApiValidateResponse response, String errorMessage) {
            mStatus = status;
            mResponse = response;
            mErrorMessage = errorMessage;
        }
    }

}
