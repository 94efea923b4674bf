/*
 * Deletes all locally stored data of a set of airports for one user and reports the outcome on the
 * event bus. doWork runs the steps in a fixed order: it deletes weather, NOTAMs and install
 * records, then removes the PDF files named by the document ids still in the docs table, and
 * deletes those doc rows last. The job posts a DeleteJobEvent carrying the page, status and URNs
 * on each status update.
 */
package com.DradeNor.activity.airport;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import apinew.HttpException403;
import apinew.jobs.BaseCommunicationRRJob;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.CommonUrls;
import utils.LogUtils;
import utils.Utils;

public class DeleteAirportDocsJob extends BaseCommunicationRRJob<Void> {
    public static final String TAG = DeleteAirportDocsJob.class.getSimpleName();
    public static final String PDF_FILE_SUFFIX = ".pdf";

    public final AirportsPage mPage;

    /**
     * The same URNs are kept as an array for the database calls and as a list for the event;
     * Arrays.asList gives a fixed-size view backed by that array.
     */
    public final String[] mAirportsUrns;
    public final List<String> mAirportsUrnList;

    public final String mUserEmail;

    public DeleteAirportDocsJob(AirportsPage page, @NonNull String user_email, @NonNull  String... airport_urns){
        // Priority 10, grouped by TAG so that deletions run one after another.
        super(TAG, new Params(10).groupBy(TAG).addTags(TAG));

        mPage = page;
        mUserEmail = user_email;

        mAirportsUrns = airport_urns;
        mAirportsUrnList = Arrays.asList(airport_urns);
    }

    public static void doWork(String user_email, String... airport_urns){

        Db.getAirportWeatherSQL().deleteWeather(airport_urns);
        Db.getAirportNotamsSQL().deleteNotams(airport_urns);
        Db.getAirportDocsSQL().deleteInstall(user_email, airport_urns);
        // This must come before deleteDocs, because getDocumentsForDelete reads the rows that
        // deleteDocs removes; swapping the two would leave PDF files on disk with nothing pointing
        // to them.
        cleanUpDocuments(user_email, airport_urns);
        Db.getAirportDocsSQL().deleteDocs(user_email, airport_urns);
    }

    public static void cleanUpDocuments(@NonNull String user_email, @NonNull @Size(min = 1) String[] airport_urns){

        // Guard for callers that ignore the annotations; nothing is deleted unless an email and at
        // least one URN are given.
        if(TextUtils.isEmpty(user_email) || airport_urns == null || airport_urns.length < 1){
            LogUtils.LOGD(TAG, "cleanUpDocuments: canceled. All the parameters are required.");
            return;
        }

        String full_path = Utils.getStorage() + CommonUrls.localPathPlates;

        File target_dir = new File(full_path);

        // A missing plates directory is created and the method returns, since there are then no
        // files to delete.
        if(!target_dir.exists()){

            target_dir.mkdirs();
            LogUtils.LOGD(TAG, "cleanUpDocuments: the target directory doesn't exist. So, nothing to do.");
            return;
        }

        ArrayList<String> ids_to_delete = Db.getAirportDocsSQL().getDocumentsForDelete(user_email, airport_urns);

        if(ids_to_delete.size() > 0){

            File file_to_delete;

            for(String id : ids_to_delete){

                // The file name is the document id with ".pdf" appended directly to the plates
                // path.
                file_to_delete = new File(full_path + id + PDF_FILE_SUFFIX);

                if(file_to_delete.exists()) {

                    // A failed delete is only logged; doWork still removes the doc rows
                    // afterwards.
                    boolean result = file_to_delete.delete();
                    LogUtils.LOGD(TAG, "cleanUpDocuments: Deleted: " + result + ", id: " + id);
                }
            }
        }
        else{
            LogUtils.LOGD(TAG, "cleanUpDocuments: nothing to delete");
        }
    }

    @Override
    public Void onExecuteRequest() throws Exception {

        doWork(mUserEmail, mAirportsUrns);

        return null;
    }

    @Override
    public void onJobStatusUpdate(int status, Void aVoid, String error_message) {

        // Posted on every status update, not only on completion; error_message is not passed on to
        // subscribers.
        EventBus.getDefault().post(new DeleteJobEvent(mPage, status, mAirportsUrnList));
    }

    @Override
    public void onHandleResponse(Void apiResponse) throws HttpException403 {
    }

    /**
     * Carries the page, status and URNs so that subscribers can tell which page and airports the
     * deletion affected.
     */
    public static class DeleteJobEvent{

        public final int mStatus;
        public final AirportsPage mPage;
        public final List<String> mAirportsUrns;

        public DeleteJobEvent(AirportsPage page, int status, List<String> airports_urns) {

            mStatus = status;
            mPage = page;
            mAirportsUrns = airports_urns;
        }

        public List<String> getAirportsUrns() {
            return mAirportsUrns;
        }

        public AirportsPage getPage() {
            return mPage;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
