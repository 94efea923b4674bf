/*
 * Runs airport searches as background jobs and turns their event-bus results into view updates for
 * one page. onActionSearch stores the query and checks the last page search job. If the job
 * manager still knows that job, it cancels all search and count jobs and queues new ones once the
 * cancel completes; otherwise it queues them at once. Results return through onEvent and are
 * posted to the UI thread. The location from onActionNewLocation is read when each new page search
 * is built.
 */
package com.DradeNor.activity.airport.search.page;

import lorrevio.App;

import android.content.Context;
import android.location.Location;

import apinew.JobManagerRR;
import apinew.jobs.ResultStatus;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.AirportsPagePresenterImpl;
import com.DradeNor.activity.airport.list.page.AirportsPageView;
import com.DradeNor.activity.airport.search.SearchAirportsByPageJob;
import com.DradeNor.activity.airport.search.SearchAirportsCountsJob;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.AirportListItem;
import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;

import org.greenrobot.eventbus.Subscribe;

public class AirportsSearchPagePresenterImpl extends AirportsPagePresenterImpl {


    /**
     * Id of the last queued page search job; onActionSearch checks it to decide whether running
     * jobs must be cancelled first.
     */
    public String mSearchJobId = "";

    public String mSearch;

    public Location mLocation = null;


    public AirportsSearchPagePresenterImpl(Context context, AirportsPageView view, AirportsPage page) {
        super(context, view, page);
    }


    /**
     * Run jobs
     */
    private void startSearchJobs() {
        // Query, page and location are read when the job is built, so a location that arrives
        // later affects only the next search.
        Job searchJob = new SearchAirportsByPageJob(mSearch, mPage, mLocation);
        mSearchJobId = searchJob.getId();
        App.getJobManager().addJobInBackground(searchJob);
        App.getJobManager().addJobInBackground(new SearchAirportsCountsJob(mSearch));
    }

    @Override
    public void onActionAirportFavourite(AirportListItem item) {
        // Saves the flag and reruns the current search, then flips the item's own flag and
        // redraws, so the row changes before the fresh results arrive.
        Db.getAirportDocsSQL().setAirportFavourite(item);
        onActionSearch(mSearch);
        item.triggerFavourite();
        mView.notifyListChanged();
    }

    @Override
    public void onActionNewLocation(Location location) {
        mLocation = location;
    }

    @Override
    public void onActionSearch(final String search) {
        mSearch = search;
        App.getJobManager().getJobStatus(mSearchJobId, new JobManagerRR.JobStatusListener() {
            @Override
            public void onJobStatus(JobStatus status) {
                // For any known status, every job with either tag is cancelled, and the new jobs
                // are queued only in the cancel callback, after the cancel has finished.
                if (status != JobStatus.UNKNOWN) {
                    App.getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
                        @Override
                        public void onCancelled(CancelResult cancelResult) {
                            startSearchJobs();
                        }
                    }, TagConstraint.ALL, SearchAirportsByPageJob.TAG, SearchAirportsCountsJob.TAG);

                } else {
                    startSearchJobs();
                }
            }
        });

    }

    @Subscribe
    public void onEvent(final SearchAirportsByPageJob.SearchJobEvent event) {
        // Every page presenter subscribed to the bus receives each event, so events for other
        // pages are dropped here.
        if (event == null || event.getPage() != mPage) {
            return;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (event.getStatus() == ResultStatus.STATUS_ON_FINISHED) {
                    // Results are shown when there are hits or the query is under two characters:
                    // "X" with no hits gives an empty list, while "XQ" with no hits shows the
                    // empty message.
                    if (event.getItems().size() > 0 || event.getSearch().length() < 2) {
                        mView.updateList(event.getItems(), event.getSearch());
                    } else {
                        mView.showEmptyListMsg();
                    }
                }
            }
        });

    }

    @Override
    public void unSubscribeFromEvents() {
        super.unSubscribeFromEvents();
        // Pending and running page and count jobs are both cancelled when the page stops
        // listening, with no callback.
        App.getJobManager().cancelJobsInBackground(null, TagConstraint.ALL, SearchAirportsCountsJob.TAG);
        App.getJobManager().cancelJobsInBackground(null, TagConstraint.ALL, SearchAirportsByPageJob.TAG);
    }
}
