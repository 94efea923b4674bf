/*
 * Sends a mobile number confirmation and then hands over to the executeRequest inherited from
 * GetAccountDetailsJob. executeRequest first logs in synchronously with the stored email and
 * password, then sends the confirmation. It reaches the parent's request only when the
 * confirmation succeeds with no warnings. Every status update is reposted as a
 * ConfirmMobileNumberEvent.
 */
package apinew.jobs;

import android.util.Pair;

import androidx.annotation.Nullable;

import apinew.model.Status;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiRequestConfirmMobileNumber;
import apinew.rest.model.ApiResponse;
import apinew.rest.model.ApiResponseAccountDetails;

import java.util.Collections;

import retrofit.client.Response;

import org.greenrobot.eventbus.EventBus;

import utils.UserInfo;

public class ConfirmMobileNumberJob extends GetAccountDetailsJob {

    public static final String TAG = ConfirmMobileNumberJob.class.getSimpleName();
    public final ApiRequestConfirmMobileNumber mRequest;

    public ConfirmMobileNumberJob(ApiRequestConfirmMobileNumber request) {
        super(TAG);
        mRequest = request;
    }

    @Override
    public Pair<Boolean, Response> executeRequest() {
        // The return value is not used; this login always runs before the confirmation request.
        LoginJob.Companion.httpLoginSync(UserInfo.getInstance().getEmail(), UserInfo.getInstance().getPasswd(),
            "YOUR_DEVELOPER_KEY");

        final ApiResponse apiResponse = HttpWrapper.httpConfirmMobileNumber(mRequest);
        // A missing response or status is thrown instead of returned, so it never becomes a Pair
        // result.
        if (apiResponse == null || apiResponse.status == null) {
            throw new IllegalStateException("Cannot confirm mobile number");
        }

        final Status status = apiResponse.status;
        // Any warning counts as a failure even when the status is a success. The result is then a
        // false Pair with a Response built from the status code and message (an empty string when
        // the message is null), an empty header list and no body.
        if (!status.isSuccess() || (status.getWarnings() != null && status.getWarnings().size() != 0)) {
            return new Pair<>(false, new Response("", status.code, status.message == null ? "" : status.message, Collections.emptyList(), null));
        }

        return super.executeRequest();
    }

    @Override
    public void onJobStatusUpdate(final int status, @Nullable final ApiResponseAccountDetails response, @Nullable final String errorReason) {
        // Posted for every status, including those with a null response or error reason.
        EventBus.getDefault().post(new ConfirmMobileNumberEvent(status, response, errorReason));
    }

    public static final class ConfirmMobileNumberEvent {
        public final int mStatus;
        public final ApiResponseAccountDetails mResponse;
        public final String mErrorMessage;

        public ConfirmMobileNumberEvent(final int status, final ApiResponseAccountDetails response, final String errorMessage) {
            mStatus = status;
            mResponse = response;
            mErrorMessage = errorMessage;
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
