/*
 * Reuses the account-details fetch, merge and save under its own tag, and reports only through
 * GetConfirmedPhoneInfoEvent from onJobStatusUpdate. The inherited onExecuteRequest still posts
 * GetAccountDetailsEvent directly on ping failure and on success, so subscribers to that event
 * also see this job's results.
 */
package apinew.jobs;

import apinew.rest.model.ApiResponseAccountDetails;

import org.greenrobot.eventbus.EventBus;

public class GetConfirmedPhoneInfoJob extends GetAccountDetailsJob {
    public static final String TAG = GetConfirmedPhoneInfoJob.class.getSimpleName();

    public GetConfirmedPhoneInfoJob() {
        this(TAG);
    }

    public GetConfirmedPhoneInfoJob(String tag) {
        // With its own tag, this job's single-id slot in the queue is separate from
        // GetAccountDetailsJob's.
        super(tag);
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseAccountDetails apiResponse, String errorMsg) {
        // Only STATUS_ON_FINISHED posts an event; any other status is dropped here.
        if (status == STATUS_ON_FINISHED) {
            EventBus.getDefault().post(new GetConfirmedPhoneInfoEvent(status, apiResponse, errorMsg));
        }
    }

    public static final class GetConfirmedPhoneInfoEvent {
        public final int mStatus;
        public final ApiResponseAccountDetails mResponse;
        public final String mErrorMessage;

        public GetConfirmedPhoneInfoEvent(int status, ApiResponseAccountDetails response, String errorMessage) {
            this.mStatus = status;
            this.mResponse = response;
            this.mErrorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public ApiResponseAccountDetails getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
