/*
 * Runs waypoint searches as background jobs and returns the results through EventBus. Each search
 * takes a request number under mSearchLock. If a previous job is still known to the job manager,
 * every job tagged SearchNearestWaypointsJob.TAG is cancelled first, and only then is the request
 * number handed to startIfLatest. Result events are posted to the main thread, where they replace
 * the view's data and end the loading state. onStart registers on the bus and runs an empty-query
 * search when the view has no data, and onStop unregisters.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page;

import lorrevio.App;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import apinew.JobManagerRR;

import com.DradeNor.SearchNearestWaypointsJob;
import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage;
import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WaypointPickPointPresenter extends BasePickPointPresenter {
    /**
     * Stays empty until the first job is queued. After that it holds the id of the most recently
     * created search job.
     */
    public String mSearchJobId = "";
    /**
     * This is bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler mUIHandler = new Handler(Looper.getMainLooper());

    public WaypointPickPointPresenter(@NonNull PickPointView<SearchDistancePoint> view, @NonNull InsertAfterPage page,
                                      Location fromLocation) {
        super(view, page, fromLocation);
    }

    private void onActionSearch(final String searchQuery, final Location fromLocation) {
        final int request;
        final String jobId;
        // The request number and the last job id are read as one pair under the shared lock.
        synchronized (mSearchLock) {
            request = nextSearchRequest();
            jobId = mSearchJobId;
        }
        if (TextUtils.isEmpty(jobId)) {
            startIfLatest(request, searchQuery, fromLocation);
        } else {
            App.getJobManager().getJobStatus(jobId, new JobManagerRR.JobStatusListener() {
                @Override
                public void onJobStatus(JobStatus status) {
                    // UNKNOWN means the job manager no longer tracks the last job, so there is
                    // nothing to cancel and the search can start immediately.
                    if (status == JobStatus.UNKNOWN) {
                        startIfLatest(request, searchQuery, fromLocation);
                    } else {
                        // Cancel all pending search jobs before starting a new one
                        App.getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
                            @Override
                            public void onCancelled(CancelResult cancelResult) {
                                // The new search starts only from this callback, after
                                // cancellation has finished, so a stale job cannot run alongside
                                // the new one.
                                startIfLatest(request, searchQuery, fromLocation);
                            }
                        }, TagConstraint.ALL, SearchNearestWaypointsJob.TAG);
                    }
                }
            });
        }
    }

    @Override
    protected void startSearchJobs(final String query, final Location loc) {
        final Job job = new SearchNearestWaypointsJob(query, loc);
        // The id is recorded before the job is queued, so the next search can look up its status.
        mSearchJobId = job.getId();
        App.getJobManager().addJobInBackground(job);
    }


    @Override
    public void actionSearch(@NonNull String searchValue, @NonNull Location fromLocation) {
        onActionSearch(searchValue, fromLocation);
    }

    @Subscribe
    public void onEvent(final SearchNearestWaypointsJob.SearchWaypointResultEvent event) {
        if (event == null) {
            return;
        }

        // The event may arrive on the thread that posted it, so the view update is moved onto the
        // main thread.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                getView().swapData(event.getResults());
                onFetchDataFinished();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without this check, a second register call on the same subscriber would make EventBus
        // throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A first start with an empty adapter loads results for an empty query. A restart on a
        // retained fragment that still has rows skips this search.
        if (!getView().hasData()) {
            actionSearch("", getFromLocation());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
