/*
 * Sends an email, a reset token and a new password through the HTTP wrapper and reports the
 * outcome on the default EventBus. The three values are fixed at construction and used by
 * onExecuteRequest. onHandleResponse does nothing with the result, so the only effect the rest of
 * the app sees is the RenewPasswordEvent that onJobStatusUpdate posts on every status update.
 */
package apinew.jobs;

import androidx.annotation.NonNull;

import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponse;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;

public class NewPasswordJob extends AbstractCommunicationRRJob<ApiResponse> {

    public static String TAG = NewPasswordJob.class.getSimpleName();

    public final String mEmail;
    public final String mToken;
    public final String mNewPassword;

    public NewPasswordJob(String email, String token, String newPassword) {
        // No network requirement is set, so the job is not held back while offline. Grouping by
        // the class name makes these jobs run one at a time.
        super(TAG, new Params(PRIORITY_10).groupBy(TAG));
        mEmail = email;
        mToken = token;
        mNewPassword = newPassword;
    }

    @Override
    public ApiResponse onExecuteRequest() throws Exception {
        return HttpWrapper.httpNewPassword(mEmail, mToken, mNewPassword);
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
    public void onJobStatusUpdate(int statusCode, ApiResponse response, String errMsg) {
        // The error message parameter is dropped, so subscribers get only the status code and the
        // response.
        EventBus.getDefault().post(new RenewPasswordEvent(statusCode, response));
    }

    /**
     * Bus Event related to this job
     */
    public static class RenewPasswordEvent {

        public final ApiResponse mApiResponse;
        public final int mStatus;

        public RenewPasswordEvent(int status, ApiResponse apiResponse) {
            mApiResponse = apiResponse;
            mStatus = status;
        }

        public ApiResponse getResponse() {
            return mApiResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
