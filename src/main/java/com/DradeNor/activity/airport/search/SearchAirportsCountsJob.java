/*
 * Background job that counts database matches for a search query, one count per airports page. The
 * counts are posted as a JobEvent on the default EventBus at every status update, and
 * AirportsSearchPresenterImpl writes the counts of finished jobs into the search tab titles.
 */
package com.DradeNor.activity.airport.search;

import apinew.HttpException403;
import apinew.jobs.BaseCommunicationRRJob;

import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

public class SearchAirportsCountsJob extends BaseCommunicationRRJob<int[]> {

    public static final String TAG = SearchAirportsCountsJob.class.getSimpleName();
    public final String mSearchQuery;

    public SearchAirportsCountsJob(String search) {
        // Same priority and single group as the page search, so count jobs run one at a time.
        super(TAG, new Params(10).groupBy(TAG).addTags(TAG));

        mSearchQuery = search;
    }


    @Override
    public int[] onExecuteRequest() throws Exception {

        // Queries under two characters give three zeros, so each tab shows "(0)" without a
        // database query.
        if (mSearchQuery.length() < 2)
            return new int[]{0, 0, 0};

        // The returned array is indexed by page position, matching the tab order used by
        // updateTabsAirportsCounts.
        return Db.getAirportSearchSQL().getAirportsSearchCount(mSearchQuery);
    }


    @Override
    public void onHandleResponse(int[] response) throws HttpException403 {

    }


    @Override
    public void onJobStatusUpdate(int jobStatus, int[] response, String message) {

        // Posted on every status change; the presenter applies only the finished one.
        EventBus.getDefault().post(new JobEvent(jobStatus, mSearchQuery, response));

    }


    /**
     * Carries the status, the query and the per-page counts of one count job.
     */
    public static class JobEvent {

        public final int[] mCounts;
        public final String mSearch;
        public final int mStatus;

        public JobEvent(int status, String search, int[] counts) {
            mStatus = status;
            mSearch = search;
            mCounts = counts;
        }

        public int[] getCounts() {
            return mCounts;
        }

        public String getSearch() {
            return mSearch;
        }

        public int getStatus() {
            return mStatus;
        }

    }

}
