/*
 * Presenter that checks which installed airport documents on one page need updating, and drives
 * the view's progress pop-up and result dialogs. actionRefreshInstalledAirports starts a
 * GetAirportDocsToUpdateTask through the TaskManager. Status events of type
 * GetAirportsDocsToUpdateByPageEvent then reach onEvent through the EventBus; only those for this
 * presenter's page are handled, and they run through the Handler. On finish, the response map goes
 * to AirportsPagePresenterImpl.handleResults, which leads either to a download prompt or to an
 * up-to-date dialog. Finish, cancel, error and no-internet all clear the task id and the sticky
 * event, and events arrive only after subscribeOnEvents.
 */
package com.DradeNor.activity.airport.list.page.installed;

import lorrevio.App;
import lorrevio.rx.RxScheduler;
import lorrevio.tasks.TaskManager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.annotation.NonNull;

import apinew.jobs.ResultStatus;
import apinew.rest.model.ApiResponseAirportDocs;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.jobs.GetAirportsDocsToUpdateByPageJob;
import com.DradeNor.activity.airport.list.page.AirportsPagePresenterImpl;
import com.DradeNor.activity.airport.list.tasks.GetAirportDocsToUpdateTask;
import com.DradeNor.dialogs.OnActionClickListener;

import java.util.Map;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import static utils.LogUtils.LOGD;

public class AirportRefreshAirportsPresenterImpl implements AirportRefreshAirportsPresenter {
    public static final String TAG = "AirportRefreshAirportsPresenterImpl";

    public final AirportRefreshAirportsView mView;
    public final AirportsPage mPage;
    /**
     * Bound to the Looper of the thread that builds the presenter; that thread must have a Looper,
     * or the Handler constructor throws.
     */
    public final Handler mHandler = new Handler();
    public final Context mContext;
    @Inject
    public RxScheduler mRxScheduler;
    @Inject
    public TaskManager mTaskManager;
    /**
     * Empty until a refresh starts and reset to empty when fetching ends, so a cancel made after
     * that passes an empty id to the TaskManager.
     */
    public String mGetDocumentsToUpdateTaskId = "";
    /**
     * Given to the view along with the progress pop-up; cancelling the pop-up cancels the task
     * under the current id.
     */
    public final DialogInterface.OnCancelListener mOnCancelUpdateDocumentsListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelGetDocumentsJob();
        }
    };

    public AirportRefreshAirportsPresenterImpl(@NonNull Context context, @NonNull AirportRefreshAirportsView view, AirportsPage page) {
        mContext = context;
        mView = view;
        mPage = page;

        // Sets mRxScheduler and mTaskManager; both are null until this call returns.
        App.getAirportsComponent().inject(this);
    }

    /**
     * Removing the sticky event stops actionCheckJobState from replaying a finished job's status
     * later.
     */
    private void handleOnFinishFetching() {
        LOGD(TAG, "hide in progress pop-up");
        mView.onRefreshStoppedFetchingData(TAG);
        mGetDocumentsToUpdateTaskId = "";
        EventBus.getDefault().removeStickyEvent(GetAirportsDocsToUpdateByPageJob.GetAirportsDocsToUpdateByPageEvent.class);
    }

    /**
     * Replays the last sticky event when it belongs to this page, so the view shows the current
     * state of a job still in progress; with no matching event, the view is told that fetching has
     * stopped.
     */
    @Override
    public void actionCheckJobState() {
        LOGD(TAG, "actionCheckJobState: " + mPage);
        final GetAirportsDocsToUpdateByPageJob.GetAirportsDocsToUpdateByPageEvent event = EventBus.getDefault().getStickyEvent(GetAirportsDocsToUpdateByPageJob.GetAirportsDocsToUpdateByPageEvent.class);
        if (event != null && event.getPage().equals(mPage)) {
            onEvent(event);
        } else {
            mView.onStoppedFetchingData(TAG);
        }
    }

    @Override
    public void actionRefreshInstalledAirports() {
        // The id is the job's simple class name, so it is the same for every presenter instance.
        // Network work runs on the internet scheduler, and results arrive on Android's main
        // thread.
        mGetDocumentsToUpdateTaskId = GetAirportsDocsToUpdateByPageJob.class.getSimpleName();
        final GetAirportDocsToUpdateTask task = new GetAirportDocsToUpdateTask(mGetDocumentsToUpdateTaskId,
                mRxScheduler.internet(), AndroidSchedulers.mainThread(), mPage);
        mTaskManager.startTask(mGetDocumentsToUpdateTaskId, task);
    }

    public void cancelGetDocumentsJob() {
        mTaskManager.cancelTask(mGetDocumentsToUpdateTaskId);
    }

    @Subscribe
    @SuppressWarnings("unchecked")
    public void onEvent(final GetAirportsDocsToUpdateByPageJob.GetAirportsDocsToUpdateByPageEvent event) {
        // Every registered presenter receives every event of this type, so events for other pages
        // are dropped here.
        if (event == null || !mPage.equals(event.getPage())) {
            LOGD(TAG, "Can't handle event.");
            return;
        }
        LOGD(TAG, "page: " + mPage);
        // View calls run on the Handler's thread, whatever thread posted the event.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event.getStatus()) {
                    case ResultStatus.STATUS_ON_STARTED:
                        LOGD(TAG, "show in progress pop-up");
                        mView.onRefreshStartedFetchingData(TAG, mOnCancelUpdateDocumentsListener);
                        break;
                    case ResultStatus.STATUS_ON_PROGRESS:
                        final ApiResponseAirportDocs.FetchingProgress progress = event.getFetchingProgress();
                        // A progress event without progress data leaves the pop-up unchanged.
                        if (progress != null) {
                            final int totalAirports = progress.getTotalAirportsCount();
                            final int downloadedAirports = progress.getReceivedAirportsCount();
                            LOGD(TAG, "update in progress pop-up");
                            mView.onRefreshUpdateFetchingData(TAG, totalAirports, downloadedAirports);
                        }
                        break;
                    case ResultStatus.STATUS_ON_FINISHED:
                        // State is cleared first; results are then handled only when the response
                        // map is non-null, otherwise the finish just hides the pop-up.
                        handleOnFinishFetching();
                        final Map map = event.getResponse();
                        if (map != null) {
                            // handleResults reports back through onDownload, which shows a
                            // confirmation dialog, or through onNothingToUpdate.
                            AirportsPagePresenterImpl.handleResults(map, new AirportsPagePresenterImpl.OnHandleListener() {
                                @Override
                                public void onDownload(final int totalAirports, final int downloadedAirports,
                                                       final String title, final String message, final String buttonText) {
                                    mView.onShowRefreshDocumentsDialog(new OnActionClickListener() {
                                        @Override
                                        public void onPositiveButtonClick() {
                                            // Confirming starts the update with the total and the
                                            // map captured from this finished event; declining
                                            // does nothing.
                                            AirportsPagePresenterImpl.updateAirports(mContext, totalAirports, map);
                                        }

                                        @Override
                                        public void onNegativeButtonClick() {

                                        }
                                    }, totalAirports, downloadedAirports, title, message, buttonText);
                                }

                                @Override
                                public void onNothingToUpdate() {
                                    mView.onShowRefreshDocumentsUpToDateDialog();
                                }
                            });
                        }
                        break;
                    // Cancel and error only hide the pop-up and clear state; no message is shown.
                    case ResultStatus.STATUS_ON_CANCELED:
                    case ResultStatus.STATUS_ON_ERROR:
                        handleOnFinishFetching();
                        break;
                    case ResultStatus.STATUS_NO_INTERNET:
                        handleOnFinishFetching();
                        mView.onNoInternetConnection();
                        break;
                }
            }
        });
    }

    @Override
    public void subscribeOnEvents() {
        // Registering the same subscriber twice makes EventBus throw, so it registers only when
        // not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unSubscribeFromEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
