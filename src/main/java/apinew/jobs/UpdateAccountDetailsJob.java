/*
 * Sends changed account details to the server and reuses the account-details job it extends for
 * everything except the request and the event. executeRequest first logs in with the email and
 * password held by UserInfo. The update request follows once that login call returns, and its
 * result is not used. onJobStatusUpdate posts an UpdateAccountDetailsEvent that also carries the
 * mobile-changed flag given at construction.
 */
package apinew.jobs;

import android.util.Pair;

import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiRequestUpdateAccountDetails;
import apinew.rest.model.ApiResponseAccountDetails;

import retrofit.client.Response;

import org.greenrobot.eventbus.EventBus;

import utils.UserInfo;

public class UpdateAccountDetailsJob extends GetAccountDetailsJob {

    public static final String TAG = UpdateAccountDetailsJob.class.getSimpleName();
    public final ApiRequestUpdateAccountDetails mRequest;
    public final boolean mMobileChanged;

    public UpdateAccountDetailsJob(ApiRequestUpdateAccountDetails request, boolean mobileChanged) {
        super(TAG);
        mRequest = request;
        mMobileChanged = mobileChanged;
    }

    @Override
    public Pair<Boolean, Response> executeRequest() {
        // The login must run before the update request, because the update relies on the session
        // that this login sets up.
        LoginJob.Companion.httpLoginSync(UserInfo.getInstance().getEmail(), UserInfo.getInstance().getPasswd(), "YOUR_API_KEY");
        return HttpWrapper.httpUpdateAccountDetails(mRequest);
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseAccountDetails response, String errMsg) {
        // Posted for every status update, so subscribers must check the status before reading the
        // response.
        EventBus.getDefault().post(new UpdateAccountDetailsEvent(status, response, errMsg, mMobileChanged));
    }

    public static final class UpdateAccountDetailsEvent {
        public final int mStatus;
        public final ApiResponseAccountDetails mResponse;
        public final String mErrorMessage;
        /**
         * Copied from the job's constructor argument; the job itself never reads it, and only
         * subscribers use it.
         */
        public final boolean mMobileChanged;

        public UpdateAccountDetailsEvent(int status, ApiResponseAccountDetails response, String errorMessage, boolean mobileChanged) {
            mStatus = status;
            mResponse = response;
            mErrorMessage = errorMessage;
            mMobileChanged = mobileChanged;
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

        public boolean isMobileChanged() {
            return mMobileChanged;
        }
    }
}
