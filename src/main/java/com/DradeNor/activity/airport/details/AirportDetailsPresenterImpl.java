/*
 * Drives one airport's details screen from the airport id, a country id generated from its
 * country, and its URN, all captured at construction. Document queries run as background jobs
 * whose results come back as EventBus events, which are filtered by URN and applied on the main
 * thread through mUIHandler. Download manager callbacks are forwarded to the view, and finished,
 * canceled, stopped or non-space errors queue a reload with MARK_IS_AIRPORT_DOWNLOADED. Nothing
 * arrives until subscribeOnEvents runs, and unSubscribeFromEvents undoes both registrations. After
 * a manual tab change, sync results stop moving the pager.
 */
package com.DradeNor.activity.airport.details;

import lorrevio.App;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import apinew.jobs.ResultStatus;

import com.DradeNor.R;
import com.DradeNor.activity.airport.DeleteAirportDocsJob;
import com.DradeNor.activity.airport.details.jobs.GetAirportDocsJob;
import com.DradeNor.activity.airport.details.jobs.LoadAirportDocsJob;
import com.DradeNor.activity.airport.details.page.AirportDetailsPage;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.Country;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.downloadmanager.DM;
import com.DradeNor.downloadmanager.client.DownloadListener;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.TaskStateConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;

public class AirportDetailsPresenterImpl implements AirportDetailsPresenter, DownloadListener {

    public final static String TAG = AirportDetailsPresenterImpl.class.getSimpleName();

    private final Context mContext;
    /**
     * The no-argument Handler uses the looper of the creating thread; the fragment creates this
     * presenter in onCreate, so posted work runs on the main thread.
     */
    private final Handler mUIHandler = new Handler();
    /**
     * Set to true by onActionTabChangedManual and never reset here; while true, sync results do
     * not call openPage.
     */
    private boolean mManualModeTabWidgetSwitch;

    private final AirportDetailsView mView;
    private final int mAirportUUID;
    private final int mCountryUUID;
    private final String mAirportUrn;

    /**
     * Used as the delay in actionCheckForUpdatedDocuments, giving the pager's tabs time to exist
     * before a result can call openPage.
     */
    public static final int DELAY_MILLIS_WAITING_FOR_THE_CREATION_OF_ALL_THE_TABS = 200;

    public AirportDetailsPresenterImpl(@NonNull Context context, @NonNull final AirportDetailsView view, @NonNull AirportListItem airport) {
        mContext = context;
        mView = view;

        mAirportUUID = airport.getUniqueId();
        // The airport id and this country id together address the download manager's child task
        // for this airport.
        mCountryUUID = UUID.generateId(airport.getCountry());
        mAirportUrn = airport.getUrn();
    }

    private void actionGetAirportDocuments() {
        App.getImportantJobManager().addJobInBackground(new GetAirportDocsJob(UserInfo.getInstance().getEmail(), mAirportUrn));
    }

    @Override
    public void actionCheckForUpdatedDocuments() {
        // After 200 ms: if online, fetch the documents from the server; if offline, load them with
        // MARK_JUST_SYNCED, so the result still takes the page-opening branch in onEvent.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ConnectionDetector.isConnectedToInternet()) {
                    actionGetAirportDocuments();
                } else {
                    App.getImportantJobManager().addJobInBackground(
                            new LoadAirportDocsJob(LoadAirportDocsJob.MARK_JUST_SYNCED, UserInfo.getInstance().getEmail(), mAirportUrn));
                }
            }
        }, DELAY_MILLIS_WAITING_FOR_THE_CREATION_OF_ALL_THE_TABS);
    }

    @Override
    public void actionLoadAirportDocuments(int mark) {
        // The mark is passed on to the event. Callers pass 1, and handleUpdateModel only refreshes
        // the item for that mark.
        App.getImportantJobManager().addJobInBackground(
                new LoadAirportDocsJob(mark, UserInfo.getInstance().getEmail(), mAirportUrn));
    }

    @Override
    public void onActionAirportDownload(AirportListItem airport) {
        if (ConnectionDetector.isConnectedToInternet()) {
            // A repeated tap while the task runs, or is waiting to end, is ignored.
            final boolean isRunningChildTask = DM.isRunningChildTask(mCountryUUID, mAirportUUID);

            if (isRunningChildTask) {
                LogUtils.LOGD(TAG, "Task is running, or waiting for termination!");
                return;
            }

            //start download
            EventBus.getDefault().post(new LoadAirportDocsJob.LoadAirportDocsEvent(ResultStatus.STATUS_ON_STARTED, LoadAirportDocsJob.MARK_UPDATE_DOCUMENT_LIST, null, LoadAirportDocsJob.AIRPORT_DOWNLOADING_STATE_UNKNOWN, null, null, null, mAirportUrn));

            // A started event for this URN is posted before the download begins.
            DM.executeDownloadAirports(mContext,
                    airport.getCountry(), mCountryUUID,
                    airport.getUrn(), mAirportUUID);
        } else {
            mView.onNoInternetConnection();
        }
    }

    @Override
    public void onActionStopAirportDownload(AirportListItem airport) {
        // The item is marked downloaded and canceled and rebound before the task is stopped, so
        // the header changes at once.
        airport.setDownloaded(true);
        airport.setStateCode(TaskStateConstants.STATE_CANCELED);
        mView.setItem(airport);

        DM.stopChildTask(mContext, mCountryUUID, mAirportUUID);
    }

    @Override
    public void onActionAirportFavourite(AirportListItem airport) {
        // The favourite flag is taken from what the database call returns.
        airport.setFavorite(Db.getAirportDocsSQL().setAirportFavourite(airport));
        mView.setItem(airport);
    }

    @Override
    public void onClickAirportOpenDocs(AirportListItem airport) {
        LogUtils.LOGD(TAG, "onClickAirportOpenDocs");
    }

    @Override
    public void onActionCountyDownload(Country country) {
        LogUtils.LOGD(TAG, "onActionCountyDownload");
    }

    @Override
    public void onActionCountyOpen(Country country) {
        LogUtils.LOGD(TAG, "onClickAirportOpenDocs");
    }

    @Override
    public void onActionStopCountyDownload(Country country) {
        LogUtils.LOGD(TAG, "onActionStopCountyDownload");
    }

    @Override
    public void onActionCountryReDownload(@NonNull Country country) {
        LogUtils.LOGD(TAG, "onActionCountryReDownload");
    }

    @Override
    public void subscribeOnEvents() {
        // The download manager subscription is keyed by airport id. Registration is guarded
        // because EventBus throws when one subscriber is registered twice.
        DM.subscribeOnEvents(mContext, mAirportUUID, this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unSubscribeFromEvents() {
        DM.unSubscribeFromEvents(mContext, mAirportUUID);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // =============================================================================================
// CALLBACKS
// =============================================================================================

    @Subscribe
    public void onEvent(final DeleteAirportDocsJob.DeleteJobEvent event) {
        if (event == null) {
            return;
        }

        // A null URN list applies the event to every airport; otherwise the list must contain this
        // URN. Finished, canceled and error statuses all close the screen, and other statuses are
        // ignored.
        if (event.getAirportsUrns() != null && !event.getAirportsUrns().contains(mAirportUrn)) {
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event.getStatus()) {
                    case ResultStatus.STATUS_ON_FINISHED:
                        mView.close();
                        break;
                    case ResultStatus.STATUS_ON_CANCELED:
                        mView.close();
                        break;
                    case ResultStatus.STATUS_ON_ERROR:
                        mView.close();
                        break;
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final LoadAirportDocsJob.LoadAirportDocsEvent event) {
        if (event == null) {
            return;
        }

        // A null URN on the event also fails this check.
        if (!mAirportUrn.equals(event.getAirportUrn())) {
            return;
        }

        final int mark = event.getMark();

        // Finished results with MARK_IS_AIRPORT_DOWNLOADED or MARK_PULL_DOWN are consumed there
        // and only rebind the item.
        if (handleUpdateModel(event.getAirport(), event.getStatus(), mark)) {
            return;
        }

        //handle only tasks with mark 2
        if (LoadAirportDocsJob.MARK_JUST_SYNCED != mark) {
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {

                switch (event.getStatus()) {
                    case ResultStatus.STATUS_ON_FINISHED:
                        mView.setItem(event.getAirport());

                        // Fully or partly downloaded documents open PAGE_ALL, and none open
                        // PAGE_WX. The enum ordinal is used directly as the pager position.
                        switch (event.getAirportDownloadingState()) {
                            case LoadAirportDocsJob.AIRPORT_DOWNLOADING_STATE_DOCUMENTS_DOWNLOADED:
                            case LoadAirportDocsJob.AIRPORT_DOWNLOADING_STATE_DOCUMENTS_DOWNLOADED_PARTIALLY:
                                if (!mManualModeTabWidgetSwitch) {
                                    mView.openPage(AirportDetailsPage.PAGE_ALL.ordinal());
                                }
                                break;
                            case LoadAirportDocsJob.AIRPORT_DOWNLOADING_STATE_NO_DOCUMENTS_DOWNLOADED:
                                if (!mManualModeTabWidgetSwitch) {
                                    mView.openPage(AirportDetailsPage.PAGE_WX.ordinal());
                                }
                                break;
                        }
                        break;
                    case ResultStatus.STATUS_ON_CANCELED:
                    // Failures from a sync only log and leave the screen as it is.
                    case ResultStatus.STATUS_ON_ERROR:
                    case ResultStatus.STATUS_NO_INTERNET:
                        LogUtils.LOGD(TAG, event.getErrorMessage());
                        break;
                }
            }
        });
    }

    @Override
    public void onStarted(StateHolder stateHolder) {
        mView.onStarted(stateHolder);
    }

    @Override
    public void onRejected(StateHolder stateHolder) {
        mView.onRejected(stateHolder);
    }

    @Override
    public void onProgress(StateHolder stateHolder) {
        mView.onProgress(stateHolder);
    }

    @Override
    public void onError(StateHolder stateHolder) {
        LogUtils.LOGD(TAG, "DownloadListener|onError: " + stateHolder.getTaskId());
        // A case-insensitive match on the task's info text selects the space warning. Other errors
        // show a message and reload the airport, and the view's onError runs in both cases.
        if ("not enough free space".equalsIgnoreCase(stateHolder.getInfo())) {
            mView.onNotEnoughSpaceWarning();
        } else {
            mView.onShowErrorMessage(mContext.getString(R.string.dlg_no_internet_access_message));
            actionLoadAirportDocuments(LoadAirportDocsJob.MARK_IS_AIRPORT_DOWNLOADED);
        }
        mView.onError(stateHolder);
    }

    @Override
    public void onCanceled(StateHolder stateHolder) {
        mView.onCanceled(stateHolder);
        // Finished, canceled and stopped downloads each reload the airport so its downloaded state
        // refreshes.
        actionLoadAirportDocuments(LoadAirportDocsJob.MARK_IS_AIRPORT_DOWNLOADED);
    }

    @Override
    public void onFinished(StateHolder stateHolder) {
        mView.onFinished(stateHolder);
        actionLoadAirportDocuments(LoadAirportDocsJob.MARK_IS_AIRPORT_DOWNLOADED);
    }

    @Override
    public void onStopped(StateHolder stateHolder) {
        mView.onStopped(stateHolder);
        actionLoadAirportDocuments(LoadAirportDocsJob.MARK_IS_AIRPORT_DOWNLOADED);
    }

    @Override
    public void onPaused(StateHolder stateHolder) {
        mView.onPaused(stateHolder);
    }

    /**
     * Returns true when the event was consumed. Example: status finished, airport not null, mark
     * MARK_PULL_DOWN posts setItem and returns true. A null airport or any other status returns
     * false and leaves the event to the caller.
     */
    private boolean handleUpdateModel(AirportListItem airport, int status, int mark) {
        if (ResultStatus.STATUS_ON_FINISHED == status && airport != null) {
            if (LoadAirportDocsJob.MARK_IS_AIRPORT_DOWNLOADED == mark || LoadAirportDocsJob.MARK_PULL_DOWN == mark) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setItem(airport);
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActionTabChangedManual() {
        mManualModeTabWidgetSwitch = true;
    }
}
