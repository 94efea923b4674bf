/*
 * Downloads the user's aircraft list and stores each aircraft in the local database under the
 * user's email. It runs either through the job queue, where the job is grouped and tagged by the
 * class name and kept to a single queued instance, or synchronously through
 * updateAircraftListSync. The base class passes the result of onExecuteRequest to onHandleResponse
 * and turns a 403 into a token refresh followed by one retry.
 */
package apinew.jobs;

import lorrevio.App;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.HttpException403;
import apinew.LogoutException;
import apinew.events.AircraftListFinishedEvent;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponseAircrafts;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.birbit.android.jobqueue.Params;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class AircraftListJob extends AbstractCommunicationRRJob<ApiResponseAircrafts> {

    public static final String TAG = AircraftListJob.class.getSimpleName();
    public static final String SINGLE_INSTANCE_ID = AircraftListJob.class.getSimpleName();
    public final String userEmail;

    /**
     * Priority 10 and requires network; jobs in the shared group run one at a time, and
     * singleInstanceBy keeps at most one queued instance.
     */
    public AircraftListJob(final String mUserEmail) {
        super(TAG, new Params(PRIORITY_10)
            .requireNetwork()
            .groupBy(TAG)
            .addTags(TAG)
            .singleInstanceBy(SINGLE_INSTANCE_ID));
        this.userEmail = mUserEmail;
    }

    @Nullable
    @Override
    public ApiResponseAircrafts onExecuteRequest() throws Exception {
        return httpAircrafts();
    }

    private ApiResponseAircrafts httpAircrafts() throws IOException {
        return HttpWrapper.httpAircraftsSync();
    }

    @Override
    public void onHandleResponse(@Nullable final ApiResponseAircrafts response) throws HttpException403 {
        // Status 200 upserts every aircraft for userEmail. Status 403 is rethrown as
        // HttpException403 so that the base class can refresh the token. Any other code stores
        // nothing, and the run still ends as finished.
        if (response.getStatus().getCode() == HTTP_CODE_200) {
            for (Aircraft aircraft : response.getAircraftList()) {
                Db.getAircraftSQL().insertOrUpdateAircraft(aircraft, userEmail);
            }
            return;
        }

        if (response.getStatus().getCode() == HTTP_CODE_403) {
            throw new HttpException403();
        }
    }

    @Override
    public void onJobStatusUpdate(@ResultStatus.JobStatus final int status, @Nullable final ApiResponseAircrafts response,
                                  @Nullable final String errorReason) {
        // In the base flow only the finished status carries a non-null response, so the event is
        // posted once for each finished run.
        if (response != null) {
            EventBus.getDefault().post(new AircraftListFinishedEvent(response));
        }
    }

    /**
     * Performs sync aircraft request.
     *
     * @param userEmail - Required, email of user
     * @throws LogoutException
     */
    public static void updateAircraftListSync(@NonNull final String userEmail) throws LogoutException {
        // An empty email ends the call with only a debug log and no request.
        if (TextUtils.isEmpty(userEmail)) {
            LogUtils.LOGD(TAG, "Can't update aircraft list. All the params are required!");
            return;
        }

        // Skips the call when the queued instance with the same id is already RUNNING, so the sync
        // path and the queue do not download the list at the same time. The sync job runs on the
        // caller's thread.
        final com.birbit.android.jobqueue.JobStatus jobStatus = App.getJobManager().getJobStatus(SINGLE_INSTANCE_ID);
        if (!com.birbit.android.jobqueue.JobStatus.RUNNING.equals(jobStatus)) {
            new AircraftListJob(userEmail).executeJob();
        }
    }
}
