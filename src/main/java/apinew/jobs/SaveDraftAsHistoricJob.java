package apinew.jobs;

import apinew.HttpException403;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiFileARRRequest;
import apinew.rest.model.ApiFileDEPRequest;
import apinew.rest.model.ApiFileFPLRequest;
import apinew.rest.model.ApiFileRequest;
import apinew.rest.model.ApiResponseFile;

import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;
import utils.UserInfo;

/**
 * Files a draft plan as a track, then as DEP, then as ARR, and removes it locally only after all
 * three succeed.
 */
public class SaveDraftAsHistoricJob extends AbstractCommunicationRRJob<ApiResponseFile> {
    public static final String TAG = SaveDraftAsHistoricJob.class.getSimpleName();
    public final String mPlanId;
    public final long mDepMillis;
    public final long mArrMillis;

    public SaveDraftAsHistoricJob(int planId, long depMillis, long arrMillis) {
        super(TAG, new Params(PRIORITY_5).groupBy(TAG).addTags(TAG));
        // The id is kept as a string because the request builders take string ids.
        mPlanId = String.valueOf(planId);
        mDepMillis = depMillis;
        mArrMillis = arrMillis;
    }

    /**
     * In this method we sending requests one by one
     *
     * @param planId     id of plan to send
     * @return response of the last request sent
     */
    public static ApiResponseFile doWork(String planId, long depMillis, long arrMillis) {
        ApiResponseFile lastResponse = new ApiResponseFile();
        lastResponse.getStatus().setSuccess(false);
        boolean isSuccess;

        // Each step runs only if the one before it succeeded. The returned response is from the
        // first failing step, or from ARR when all succeed.
        lastResponse = doFileWithTrack(planId);
        isSuccess = isSuccessResponse(lastResponse);

        if (isSuccess) {
            // The millisecond time is sent as its decimal text, e.g. 1700000000000 becomes
            // "1700000000000".
            lastResponse = doDep(planId, String.valueOf(depMillis));
            isSuccess = isSuccessResponse(lastResponse);
        }
        if (isSuccess) {
            lastResponse = doArr(planId, String.valueOf(arrMillis));
            isSuccess = isSuccessResponse(lastResponse);
            if (isSuccess) {
                // Local deletion happens only after ARR succeeds and uses the current user's
                // email. A failure at any step leaves the local plan in place.
                DeleteFlightJob.Companion.deleteFlightLocally(planId, UserInfo.getInstance().getEmail());
            }
        }

        return lastResponse;
    }

    /**
     * A null response or null status counts as a failure, so doWork stops at that step.
     */
    public static boolean isSuccessResponse(ApiResponseFile response) {
        if (response != null && response.getStatus() != null) {
            return response.getStatus().isSuccess();
        } else {
            LogUtils.LOGD(TAG, "lastResponse is null");
            return false;
        }
    }

    /**
     * Send DEP message for plan to server
     *
     * @param planId        id of plan
     * @param departureTime departure time of plan
     * @return response for plan which we have sent
     */
    public static ApiResponseFile doDep(String planId, String departureTime) {
        // DEP is filed with the normal filing type, unlike the first track filing.
        ApiFileRequest.FILING_TYPE sendType = ApiFileRequest.FILING_TYPE.normal;
        ApiFileDEPRequest request = new ApiFileDEPRequest.DEPRequestBuilder(planId, departureTime)
                .filingType(sendType).build();

        return HttpWrapper.httpFileSync(request);
    }

    /**
     * Send ARR message for plan to server
     *
     * @param planId      id of plan
     * @param arrivalTime arrivalTime time of plan
     * @return response for plan which we have sent
     */
    public static ApiResponseFile doArr(String planId, String arrivalTime) {
        ApiFileRequest.FILING_TYPE sendType = ApiFileRequest.FILING_TYPE.normal;
        ApiFileARRRequest arrRequest = new ApiFileARRRequest.ARRRequestBuilder(planId, arrivalTime)
                .filingType(sendType).build();

        return HttpWrapper.httpFileSync(arrRequest);
    }

    /**
     * @param planId id of plan
     * @return response for plan which we have sent
     */
    public static ApiResponseFile doFileWithTrack(String planId) {
        // The first filing uses the track type and is marked silent, whereas DEP and ARR use the
        // normal type.
        ApiFileFPLRequest request = new ApiFileFPLRequest.FPLRequestBuilder(planId)
                .filingType(ApiFileRequest.FILING_TYPE.track).silent(true).build();
        return HttpWrapper.httpFileSync(request);
    }

    @Override
    public ApiResponseFile onExecuteRequest() throws Exception {
        return doWork(mPlanId, mDepMillis, mArrMillis);
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseFile response, String info) {
        EventBus.getDefault().post(new ResultEvent(status, response, info));
    }

    @Override
    public void onHandleResponse(ApiResponseFile response) throws HttpException403 {

    }

    public static final class ResultEvent {
        public int mStatus;
        public ApiResponseFile mResponse;
        public String mErrorMessage;

        public ResultEvent(int status, ApiResponseFile response, String errorMessage) {
            mStatus = status;
            mResponse = response;
            mErrorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public ApiResponseFile getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
