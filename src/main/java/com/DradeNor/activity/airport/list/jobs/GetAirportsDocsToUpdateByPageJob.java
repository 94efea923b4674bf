/*
 * Fetches document status for the airports of one page and reports the outcome through a sticky
 * EventBus event. The airport URNs for the page are read from the local database through an
 * override of the base job, and the request is delegated to the base job's doWork. Each status
 * update from the base job becomes one event that carries the page, so subscribers can tell which
 * page it concerns.
 */
package com.DradeNor.activity.airport.list.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.rest.model.ApiResponseAirportDocs;

import com.DradeNor.activity.airport.details.jobs.AirportStateInfo;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.database.Db;
import com.DradeNor.database.SQL.AirportDocsSQL;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GetAirportsDocsToUpdateByPageJob extends GetAirportsDocsToUpdateBaseJob {
    public static final String TAG = GetAirportsDocsToUpdateByPageJob.class.getSimpleName();
    /**
     * The page is used twice: to look up the URNs and to tag every posted event.
     */
    public final AirportsPage mPage;

    public GetAirportsDocsToUpdateByPageJob(@NonNull String userEmail, @NonNull AirportsPage page) {
        super(userEmail, TAG);

        this.mPage = page;
    }

    @NonNull
    @Override
    public List<String> getAirportUrns() {
        // The URNs come from the local database for mPage, and the query runs again on each call.
        return Db.getAirportDocsSQL().getAirportUrns(mPage);
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {
        super.onCancel(cancelReason, throwable);
    }

    @Override
    public ApiResponseAirportDocs onExecuteRequest() throws Exception {
        return doWork();
    }

    @Override
    public void onJobStatusUpdate(int jobState, ApiResponseAirportDocs response, String errorMessage) {
        GetAirportsDocsToUpdateByPageEvent event;
        // State 2 carries the finished response, state 1 reports fetching progress
        if(jobState == STATUS_ON_FINISHED && response.getStatus().isSuccess() && response.getStatus().getCode() == HttpURLConnection.HTTP_OK && response.getDocuments() != null) {
            // A map is built only for a finished job whose status is a success with HTTP 200 and
            // whose documents are non-null, filtered to the outdated states; any other finished
            // job falls to the last branch and gets a null map.
            Map<String, AirportStateInfo> airportStateInfoMap = getAirportStateInfoMap(getUserEmail(), response, AirportDocsSQL.ALL_OUTDATED_STATES);
            event = new GetAirportsDocsToUpdateByPageEvent(jobState, mPage, airportStateInfoMap, errorMessage, null);
        } else if(jobState == STATUS_ON_PROGRESS) {
            // Fetching progress is copied from the response when one is present, otherwise the
            // event carries null.
            event = new GetAirportsDocsToUpdateByPageEvent(jobState, mPage, null, errorMessage, response != null ? response.getFetchingProgress() : null);
        } else {
            // Every other case carries only the page, the status and the error message.
            event = new GetAirportsDocsToUpdateByPageEvent(jobState, mPage, null, errorMessage, null);
        }

        // Only one sticky event of this type is kept, so a subscriber that registers later
        // receives the latest status, for whichever page posted last.
        EventBus.getDefault().removeStickyEvent(GetAirportsDocsToUpdateByPageEvent.class);
        EventBus.getDefault().postSticky(event);
    }

    public static final class GetAirportsDocsToUpdateByPageEvent {
        public final int mStatus;
        /**
         * This map is non-null only in the successful finished case.
         */
        public final Map<String, AirportStateInfo> mResponse;
        public final AirportsPage mPage;
        public final String mErrorMessage;
        /**
         * This is set only for progress updates.
         */
        public final ApiResponseAirportDocs.FetchingProgress mFetchingProgress;

        public GetAirportsDocsToUpdateByPageEvent(int status, @NonNull AirportsPage page, @Nullable Map<String, AirportStateInfo> response, @Nullable String errorMessage, @Nullable ApiResponseAirportDocs.FetchingProgress fetchingProgress) {
            mStatus = status;
            mPage = page;
            mResponse = response;
            mErrorMessage = errorMessage;
            mFetchingProgress = fetchingProgress;
        }

        @Nullable
        public String getErrorMessage() {
            return mErrorMessage;
        }

        @Nullable
        public ApiResponseAirportDocs.FetchingProgress getFetchingProgress() {
            return mFetchingProgress;
        }

        @NonNull
        public AirportsPage getPage() {
            return mPage;
        }

        @Nullable
        public Map<String, AirportStateInfo> getResponse() {
            return mResponse;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
