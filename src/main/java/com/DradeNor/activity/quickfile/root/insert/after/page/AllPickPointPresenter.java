/*
 * Searches nearby map objects for the point picker through background SearchNearestMapObjectsJob
 * jobs. A search call takes a request number and the last job id under the shared lock. When the
 * job manager still knows that job, every job carrying the map-object search tag is cancelled
 * first; in each case the base class's startIfLatest then gets the request. Result events are
 * received only between onStart and onStop and are swapped into the view on the main thread.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page;

import lorrevio.App;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import apinew.JobManagerRR;

import com.DradeNor.SearchNearestMapObjectsJob;
import com.DradeNor.activity.quickfile.root.insert.after.root.InsertAfterPage;
import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

public class AllPickPointPresenter extends BasePickPointPresenter {

    public final Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the id of the last queued job; the empty start value sends the first search straight
     * to startIfLatest.
     */
    public String mSearchJobId = "";

    public AllPickPointPresenter(@NonNull final PickPointView<SearchDistancePoint> view,
                                 @NonNull final InsertAfterPage page,
                                 final Location location) {
        super(view, page, location);
    }






    private void onActionSearch(final String textToSearch,
                                final Location location) {

        final int request;
        final String jobId;
        // Example: two quick calls give requests n and n+1. The second sees the first job's id and
        // goes through the status query, so its startIfLatest runs only after that query, and
        // after the cancel if the job was still known.
        synchronized (mSearchLock) {
            request = nextSearchRequest();
            jobId = mSearchJobId;
        }
        if (TextUtils.isEmpty(jobId)) {
            startIfLatest(request, textToSearch, location);
        } else {
            App.getJobManager().getJobStatus(jobId, new JobManagerRR.JobStatusListener() {
                @Override
                public void onJobStatus(JobStatus status) {
                    if (status != JobStatus.UNKNOWN) {
                        // TagConstraint.ALL with a single tag cancels every job carrying
                        // SearchNearestMapObjectsJob.TAG, not only the one whose id was checked.
                        App.getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
                            @Override
                            public void onCancelled(CancelResult cancelResult) {
                                startIfLatest(request, textToSearch, location);
                            }
                        }, TagConstraint.ALL, SearchNearestMapObjectsJob.TAG);
                    } else {
                        startIfLatest(request, textToSearch, location);
                    }
                }
            });
        }
    }

    @Override
    protected void startSearchJobs(final String textToSearch,
                                   final Location location) {
        Job job = new SearchNearestMapObjectsJob(textToSearch, location);
        // Recording the id before queuing lets the next call ask about this exact job.
        mSearchJobId = job.getId();
        App.getJobManager().addJobInBackground(job);
    }


    @Override
    public void actionSearch(@NonNull final String textToSearch,
                             @NonNull final Location location) {
        onActionSearch(textToSearch, location);
    }



    @Subscribe
    public void onEvent(final SearchNearestMapObjectsJob.SearchResultEvent event) {
        if (event == null)
            return;

        // Subscriber methods run on the posting thread by default, so the view work is moved to
        // the main thread.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                getView().swapData(event.getResults());
                onFetchDataFinished();
            }
        });
    }



    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * LIFECYCLE
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */


    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a repeated onStart from registering twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (!getView().hasData()) {
            actionSearch("", getFromLocation());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
