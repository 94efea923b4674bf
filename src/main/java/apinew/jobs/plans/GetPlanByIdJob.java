/*
 * Fetches one plan by id from the server and writes it into the local plan table for a user.
 * onExecuteRequest checks ping reachability, refreshes the aircraft list synchronously, then
 * requests the plan through HttpWrapper. onHandleResponse stores the plan on 200, throws
 * HttpException403 on 403, and posts an error event for any other code. Every event carries the
 * requested id, so subscribers can match it to the plan they asked for.
 */
package apinew.jobs.plans;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.HttpException403;
import apinew.jobs.AbstractCommunicationRRJob;
import apinew.jobs.AircraftListJob;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponseGetPlanById;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.plan.PlanData;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;

public class GetPlanByIdJob extends AbstractCommunicationRRJob<ApiResponseGetPlanById> {
    public static final String TAG = GetPlanByIdJob.class.getSimpleName();

    public final String mUserEmail;
    public final String mPassword;
    public final String mFlightId;

    public GetPlanByIdJob(String userEmail, String password, String flightId) {
        // All instances share one group, whatever mFlightId is, and the single-instance id is per
        // plan. Jobs for different plans therefore run serially, and only one per plan waits in the queue at a time.
        super(TAG, new Params(PRIORITY_5)
                .groupBy(TAG)
                .singleInstanceBy(TAG + flightId));

        mUserEmail = userEmail;
        mPassword = password;
        mFlightId = flightId;
    }

    /**
     * The plan is stored only if its id equals the requested one. A plan with a different id is
     * skipped without logging, and a null response or null plan is logged as an error and ignored.
     */
    public void checkLocalPlansToUpdate(ApiResponseGetPlanById response) {
        if (response == null || response.getPlan() == null) {
            LogUtils.LOGE(TAG, "ApiResponse object is null");
            return;
        }

        if (mFlightId.equals(response.getPlan().getPlanId())) {
            final PlanData flightData = response.getPlan();

            // Stored against mUserEmail, so the same plan fetched for two users is written once
            // for each user.
            Db.getFlightPlanSQL().insertOrUpdateFlightPlan(flightData, mUserEmail);

            LogUtils.LOGD(TAG, "to update: " + flightData);
        }
    }

    public String getFlightId() {
        return mFlightId;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {
        LogUtils.LOGD(TAG, "Job Cancelled");
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        LogUtils.LOGET(TAG, "Job Failed", throwable);
        return super.shouldReRunOnThrowable(throwable, runCount, maxRunCount);
    }

    @Override
    public ApiResponseGetPlanById onExecuteRequest() throws Exception {
        // When the host is unreachable, this method posts the STATUS_NO_INTERNET event itself. It
        // returns a response whose status holds only the message, leaving the code at the model's
        // default.
        if (!ConnectionDetector.isReachablePingHost()) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            ApiResponseGetPlanById response = new ApiResponseGetPlanById();
            response.getStatus().setMessage("ping end point is not reachable");
            EventBus.getDefault().post(new GetPlanByIdEvent(STATUS_NO_INTERNET, mFlightId, response));
            return response;
        }

        // Runs on the job's thread and blocks until the aircraft list refresh completes, before
        // the plan request is made.
        AircraftListJob.updateAircraftListSync(getUserEmail());

        //NOTE: execute a call to API
        return HttpWrapper.httpGetPlanById(mFlightId);
    }

    @Override
    public void onHandleResponse(ApiResponseGetPlanById response) throws HttpException403 {
        if (response.getStatus().getCode() == HttpURLConnection.HTTP_OK) {
            checkLocalPlansToUpdate(response);
        } else if (response.getStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new HttpException403();
        } else {
            // Any code other than 200 or 403 posts a STATUS_ON_ERROR event here, with the response
            // attached.
            EventBus.getDefault().post(new GetPlanByIdEvent(STATUS_ON_ERROR, mFlightId, response));
        }
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseGetPlanById response, String errorMessage) {
        EventBus.getDefault().post(new GetPlanByIdEvent(status, mFlightId, response));
    }

    /**
     * Outcome of one fetch. The status is either a job status or STATUS_NO_INTERNET /
     * STATUS_ON_ERROR posted directly by the job.
     */
    public static class GetPlanByIdEvent {

        public final String mRequestedPlanId;
        public final ApiResponseGetPlanById mResponse;

        public final int mStatus;

        public GetPlanByIdEvent(int status, @NonNull String requestedPlanId, @NonNull ApiResponseGetPlanById response) {
            mStatus = status;
            mRequestedPlanId = requestedPlanId;
            mResponse = response;
        }

        public ApiResponseGetPlanById getApiResponse() {
            return mResponse;
        }

        public String getRequestedPlanId() {
            return mRequestedPlanId;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
