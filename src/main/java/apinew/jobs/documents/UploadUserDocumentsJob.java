/*
 * Uploads one local file as a user document, linked to a plan id, either as a queued job or
 * through the static calls. The job's onExecuteRequest runs the blocking two-argument overload.
 * That overload delegates to the three-argument one, which first checks that the ping host is
 * reachable and that the file exists, then builds the call through HttpWrapper. onHandleResponse
 * reads the status code of the parsed body. onJobStatusUpdate reports every job outcome as an
 * EventUploadUserDocument on the default EventBus.
 */
package apinew.jobs.documents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.HttpException403;
import apinew.jobs.BaseCommunicationRRJob;
import apinew.jobs.ResultStatus;
import apinew.rest.HttpWrapper;

import com.DradeNor.activity.briefing.upload.OnProgressListener;
import com.birbit.android.jobqueue.Params;

import java.io.File;
import java.net.HttpURLConnection;

import retrofit2.Call;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;

public class UploadUserDocumentsJob extends BaseCommunicationRRJob<ApiResponseUploadUserDocument> {
    public static final String TAG = UploadUserDocumentsJob.class.getSimpleName();

    public static final String ERROR_CANNOT_UPLOAD_FILE = "Can't upload file to the server. File doesn't exist.";

    public final String mFlightPlanId;
    public final String mPathToFile;

    public UploadUserDocumentsJob(String flightPlanId, String pathToFile) {
        // All upload jobs share one group, so the job queue runs them one after another rather
        // than in parallel.
        super(TAG, new Params(PRIORITY_10)
                .groupBy(TAG)
                .addTags(TAG));

        mFlightPlanId = flightPlanId;
        mPathToFile = pathToFile;
    }

    /**
     * Blocking variant with no progress listener. It executes the call on the calling thread and
     * returns only the parsed body, which Retrofit leaves null for a non-2xx HTTP reply.
     */
    public static ApiResponseUploadUserDocument httpUploadDocument(@Nullable String flightPlanId, @NonNull final File file)
            throws Exception {
        return httpUploadDocument(flightPlanId, file, null).execute().body();
    }

    public static Call<ApiResponseUploadUserDocument> httpUploadDocument(@Nullable String flightPlanId,
                                                                            @NonNull final File file,
                                                                            @Nullable OnProgressListener listener)
            throws Exception {
        // The reachability check runs before the file check. Both failures are thrown as a plain
        // Exception carrying the message that was logged.
        if (!ConnectionDetector.isReachablePingHost()) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            throw new Exception("ping end point is not reachable");
        }

        if (file == null || !file.exists()) {
            LogUtils.LOGD(TAG, ERROR_CANNOT_UPLOAD_FILE);
            throw new Exception(ERROR_CANNOT_UPLOAD_FILE);
        }

        // Returns the Call rather than its result, so a caller that passes a listener decides when
        // and on which thread to execute it.
        return HttpWrapper.httpUploadUserDocument(new ApiRequestUploadUserDocument(flightPlanId), file, listener);
    }

    @Override
    public ApiResponseUploadUserDocument onExecuteRequest() throws Exception {
        // The path becomes a File only when the job runs, so a file removed after the job was
        // queued fails the existence check at that point.
        return httpUploadDocument(mFlightPlanId, new File(mPathToFile));
    }

    @Override
    public void onHandleResponse(ApiResponseUploadUserDocument response) throws HttpException403 {
        // A null body passes silently, as does any code other than 200 or 403. Only 403 is turned
        // into HttpException403.
        if (response != null) {
            if (response.getStatus().getCode() == HttpURLConnection.HTTP_OK) {
                LogUtils.LOGD(TAG, "Successfully uploaded");
            } else if (response.getStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new HttpException403();
            }
        }
    }

    @Override
    public void onJobStatusUpdate(int status,
                                  ApiResponseUploadUserDocument response, String errorMessage) {

        EventBus.getDefault().post(new EventUploadUserDocument(status, response, errorMessage));
    }

    /**
     * Payload posted for each status change: the job status, plus the response and error message,
     * either of which may be null.
     */
    public static class EventUploadUserDocument {
        public final ApiResponseUploadUserDocument mResponse;
        public final String mErrorMessage;

        @ResultStatus.JobStatus
        public final int mStatus;

        public EventUploadUserDocument(@ResultStatus.JobStatus int status,
                                       @Nullable ApiResponseUploadUserDocument response,
                                       @Nullable String errorMessage) {
            mStatus = status;
            mResponse = response;
            mErrorMessage = errorMessage;
        }

        @Nullable
        public String getErrorMessage() {
            return mErrorMessage;
        }

        @Nullable
        public ApiResponseUploadUserDocument getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
