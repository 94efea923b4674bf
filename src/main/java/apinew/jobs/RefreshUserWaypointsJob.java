/*
 * Downloads the waypoints of one user that changed since that user's stored sync time, writes them
 * to the local database, and reports to EventBus subscribers. The email given at construction
 * selects the sync time that doWork reads, tags the rows of a snapshot insert, and keys the time
 * stored afterwards. onHandleResponse applies a successful result as a snapshot insert or a delta
 * update. A failed result with code 403 raises HttpException403, and any other failed result
 * changes nothing. onJobStatusUpdate posts a ResultEvent with the status, the response and the
 * error message.
 */
package apinew.jobs;

import android.text.TextUtils;

import apinew.HttpException403;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponseUserWaypoints;

import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

public class RefreshUserWaypointsJob extends AbstractCommunicationRRJob<ApiResponseUserWaypoints> {

    public static final String TAG = RefreshUserWaypointsJob.class.getSimpleName();
    public static final String DATASET = "dataset";
    public static final String DATASET_SNAPSHOT = "snapshot";
    public static final String DATASET_DELTA = "delta";
    /**
     * Keeps each user's sync time and snapshot rows apart, so refreshing one user does not move
     * another user's time.
     */
    public final String mUserEmail;

    public RefreshUserWaypointsJob(String userEmail) {
        super(TAG, new Params(PRIORITY_10).groupBy(TAG));
        mUserEmail = userEmail;
    }

    @Override
    public ApiResponseUserWaypoints onExecuteRequest() throws Exception {
        return doWork();
    }

    /**
     * Public and independent of queue state, so the request can also be made outside the job. The
     * request is keyed on the time stored for this user only.
     */
    public ApiResponseUserWaypoints doWork() {
        return HttpWrapper.httpUserWaypoint(Db.getDataSynchronizationSQL().getLastUpdateUserWaypoints(mUserEmail));
    }

    @Override
    public void onHandleResponse(ApiResponseUserWaypoints response) throws HttpException403 {
        if (response.getStatus().isSuccess()) {
            // Server time is in milliseconds and is stored in seconds: 90500 ms becomes 90 s, with
            // the remainder dropped.
            long dateInSeconds = response.getServerDateTime() / 1000;
            // Stored only after the rows are written, so a failing insert or update below keeps
            // the previous time for this user.
            String dataset = response.getDataset();
            // A snapshot inserts the list tagged with the user's email, while a delta updates rows
            // without the email. Any other dataset value, including null, writes nothing and keeps
            // the previous time.
            if (TextUtils.equals(dataset, DATASET_SNAPSHOT)) {
                Db.getUserWaypointsSQL().insert(response.getWaypointsList(), mUserEmail);
                Db.getDataSynchronizationSQL().setLastUpdateUserWaypoints(dateInSeconds, mUserEmail);
            } else if (TextUtils.equals(dataset, DATASET_DELTA)) {
                Db.getUserWaypointsSQL().update(response.getWaypointsList());
                Db.getDataSynchronizationSQL().setLastUpdateUserWaypoints(dateInSeconds, mUserEmail);
            }
        } else if (response.getStatus().getCode() == HTTP_CODE_403) {
            throw new HttpException403();
        }
    }

    @Override
    public void onJobStatusUpdate(int statusCode, ApiResponseUserWaypoints result, String errMsg) {
        // Posted for every status update, so subscribers must check the status before reading the
        // response.
        EventBus.getDefault().post(new ResultEvent(statusCode, result, errMsg));
    }

    /**
     * Bus Event related to this job
     */
    public static class ResultEvent {

        /**
         * The event carries whatever the base class passed to onJobStatusUpdate, unchanged.
         */
        public final int mStatus;
        public final ApiResponseUserWaypoints mResponse;
        public final String mErrorMessage;

        public ResultEvent(int status, ApiResponseUserWaypoints response, String errorMessage) {
            mStatus = status;
            mResponse = response;
            mErrorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public ApiResponseUserWaypoints getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
