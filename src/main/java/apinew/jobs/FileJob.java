/*
 * Files or cancels a flight plan on the server as a queued job, then mirrors the result in the
 * local plan table. The request object carries both the command and the plan id. onExecuteRequest
 * pings before sending, and onHandleResponse applies the local change on success or throws
 * HttpException403 on a 403. onJobStatusUpdate posts FileFlightPlanFinishedEvent keyed by the
 * request id whenever a response exists.
 */
package apinew.jobs;

import apinew.HttpException403;
import apinew.events.FileFlightPlanFinishedEvent;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiFileRequest;
import apinew.rest.model.ApiResponseFile;

import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;

//file flight plan job
public class FileJob extends AbstractCommunicationRRJob<ApiResponseFile> {
    public static final String TAG = FileJob.class.getSimpleName();

    public final ApiFileRequest mApiFileFPLRequest;

    public FileJob(ApiFileRequest apiFileFPLRequest) {
        // Requires network and shares the group TAG, so the queue runs filing jobs one after
        // another.
        super(TAG, new Params(PRIORITY_5).requireNetwork().groupBy(TAG).addTags(TAG));
        this.mApiFileFPLRequest = apiFileFPLRequest;
    }

    private ApiResponseFile httpFile() {
        if (!ConnectionDetector.isReachablePingHost()) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            ApiResponseFile apiFileFPLResponse = new ApiResponseFile();
            apiFileFPLResponse.getStatus().setMessage("ping end point is not reachable");
            // On a failed ping the finished event is posted here as well, carrying a message-only
            // response.
            EventBus.getDefault().post(new FileFlightPlanFinishedEvent(mApiFileFPLRequest.getId(), apiFileFPLResponse));
            return apiFileFPLResponse;
        } else {
            return HttpWrapper.httpFileSync(mApiFileFPLRequest);
        }
    }

    @Override
    public ApiResponseFile onExecuteRequest() throws Exception {
        return httpFile();
    }

    @Override
    public void onHandleResponse(ApiResponseFile response) throws HttpException403 {
        // Success is read from isSuccess rather than from the 200 code that the other jobs
        // compare.
        if (response.getStatus().isSuccess()) {
            // CNL cancels the local plan by the request id. FPL activates the plan by the id the
            // server returned in getIfplid, not the request id. Any other command changes nothing
            // locally.
            switch (mApiFileFPLRequest.getCmd()) {
                case CNL:
                    Db.getFlightPlanSQL().cancelPlan(mApiFileFPLRequest.getId(), UserInfo.getInstance().getEmail());
                    break;
                case FPL:
                    Db.getFlightPlanSQL().makePlanActive(response.getFileData().getIfplid(), UserInfo.getInstance().getEmail());
                    break;
            }
        } else if (response.getStatus().getCode() == HTTP_CODE_403) {
            throw new HttpException403();
        }
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseFile apiResponse, String errorMsg) {
        if (apiResponse != null) {
            EventBus.getDefault().post(new FileFlightPlanFinishedEvent(mApiFileFPLRequest.getId(), apiResponse));
        }
    }

}
