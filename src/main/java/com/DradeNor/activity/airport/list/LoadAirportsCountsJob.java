/*
 * Background job that reads per-tab airport counts from the local database. It reports each status
 * change, with the counts, as a LoadJobEvent on EventBus for AirportsPresenterImpl.
 */
package com.DradeNor.activity.airport.list;

import apinew.HttpException403;
import apinew.jobs.BaseCommunicationRRJob;

import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

public class LoadAirportsCountsJob extends BaseCommunicationRRJob<int[]> {
    public final static String TAG = LoadAirportsCountsJob.class.getSimpleName();

    public LoadAirportsCountsJob() {
        // Priority 10, and grouping plus single-instance on the same tag make count jobs run one
        // at a time with at most one waiting copy.
        super(TAG, new Params(10).groupBy(TAG).singleInstanceBy
                (TAG));
    }

    @Override
    public int[] onExecuteRequest() throws Exception {
        return Db.getAirportDocsSQL().getAirportsCounts();
    }

    @Override
    public void onHandleResponse(int[] response) throws HttpException403 {
        //not used
    }

    @Override
    public void onJobStatusUpdate(int status, int[] tabsCounts, String message) {
        // Posted for every status, not just success, and subscribers filter by status.
        EventBus.getDefault().post(new LoadJobEvent(status, tabsCounts));
    }

    public static class LoadJobEvent {

        public final int mStatus;

        public final int[] mCounts;

        public LoadJobEvent(int a_status, int[] tabsCounts) {
            this.mStatus = a_status;
            this.mCounts = tabsCounts;
        }

        public int[] getCounts() {
            return this.mCounts;
        }

        public int getStatus() {
            return this.mStatus;
        }
    }

}
