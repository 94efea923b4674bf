/*
 * Fetches the documents for one airport URN through a Retrofit call and reports progress as
 * GetAirportDocsEvent posts on the default EventBus. onExecuteRequest builds a request holding
 * only the URN and hands it to doWork. doWork checks the ping host, runs the call synchronously
 * and always returns a non-null response. When onJobStatusUpdate sees a finished or error status,
 * it queues a LoadAirportDocsJob carrying mMark, so a load step follows every fetch that ends that
 * way.
 */
package com.DradeNor.activity.airport.details.jobs;

import lorrevio.App;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.HttpException403;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiRequestAirportDocs;
import apinew.rest.model.ApiResponseAirportDocs;

import com.DradeNor.activity.airport.AbstractGetDocsJob;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;

public class GetAirportDocsJob extends AbstractGetDocsJob {

    public static final String TAG = GetAirportDocsJob.class.getSimpleName();
    public final String mUserEmail;
    /**
     * Holds the call this job started, and onCancel cancels that one.
     */
    public Call<ApiResponseAirportDocs> mAirportDocsCall;
    public final String mAirportUrn;
    public final ApiRequestAirportDocs.FILTER_OPTIONS[] mFilter;
    /**
     * Passed on to the LoadAirportDocsJob queued in onJobStatusUpdate; it stays MARK_JUST_SYNCED
     * unless a constructor that takes a mark sets it.
     */
    public int mMark = LoadAirportDocsJob.MARK_JUST_SYNCED;

    /**
     * Only this constructor calls super; every other overload chains into it and gets the default
     * mark.
     */
    public GetAirportDocsJob(String userEmail, String airportUrn, ApiRequestAirportDocs.FILTER_OPTIONS[] filter) {
        super(TAG, userEmail);
        this.mAirportUrn = airportUrn;
        this.mFilter = filter;
        this.mUserEmail = userEmail;

    }

    public GetAirportDocsJob(String userEmail, String airportUrn) {
        this(LoadAirportDocsJob.MARK_JUST_SYNCED, userEmail, airportUrn, null);
    }

    public GetAirportDocsJob(int mark, String userEmail, String airportUrn) {
        this(mark, userEmail, airportUrn, null);
    }

    /**
     * Runs the three-argument constructor first, so mMark takes the default and is then replaced
     * by the given mark.
     */
    public GetAirportDocsJob(int mark, String userEmail, String airportUrn, ApiRequestAirportDocs.FILTER_OPTIONS[] filter) {
        this(userEmail, airportUrn, filter);
        mMark = mark;
    }

    @Override
    public ApiResponseAirportDocs onExecuteRequest() throws Exception {
        // The request carries only the URN; mFilter is not set on it here.
        final ApiRequestAirportDocs request = new ApiRequestAirportDocs.Builder()
                .setAirportURN(mAirportUrn)
                .build();
        return doWork(request, mAirportUrn);
    }

    @NonNull
    public ApiResponseAirportDocs doWork(@NonNull ApiRequestAirportDocs requestAirportDocs, @NonNull String airportUrn) throws IOException {
        ApiResponseAirportDocs allAirportDocsResponse = null;
        // When the input is missing, the method returns an empty response and posts no event, so
        // listeners hear nothing about this case.
        if (requestAirportDocs == null || TextUtils.isEmpty(airportUrn)) {
            LogUtils.LOGD(TAG, "doWork: required parameters can't be null!");
            return new ApiResponseAirportDocs();
        }
        // When the ping host cannot be reached, the method posts a STATUS_NO_INTERNET event itself
        // and returns an empty response carrying the message, without making any network call.
        final boolean reachablePingHost = ConnectionDetector.isReachablePingHost();
        if (!reachablePingHost) {
            LogUtils.LOGD(TAG, "ping end point is not reachable");
            ApiResponseAirportDocs allDocItems = new ApiResponseAirportDocs();
            allDocItems.getStatus().setMessage("ping end point is not reachable");
            final GetAirportDocsEvent event = new GetAirportDocsEvent(STATUS_NO_INTERNET, airportUrn, allDocItems, "ping end point is not reachable");
            EventBus.getDefault().post(event);
            return allDocItems;
        }


        // The single URN is wrapped in a one-element array because the request accepts a list of
        // URNs.
        ApiRequestAirportDocumentsByUrns requestAirportDocumentsByUrns = new ApiRequestAirportDocumentsByUrns(new String[]{airportUrn});
        // The call is stored before it runs so that onCancel, on another thread, can stop it while
        // it is executing.
        mAirportDocsCall = HttpWrapper.httpGetAirportDocsByUrns2(requestAirportDocumentsByUrns);
        Response<ApiResponseAirportDocs> listResponse = mAirportDocsCall.execute();
        if (listResponse != null) {
            if (listResponse.isSuccessful()) {
                allAirportDocsResponse = listResponse.body();
                if (allAirportDocsResponse != null) {
                    // On a successful response, the status code is set to 200 on the body, because
                    // later checks of the status may rely on it.
                    allAirportDocsResponse.status.setCode(HttpURLConnection.HTTP_OK);
                }
            } else {
                // A failed response triggers an error update, which posts an event and queues the
                // load job. A 403 is then also thrown; any other error code continues and returns
                // an empty response.
                onJobStatusUpdate(STATUS_ON_ERROR, null, "Can't fetch documents");
                if (listResponse.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new HttpException403();
                }
            }
        }
        // Covers a null Response, a null body or a failed request, so the method never returns
        // null.
        if (allAirportDocsResponse == null)
            allAirportDocsResponse = new ApiResponseAirportDocs();

        return allAirportDocsResponse;
    }


    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // The base cancel runs first; then any call already in flight is cancelled. Before doWork
        // assigns the call, there is nothing to cancel.
        super.onCancel(cancelReason, throwable);
        if (mAirportDocsCall != null) {
            mAirportDocsCall.cancel();
        }
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseAirportDocs response, String errorMessage) {

        GetAirportDocsEvent event = new GetAirportDocsEvent(status, mAirportUrn, response, errorMessage);
        EventBus.getDefault().post(event);
        // Both a finished and an error status queue a local load, so stored documents are shown
        // even when the fetch fails. Other statuses only post the event.
        if (status == STATUS_ON_FINISHED || status == STATUS_ON_ERROR) {
            App.getJobManager().addJobInBackground(new LoadAirportDocsJob(mMark, mUserEmail, mAirportUrn));
        }
    }

    /**
     * Posted for every status update; mResponse may be null, as in the error update sent from
     * doWork.
     */
    public static final class GetAirportDocsEvent {
        public final int mStatus;
        public final ApiResponseAirportDocs mResponse;
        public final String mAirportUrn;
        public final String mErrorMessage;

        public GetAirportDocsEvent(int status, String airportUrn, ApiResponseAirportDocs response, String errorMessage) {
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

        public ApiResponseAirportDocs getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }


}
