/*
 * Background job that loads crew records for an email and role from the local database and
 * publishes them on the event bus as a BriefingOnlyJobEvent. The query runs in onExecuteRequest;
 * the result is ignored in onHandleResponse and posted only from onJobStatusUpdate for status 2.
 */
package com.DradeNor.features.manager.job;

import apinew.HttpException403;
import apinew.jobs.BaseCommunicationRRJob;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.Crew;
import com.birbit.android.jobqueue.Params;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoadBriefingOnlyFeatureJob extends BaseCommunicationRRJob<List<Crew>> {

    // =============================================================================
    // Constants
    // =============================================================================
    public static final String TAG = LoadBriefingOnlyFeatureJob.class.getSimpleName();

    // =============================================================================
    // Fields
    // =============================================================================
    public final String mEmail;
    public final String mRole;

    // =============================================================================
    // Constructor
    // =============================================================================
    public LoadBriefingOnlyFeatureJob(String email, String role) {
        // Priority 10, tagged with TAG so queued jobs of this kind can be found by tag.
        super(TAG, new Params(10).addTags(TAG));
        mEmail = email;
        mRole = role;
    }

    private List<Crew> doWork(String email, String role) {
        // fetch Crew items by role
        return Db.getCrewSQL().getCrewsByRole(email, role);
    }

    @Override
    public List<Crew> onExecuteRequest() throws Exception {
        return doWork(mEmail, mRole);
    }

    @Override
    public void onHandleResponse(List<Crew> response) throws HttpException403 {
        // do nothing
    }

    @Override
    public void onJobStatusUpdate(int status, List<Crew> response, String mesage) {
        // Only status 2 posts the event, carrying the email passed in; every other status is
        // ignored.
        switch (status){
            case 2:
                EventBus.getDefault().post(new BriefingOnlyJobEvent(mEmail, response));
                break;
        }
    }
}
