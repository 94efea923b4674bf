/*
 * Asks the server, through the HTTP wrapper, to start a password restore for one email, and
 * reports each status update on the default EventBus. onExecuteRequest sends the email fixed at
 * construction. onHandleResponse ignores the result, and onJobStatusUpdate posts a
 * ResultRestorePasswordEvent with the status, the response and that email.
 */
package apinew.jobs;

import androidx.annotation.NonNull;

import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponse;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;

public class RestorePasswordJob extends AbstractCommunicationRRJob<ApiResponse> {

    public static String TAG = RestorePasswordJob.class.getSimpleName();

    public final String mEmail;

    public RestorePasswordJob(String email) {
        // No network requirement is set, so the job is not held back while offline. Grouping by
        // the class name makes these jobs run one at a time.
        super(TAG, new Params(PRIORITY_10).groupBy(TAG));
        mEmail = email;
    }

    @Override
    public ApiResponse onExecuteRequest() throws Exception {
        return HttpWrapper.httpRestorePassword(mEmail);
    }

    @Override
    public void onHandleResponse(ApiResponse response) {
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Returns null instead of deferring to the base class's retry decision.
        return null;
    }

    @Override
    public void onJobStatusUpdate(int statusCode, ApiResponse result, String errMsg) {
        // The job's own email takes the place of the error message, so subscribers can tell which
        // address the result belongs to.
        EventBus.getDefault().post(new ResultRestorePasswordEvent(statusCode, result, mEmail));
    }

    /**
     * Bus Event related to this job
     */
    public static class ResultRestorePasswordEvent {

        public final int mStatus;
        public final ApiResponse mApiResponse;
        public final String mEmail;

        public ResultRestorePasswordEvent(int status, ApiResponse apiResponse, String email) {
            mApiResponse = apiResponse;
            mStatus = status;
            mEmail = email;
        }

        public ApiResponse getApiResponse() {
            return mApiResponse;
        }

        public String getEmail() {
            return mEmail;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
