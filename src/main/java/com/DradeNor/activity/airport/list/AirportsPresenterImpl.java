/*
 * Drives the airports screen: it loads per-tab airport counts in a background job and reloads the
 * visible page when airport document downloads or deletions end. Counts arrive through EventBus
 * from LoadAirportsCountsJob and deletion results from DeleteAirportDocsJob. Both handlers repost
 * to a Handler, so the view is touched on the thread that built the presenter. Download outcomes
 * come through a download-manager listener, and subscribeOnEvents and unSubscribeFromEvents must
 * be called in pairs.
 */
package com.DradeNor.activity.airport.list;

import lorrevio.App;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.jobs.ResultStatus;

import com.DradeNor.activity.airport.DeleteAirportDocsJob;
import com.DradeNor.downloadmanager.DM;
import com.DradeNor.downloadmanager.client.SimpleDownloadListener;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.TagConstraint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AirportsPresenterImpl implements AirportsPresenter {

    @NonNull
    public final Context mContext;
    @NonNull
    public final AirportsListView mView;
    /**
     * Created with no Looper argument, so it posts to the looper of the constructing thread, which
     * is the main thread where onCreateView runs.
     */
    public final Handler mUIHandler;


    // Only download tasks of type 400 (airports download) trigger a reload
    public final SimpleDownloadListener mDownloadListener = new SimpleDownloadListener() {

        @Override
        public void onCanceled(StateHolder state) {
            // Each callback returns early for other task types before calling the superclass, so
            // unrelated downloads cause no reload.
            if (state.getTaskType() != TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS) {
                return;
            }
            super.onCanceled(state);
            reloadCurrentPage();
        }

        @Override
        public void onError(StateHolder state) {
            if (state.getTaskType() != TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS) {
                return;
            }
            super.onError(state);
            reloadCurrentPage();
        }

        @Override
        public void onFinished(StateHolder state) {
            if (state.getTaskType() != TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS) {
                return;
            }
            super.onFinished(state);
            reloadCurrentPage();
        }

        @Override
        public void onRejected(@Nullable StateHolder state) {
            // Only this callback takes a nullable state, and a null state is ignored.
            if (state == null || state.getTaskType() != TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS) {
                return;
            }
            super.onRejected(state);
            reloadCurrentPage();
        }

        @Override
        public void onStopped(StateHolder state) {
            if (state.getTaskType() != TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS) {
                return;
            }
            super.onStopped(state);
            reloadCurrentPage();
        }
    };

    public AirportsPresenterImpl(@NonNull Context context, @NonNull AirportsListView view) {
        this.mContext = context;
        this.mView = view;
        // The view is set up and switched to the All page inside the constructor, so the view's
        // widgets must already exist when the presenter is built.
        this.mView.initViews();
        this.mView.selectPage(AirportsPage.PAGE_ALL.ordinal());

        mUIHandler = new Handler();
    }

    /**
     * Queues a job that loads the tab counts
     */
    private void actionUpdateTabCounts() {
        App.getJobManager().addJobInBackground(new LoadAirportsCountsJob());
    }

    /**
     * Counts are always refreshed, but the list is reloaded only when no airport download is still
     * running, so it is not reloaded while other downloads are in progress.
     */
    private void reloadCurrentPage() {
        onActionLoadCounts();
        if (!AbstractDownloadService.isRunning(TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS)) {
            mView.reloadCurrentPage();
        }
    }

    @Override
    public void onActionLoadCounts() {
        // Cancels every count job with this tag and queues a new one only in the cancel callback,
        // so a fresh count job follows the cancellation of earlier ones.
        App.getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
            @Override
            public void onCancelled(CancelResult cancelResult) {
                actionUpdateTabCounts();
            }
        }, TagConstraint.ALL, LoadAirportsCountsJob.TAG);
    }

    @Subscribe
    public void onEvent(DeleteAirportDocsJob.DeleteJobEvent event) {
        if (event == null) {
            return;
        }
        // Subscribers use the EventBus default mode, which runs them on the posting job's thread,
        // so the work is handed to the UI handler.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                int status = event.getStatus();
                // Any end of a delete, whether success, cancel or error, refreshes only the counts
                // and not the page list.
                if (status == ResultStatus.STATUS_ON_FINISHED || status == ResultStatus.STATUS_ON_CANCELED || status == ResultStatus.STATUS_ON_ERROR) {
                    actionUpdateTabCounts();
                }
            }
        });
    }

    @Override
    public void subscribeOnEvents() {
        DM.subscribeOnAllEvents(mContext, mDownloadListener);
        // The isRegistered checks keep a repeated subscribe or unsubscribe from reaching EventBus,
        // which rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unSubscribeFromEvents() {
        DM.unSubscribeFromAllEvents(mContext, mDownloadListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(LoadAirportsCountsJob.LoadJobEvent event) {
        if (event == null) {
            return;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Other statuses are ignored, so the tab titles change only when a count job
                // finishes.
                if (event.getStatus() == ResultStatus.STATUS_ON_FINISHED) {
                    mView.updateTabsAirportsCounts(event.getCounts());
                }
            }
        });
    }
}
