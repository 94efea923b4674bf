/*
 * Requests the NOTAMs for one airport URN, saves the first result in the local NOTAM table and
 * posts GetAirportNotamsEvent on the default EventBus. The steps run in order: onExecuteRequest
 * builds the request, doWork checks the ping host and calls the API, onHandleResponse saves the
 * data or reports an error, and onJobStatusUpdate posts the outcome. For finished and no-internet
 * statuses, the event carries the NOTAMs read back from the database rather than the network
 * response.
 */
package com.DradeNor.activity.airport.details.jobs;

import androidx.annotation.NonNull;

import apinew.HttpException403;
import apinew.jobs.AbstractCommunicationRRJob;
import apinew.model.AirportNotams;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiRequestAirportNotams;
import apinew.rest.model.ApiResponseAirportNotams;

import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Params;

import java.net.HttpURLConnection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;

/**
 * This class is used to make a remote call to get airport notams.
 */
public class GetAirportNotamsJob extends AbstractCommunicationRRJob<ApiResponseAirportNotams> {

    public static final String TAG = GetAirportNotamsJob.class.getSimpleName();
    public final String mAirportUrn;

    public GetAirportNotamsJob(String airportUrn) {
        // Sets priority 5. Grouping by TAG makes the job queue run these jobs one at a time, and
        // the tag lets them be found or cancelled together.
        super(TAG, new Params(5).groupBy(TAG).addTags(TAG));
        mAirportUrn = airportUrn;
    }

    /**
     * This method is used to make remote request.
     *
     * @param requestNotams {@link ApiRequestAirportNotams} it is POJO
     * @return {@link ApiResponseAirportNotams} airport notam information.
     */
    @NonNull
    private ApiResponseAirportNotams doWork(ApiRequestAirportNotams requestNotams) {

        // When offline, returns a response with null NOTAMs and a message but posts no event; the
        // no-internet event is left to onJobStatusUpdate.
        final boolean reachablePingHost = ConnectionDetector.isReachablePingHost();
        if (!reachablePingHost) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            ApiResponseAirportNotams notamsResponse = new ApiResponseAirportNotams(null);
            notamsResponse.getStatus().setMessage("ping end point is not reachable");
            return notamsResponse;
        }

        return HttpWrapper.httpGetAirportNotams(requestNotams);

    }

    @Override
    public ApiResponseAirportNotams onExecuteRequest() throws Exception {

        ApiRequestAirportNotams request = new ApiRequestAirportNotams(mAirportUrn);
        return doWork(request);
    }

    @Override
    public void onHandleResponse(ApiResponseAirportNotams notams) throws HttpException403 {
        // Data is saved only when the status reports success and the code is 200. An empty or null
        // list saves nothing and posts no error.
        if (notams.getStatus().isSuccess() && notams.getStatus().getCode() == HttpURLConnection.HTTP_OK) {
            List<AirportNotams> airportNotams = notams.getAirportNotams();
            if (airportNotams != null && airportNotams.size() > 0) {
                // Only the first entry is stored, since the request names a single airport.
                AirportNotams data = airportNotams.get(0);
                Db.getAirportNotamsSQL().saveNotams(mAirportUrn, data.getNotams());
            }
        } else {
            // A 403 is thrown to the caller. Every other failure posts an error event with a null
            // response and does not throw.
            if (notams.getStatus().getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new HttpException403();
            } else {
                EventBus.getDefault().post(new GetAirportNotamsEvent(STATUS_ON_ERROR, mAirportUrn, null, "can't get Notam information"));
            }
        }
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseAirportNotams response, String errorMessage) {
        ApiResponseAirportNotams responseAirportNotams;
        // Finished and no-internet events carry whatever is in the database for this URN, so
        // listeners see saved NOTAMs both after a save and when offline. Other statuses pass the
        // given response on unchanged.
        if (status == STATUS_NO_INTERNET || status == STATUS_ON_FINISHED) {
            responseAirportNotams = new ApiResponseAirportNotams(Db.getAirportNotamsSQL().getNotams(mAirportUrn));
        } else {
            responseAirportNotams = response;
        }
        final GetAirportNotamsEvent getAirportNotamsEvent = new GetAirportNotamsEvent(status, mAirportUrn, responseAirportNotams, errorMessage);
        EventBus.getDefault().post(getAirportNotamsEvent);
    }

    public static final class GetAirportNotamsEvent {
        public final int mStatus;
        public final ApiResponseAirportNotams mResponse;
        public final String mAirportUrn;
        public final String mErrorMessage;

        public GetAirportNotamsEvent(int status, String airportUrn, ApiResponseAirportNotams response, String errorMessage) {
            mStatus = status;
            mAirportUrn = airportUrn;
            mResponse = response;
            mErrorMessage = errorMessage;
        }

        public String getAirportUrn() {
            return mAirportUrn;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public ApiResponseAirportNotams getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
