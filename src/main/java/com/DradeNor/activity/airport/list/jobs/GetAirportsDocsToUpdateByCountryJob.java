/*
 * Selects one country's airport URNs from the local database and checks them for documents to
 * update, publishing every status change as a sticky EventBus event. The downloading mode decides
 * whether installed or all airports are queried. On a successful finish, getAirportStateInfoMap
 * turns the server response into a map of outdated airports. Progress updates carry only the
 * fetching progress, and other statuses carry neither.
 */
package com.DradeNor.activity.airport.list.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.rest.model.ApiResponseAirportDocs;

import com.DradeNor.activity.airport.details.jobs.AirportStateInfo;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.DownloadingOptions;
import com.DradeNor.database.Db;
import com.DradeNor.database.SQL.AirportDocsSQL;
import com.DradeNor.database.model.airports.Country;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GetAirportsDocsToUpdateByCountryJob extends GetAirportsDocsToUpdateBaseJob {

    public static final String TAG = GetAirportsDocsToUpdateByCountryJob.class.getSimpleName();

    public final Country mCountry;
    public final AirportsPage mPage;
    public final int mDownloadingMode;

    public GetAirportsDocsToUpdateByCountryJob(@NonNull final String email,
                                               @NonNull Country country, @NonNull AirportsPage page, @DownloadingOptions.DownloadingMode int downloadingMode) {
        // TAG doubles as the group id, so every job of this class shares one queue group and tag.
        super(email, TAG);
        this.mCountry = country;
        this.mPage = page;
        this.mDownloadingMode = downloadingMode;
    }


    /**
     * Get airport urns of the country for the page chosen by the downloading mode
     *
     * @return list of airport urns
     */
    @Override
    @NonNull
    public List<String> getAirportUrns() {
        AirportsPage page = mPage;
        // Mode 0 queries installed airports and mode 1 all airports; any other value keeps the
        // page given to the constructor.
        switch (mDownloadingMode) {
            case 0:
                page = AirportsPage.PAGE_INSTALLED;
                break;
            case 1:
                page = AirportsPage.PAGE_ALL;
                break;
        }
        return Db.getAirportDocsSQL().getAirportUrns(page, mCountry.getCountryName());
    }

    @Override
    public void onJobStatusUpdate(int status, ApiResponseAirportDocs requestResult, String errorMessage) {

        final String countryName = mCountry.getCountryName();

        GetAirportDocsByCountryEvent result;
        // Only a finished, successful 200 response with documents produces a map; building it runs
        // the database loads of getAirportStateInfoMap on the thread that calls this method.
        if (status == STATUS_ON_FINISHED && requestResult.getStatus().isSuccess() && requestResult.getStatus().getCode() == HttpURLConnection.HTTP_OK && requestResult.getDocuments() != null) {
            final Map<String, AirportStateInfo> documents = getAirportStateInfoMap(getUserEmail(), requestResult, AirportDocsSQL.ALL_OUTDATED_STATES);
            result = new GetAirportDocsByCountryEvent(status, mDownloadingMode, mPage, documents, errorMessage, countryName, requestResult.getFetchingProgress());
        } else if (status == STATUS_ON_PROGRESS) {
            // Progress events keep only the fetching progress, and requestResult may be null here.
            result = new GetAirportDocsByCountryEvent(status, mDownloadingMode, mPage, null, errorMessage, countryName, requestResult != null ? requestResult.getFetchingProgress() : null);
        } else {
            // Errors, no-internet and any other status carry no map and no progress, only the
            // error message.
            result = new GetAirportDocsByCountryEvent(status, mDownloadingMode, mPage, null, errorMessage, countryName, null);
        }

        // Removing the previous sticky event first means late subscribers receive only the latest
        // status of this class.
        EventBus.getDefault().removeStickyEvent(GetAirportDocsByCountryEvent.class);
        EventBus.getDefault().postSticky(result);
    }


    /**
     * Immutable event posted for each status; mResponse is set only on a successful finish.
     */
    public final static class GetAirportDocsByCountryEvent {
        public final int mStatus;
        public final int mDownloadingModeId;
        public final Map<String, AirportStateInfo> mResponse;
        public final String mErrorMessage;
        public final String mCountryName;
        public final ApiResponseAirportDocs.FetchingProgress mFetchingProgress;
        public final AirportsPage mPage;

        public GetAirportDocsByCountryEvent(int status, @DownloadingOptions.DownloadingMode int downloadingModeId,
                                            @NonNull AirportsPage page,
                                            @Nullable Map<String, AirportStateInfo> response,
                                            @Nullable String errorMessage, @NonNull String countryName,
                                            @Nullable ApiResponseAirportDocs.FetchingProgress fetchingProgress) {
            this.mStatus = status;
            this.mDownloadingModeId = downloadingModeId;
            this.mPage = page;
            this.mResponse = response;
            this.mErrorMessage = errorMessage;
            this.mCountryName = countryName;
            this.mFetchingProgress = fetchingProgress;
        }

        public int getStatus() {
            return mStatus;
        }

        @NonNull
        public AirportsPage getPage() {
            return mPage;
        }

        @Nullable
        public Map<String, AirportStateInfo> getResponse() {
            return mResponse;
        }

        @Nullable
        public String getErrorMessage() {
            return mErrorMessage;
        }

        @NonNull
        public String getCountryName() {
            return mCountryName;
        }

        @Nullable
        public ApiResponseAirportDocs.FetchingProgress getFetchingProgress() {
            return mFetchingProgress;
        }

        public int getDownloadingModeId() {
            return mDownloadingModeId;
        }
    }

}
