/*
 * Serves as the base for queued jobs that fetch airport documents from the REST service and store
 * them for one user. onHandleResponse accepts a response only when its status reports success and
 * its code is HTTP 200. It then passes each wrapper to saveAirportDocumentsToDB, which writes that
 * wrapper's documents under the user email and the airport URN. Any other response returns without
 * touching the database.
 */
package com.DradeNor.activity.airport;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.HttpException403;
import apinew.jobs.AbstractCommunicationRRJob;
import apinew.model.ApiAirportDocument;
import apinew.model.ApiAirportDocumentWrapper;
import apinew.rest.model.ApiResponseAirportDocs;

import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Params;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

/**
 * Base class for jobs that load series of {@link ApiAirportDocument}
 * from the rest service and store them in the airport docs database.
 */

public abstract class AbstractGetDocsJob extends AbstractCommunicationRRJob<ApiResponseAirportDocs> {

    /**
     * The documents are stored under this email, so records saved by one user's job are keyed to
     * that user.
     */
    @NonNull
    public final String mUserEmail;

    public AbstractGetDocsJob(@NonNull String tag, @NonNull String user_email){
        // Priority 5, with group and tag both equal to the given tag; jobs sharing a group run one
        // after another in the job queue.
        this(tag, user_email, new Params(5).groupBy(tag).addTags(tag));
    }

    public AbstractGetDocsJob(@NonNull String tag, @NonNull String user_email, @NonNull Params params){
        super(tag, params);
        mUserEmail = user_email;
    }

    @NonNull
    public String getUserEmail(){
        return mUserEmail;
    }

    @Override
    public void onHandleResponse(ApiResponseAirportDocs apiResponse) throws HttpException403 {

        // A null response or status is logged and ignored rather than treated as an error.
        if (apiResponse == null || apiResponse.getStatus() == null) {
            LogUtils.LOGD(getTag(), "onHandleResponse: can't handle empty response");
            return;
        }

        // Both checks must pass; a success flag with a code other than 200, or the reverse, stores
        // nothing.
        if (apiResponse.getStatus().isSuccess() && apiResponse.getStatus().getCode() == HttpURLConnection.HTTP_OK) {

            List<ApiAirportDocumentWrapper> airportDocuments = apiResponse.getDocuments();

            if (airportDocuments != null && airportDocuments.size() > 0) {

                for (int i = 0; i < airportDocuments.size(); i++) {
                    saveAirportDocumentsToDB(airportDocuments.get(i));
                }
            }
        }
    }

    private void saveAirportDocumentsToDB(@Nullable ApiAirportDocumentWrapper from_api){
        // Wrappers with no airport URN or an empty document list are skipped, so this path never
        // writes an empty set for an airport.
        if (from_api != null && !TextUtils.isEmpty(from_api.getAirportUrn())
                && from_api.getDocuments() != null && from_api.getDocuments().size() > 0) {

            ArrayList<ApiAirportDocument> docs = from_api.getDocuments();
            Db.getAirportDocsSQL().insertOrUpdateDocuments(mUserEmail, from_api.getAirportUrn(), docs);
        }
    }

}
