/*
 * Downloads SID and STAR data changed since the stored sync time, writes it to the local database,
 * and reports to EventBus subscribers. doWork reads the last update time from the synchronization
 * table and passes it to the HTTP wrapper. onHandleResponse applies a successful result as a
 * snapshot insert or a delta update and then stores the server time. A failed result with code 403
 * raises HttpException403, and any other failed result changes nothing. onJobStatusUpdate posts a
 * ResultEvent with the status, the response and the error message.
 */
package apinew.jobs;

import android.text.TextUtils;

import apinew.HttpException403;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponseSidsStars;

import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

public class RefreshSidStarJob extends AbstractCommunicationRRJob<ApiResponseSidsStars> {

    public static final String TAG = RefreshSidStarJob.class.getSimpleName();
    public static final String DATASET = "dataset";
    /**
     * Values of the response's dataset field; TextUtils.equals also accepts null, so a missing
     * dataset never throws here.
     */
    public static final String DATASET_SNAPSHOT = "snapshot";
    public static final String DATASET_DELTA = "delta";

    public RefreshSidStarJob() {
        super(TAG, new Params(PRIORITY_10).groupBy(TAG));
    }

    @Override
    public ApiResponseSidsStars onExecuteRequest() throws Exception {
        return doWork();
    }

    /**
     * Public and independent of queue state, so the request can also be made outside the job. The
     * request is always keyed on the time stored by the last applied sync.
     */
    public ApiResponseSidsStars doWork() {
        return HttpWrapper.httpSidsStars(Db.getDataSynchronizationSQL().getLastUpdateSidsStars());
    }

    @Override
    public void onHandleResponse(ApiResponseSidsStars response) throws HttpException403 {
        if (response.getStatus().isSuccess()) {
            // Server time arrives in milliseconds and is stored in seconds: 90500 ms becomes 90 s,
            // with integer division dropping the remainder.
            long dateInSeconds = response.getServerDateTime() / 1000;
            // The time is stored only after the rows are written, so a failing insert or update
            // keeps the previous time.
            String dataset = response.getDataset();
            // A snapshot inserts the whole list and a delta updates rows. Any other dataset value,
            // including null, writes no rows and keeps the previous time.
            if (TextUtils.equals(dataset, DATASET_SNAPSHOT)) {
                Db.getSidStarSQL().insert(response.getSidStarList());
                Db.getDataSynchronizationSQL().setLastUpdateSidsStarts(dateInSeconds);
            } else if (TextUtils.equals(dataset, DATASET_DELTA)) {
                Db.getSidStarSQL().update(response.getSidStarList());
                Db.getDataSynchronizationSQL().setLastUpdateSidsStarts(dateInSeconds);
            }
        } else if (response.getStatus().getCode() == HTTP_CODE_403) {
            throw new HttpException403();
        }
    }

    @Override
    public void onJobStatusUpdate(int statusCode, ApiResponseSidsStars result, String errMsg) {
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
        public final ApiResponseSidsStars mResponse;
        public final String mErrorMessage;

        public ResultEvent(int status, ApiResponseSidsStars response, String errorMessage) {
            mStatus = status;
            mResponse = response;
            mErrorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public ApiResponseSidsStars getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
