/*
 * Presents the data-update screen. It fetches the product list and the server AIRAC version, whose
 * results arrive as FetchDataStateJob.ResultEvent on the EventBus, and merges each product with
 * its stored download state. From that it drives the view's state and its AIRAC labels. Two
 * download-manager listeners feed it task events, one for every update-data item and one for the
 * whole update task, and they share the running flag and wait state with the fetch handler.
 * subscribeOnEvents must be called before results or task events reach it, and
 * unSubscribeFromEvents detaches both listeners and the EventBus registration.
 */
package com.DradeNor.activity.data;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import apinew.jobs.ResultStatus;

import com.DradeNor.R;
import com.DradeNor.UpdateDataUtils;
import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.data.jobs.FetchDataStateJob;
import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.database.Db;
import com.DradeNor.downloadmanager.DM;
import com.DradeNor.downloadmanager.client.DownloadListener;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.downloadmanager.tasks.data.UpdateDataConstants;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;

@SuppressWarnings("deprecation")
public class DataPresenterImpl implements DataPresenter {

    public static final String TAG = DataPresenterImpl.class.getSimpleName();

    public final Context mContext;
    /**
     * Receives every state change, and is also the source of the list that reloadDataList
     * rebuilds.
     */
    public final DataView mDataView;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the presenter; onEvent relies on it to move view calls there.
     */
    public final Handler mUIHandler = new Handler();

    /**
     * Product list from the last successful fetch; it is replaced, not merged, on each finished
     * response and may be null if the response carried none.
     */
    public List<DataModelState> mDataUpdateList;
    /**
     * Server AIRAC text read as date, newline, version; null until a fetch finishes, and reused
     * whenever the AIRAC labels are refreshed.
     */
    public String mAiracServerVersion;
    /**
     * Chooses between STATE_UPDATE_RUNNING and STATE_DATA_OUTDATED in setDataList when the list
     * still needs an update; both listeners and checkIsTaskRunning write it.
     */
    public boolean mIsTaskRunning;
    /**
     * State that fetch success reapplies to the view. It is reset to 0 on every fetch start and
     * when the update task ends, and set to running by the update listener.
     */
    public int mTaskRunningStateForWait;

    public DataPresenterImpl(Context context, DataView dataView) {
        mContext = context;
        mDataView = dataView;

    }

    @Override
    public void subscribeOnEvents() {
        // Item listener hears every data update task. The update listener hears only task TASK_ID.
        // unSubscribeFromEvents must detach both with the same keys.
        DM.subscribeOnTaskTypeEvents(mContext, TaskTypes.UPDATE_DATA, mUpdateDataItemListener);
        DM.subscribeOnEvents(mContext, UpdateDataConstants.TASK_ID, mUpdateDataListener);

        // Runs after the listeners are attached, so an update task already running when the screen
        // opens is shown as running.
        checkIsTaskRunning();

        // Registered last; from here on fetch results reach onEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Only raises the flag and wait state when at least one update-data task is running; with none
     * it leaves both as they were.
     */
    public void checkIsTaskRunning() {
        LongSparseArray<TaskState> runningTasks = AbstractDownloadService.getRunningTasks(TaskTypes.UPDATE_DATA);
        if (runningTasks.size() > 0) {
            // we have active task for updating data
            mIsTaskRunning = true;

            mTaskRunningStateForWait = DataView.STATE_UPDATE_RUNNING;
            mDataView.setState(DataView.STATE_UPDATE_RUNNING);
        }
    }

    @Override
    public void unSubscribeFromEvents() {
        DM.unSubscribeFromTaskTypeEvents(mContext, TaskTypes.UPDATE_DATA, mUpdateDataItemListener);
        DM.unSubscribeFromEvents(mContext, UpdateDataConstants.TASK_ID);

        EventBus.getDefault().unregister(this);
    }

    /**
     * With EventBus's default posting mode this runs on the thread that posted the event, so the
     * body is reposted to mUIHandler before touching the view.
     */
    @Subscribe
    public void onEvent(@NonNull final FetchDataStateJob.ResultEvent result) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) return;

                // Status values not listed here are ignored.
                switch (result.getStatus()) {
                    case ResultStatus.STATUS_ON_STARTED:
                        mDataView.onFetchDataStarted(AiracUtils.isDataInstalled(mContext));
                        break;

                    case ResultStatus.STATUS_ON_ERROR:
                        final String errorMessage = result.getErrorMessage();
                        mDataView.onFetchDataError(errorMessage);
                        break;

                    case ResultStatus.STATUS_ON_FINISHED:
                        if (result.getResponse() != null) {
                            mDataUpdateList = result.getResponse().getProductListData();
                            mAiracServerVersion = result.getResponse().getAiracVersion();

                            // Snapshot of running update-data tasks keyed by long id, used to
                            // attach live state to items already in progress.
                            final LongSparseArray<TaskState> runningTasks = AbstractDownloadService.getRunningTasks(TaskTypes.UPDATE_DATA);
                            if (mDataUpdateList != null
                                    && mDataUpdateList.size() > 0) {
                                for (int i = 0; i < mDataUpdateList.size(); i++) {
                                    DataModelState dataModelState = mDataUpdateList.get(i);
                                    DataModelState secondDataModelState = dataModelState.getSecondDataModel();
                                    // Only items whose stored state is started or in progress get
                                    // a live holder; the task is looked up by the hash code of the
                                    // item's file name widened to long, and a missing entry gives
                                    // null.
                                    if (secondDataModelState != null
                                            && (secondDataModelState.getStateCode() == TaskStateConstants.STATE_STARTED
                                            || secondDataModelState.getStateCode() == TaskStateConstants.STATE_IN_PROGRESS)) {
                                        secondDataModelState.setStateHolder(runningTasks.get(secondDataModelState.getFileName().hashCode()));
                                    }
                                }
                            }
                        } else {
                            // A finished event without a response is shown as an error, and the
                            // break skips the list and AIRAC updates below.
                            mDataView.onFetchDataError("empty response");
                            break;
                        }
                        setDataList(mDataUpdateList);
                        setAiracInfo(mAiracServerVersion);
                        // Applied last, so it overrides the state setDataList chose; it is
                        // STATE_UPDATE_RUNNING once the update listener or checkIsTaskRunning has
                        // set it, otherwise 0 after startFetchData or the end of the task reset
                        // it.
                        mDataView.setState(mTaskRunningStateForWait);
                        break;

                    case ResultStatus.STATUS_ON_CANCELED:
                        mDataView.onFetchDataStopped();
                        break;

                    case ResultStatus.STATUS_NO_INTERNET:
                        mDataView.onFetchDataNoInternetConnection();
                        break;
                }
            }
        });
    }

    @Override
    public void startFetchData() {
        if (ConnectionDetector.isConnectedToInternet()) {
            // Both values are cleared before the request so an earlier running state is not
            // reapplied when the result arrives; without a connection no request is made.
            mTaskRunningStateForWait = 0;
            mIsTaskRunning = false;

            DataUpdate.fetchDataUpdate(mContext, true);
        } else {
            mDataView.onFetchDataNoInternetConnection();
        }
    }

    @Override
    public void stopFetchData() {
        // Cancels the request and tells the view directly, without waiting for a canceled event.
        DataUpdate.cancelFetchDataUpdateList(mContext);
        mDataView.onFetchDataStopped();
    }

    @Override
    public void startDataUpdate() {
        if (ConnectionDetector.isConnectedToInternet()) {
            // Acts as a toggle: with an update-data task already running, the same call stops it
            // instead of starting another.
            final boolean isUpdateRunning = AbstractDownloadService.isRunning(TaskTypes.UPDATE_DATA);
            if (!isUpdateRunning) {
                // The running state is shown before the task is queued, ahead of any listener
                // event.
                mDataView.setState(DataView.STATE_UPDATE_RUNNING);
                DM.executeUpdateDataTask(mContext);
            } else {
                stopDataUpdate();
            }
        } else {
            mDataView.onStartDataUpdateNoInternetConnection();
        }
    }

    @Override
    public void stopDataUpdate() {
        // Cancels any pending fetch, stops the update task, then rebuilds the list from stored
        // state so items show what was saved.
        stopFetchData();

        DM.stopUpdateDataTask(mContext);

        reloadDataList();
    }

    @Override
    public void reloadDataList() {
        if (mDataView != null) {
            final List<DataModelState> dataList = mDataView.getDataList();
            // An empty or missing view list is only logged, and the view keeps what it shows.
            if (dataList == null || dataList.size() == 0) {
                LogUtils.LOGD(TAG, "data list is empty");
            } else {
                for (int i = 0; i < dataList.size(); i++) {
                    DataModelState dataModel = dataList.get(i);
                    DataModelState dataModelDb = null;

                    // Sync entries have no file record: they count as present when the stored
                    // last-sync time is non-zero and then get a copy of the item with an empty
                    // fifth field; waypoint sync is looked up by the current user's email.
                    if (dataModel.getType() == DataModelState.TYPE_SYNC_WAYPOINTS) {
                        final long lastUpdatedUserWaypoints = Db.getDataSynchronizationSQL().getLastUpdateUserWaypoints(UserInfo.getInstance().getEmail());
                        if (lastUpdatedUserWaypoints != 0) {
                            dataModelDb = new DataModelState(dataModel.getFileId(), dataModel.getName(), dataModel.getFileName(),
                                    dataModel.getSize(), "", dataModel.getLastUpdate());
                        }
                    } else if (dataModel.getType() == DataModelState.TYPE_SYNC_SID_STAR) {
                        final long lastUpdateSidsStars = Db.getDataSynchronizationSQL().getLastUpdateSidsStars();
                        if (lastUpdateSidsStars != 0) {
                            dataModelDb = new DataModelState(dataModel.getFileId(), dataModel.getName(), dataModel.getFileName(),
                                    dataModel.getSize(), "", dataModel.getLastUpdate());
                        }
                    } else {
                        // File products take their stored download state from the database by file
                        // name, or null when none is stored.
                        dataModelDb = Db.getBaseDataSQL().getDataWithDownloadState(dataModel.getFileName());
                    }

                    // Items with no stored state get an empty model holding a TaskState with id 0,
                    // so every item ends with a non-null second model.
                    if (dataModelDb == null) {
                        dataModelDb = new DataModelState(null, null, null, null, null, null);
                        TaskState emptyStateTask = new TaskState(0L);
                        dataModelDb.setStateHolder(emptyStateTask);
                    }

                    dataModel.setSecondDataModel(dataModelDb);
                }

                // The same list the view supplied is handed back, so the view's own objects now
                // carry the refreshed second models.
                setDataList(dataList);
            }
        }
    }

    /**
     * Publishes the list, then derives the screen state: if an update is still needed the running
     * flag decides between running and outdated; otherwise the AIRAC labels are refreshed and the
     * state is DATA_OK. Null input is only logged.
     */
    private void setDataList(@Nullable List<DataModelState> listData) {
        if (listData == null) {
            LogUtils.LOGD(TAG, "setDataList| listData is null");
        } else {
            mDataView.onFetchDataFinished(listData);
            boolean isUpdateNeed = UpdateDataUtils.isNeedUpdateWithNotInstalledSyncTasks(listData);
            if (isUpdateNeed) {
                if (mIsTaskRunning) {
                    mDataView.setState(DataView.STATE_UPDATE_RUNNING);
                } else {
                    mDataView.setState(DataView.STATE_DATA_OUTDATED);
                }
            } else {
                setAiracInfo(mAiracServerVersion);
                mDataView.setState(DataView.STATE_DATA_OK);
            }
        }
    }

    /**
     * Local label first, then server; each falls back to the validation messages when its text is
     * empty or has no newline.
     */
    private void setAiracInfo(@Nullable String airacServerVersion) {
        setAiracLocal();
        setAiracServer(airacServerVersion);
    }

    private void setAiracLocal() {
        final String airacInfo = AiracUtils.getAiracLocal(mContext);
        if (TextUtils.isEmpty(airacInfo)
                || !airacInfo.contains("\n")) {
            // when failed parse 'airacInfo' value
            mDataView.setAiracInfoDevice(validateAiracDate(null), validateAiracVersion(null));
        } else {
            // The -1 limit keeps trailing empty parts, so text containing a newline yields at
            // least two elements; for example "A\n" gives ["A", ""] and the empty version goes to
            // validation.
            final String[] arrAiracInfo = airacInfo.split("\n", -1);
            mDataView.setAiracInfoDevice(validateAiracDate(arrAiracInfo[0]), validateAiracVersion(arrAiracInfo[1]));
        }
    }

    private void setAiracServer(@Nullable String airacServerVersion) {
        if (TextUtils.isEmpty(airacServerVersion)
                || !airacServerVersion.contains("\n")) {
            // when failed get airac version from server
            mDataView.setAiracInfoServer(validateAiracDate(null), validateAiracVersion(null));
        } else {
            final String[] arrAiracInfo = airacServerVersion.split("\n");
            // Only the date part goes through validation; the version part is passed to the view
            // as is.
            mDataView.setAiracInfoServer(validateAiracDate(arrAiracInfo[0]), arrAiracInfo[1]);
        }
    }

    /**
     * Passes the raw value together with a resource message to AiracUtils; null is passed when the
     * text could not be split.
     */
    private String validateAiracVersion(String version) {
        return AiracUtils.validateVersion(version, mContext.getString(R.string.msg_no_prev_data_found));
    }

    private String validateAiracDate(String date) {
        return AiracUtils.validateDate(date, mContext.getString(R.string.msg_no_date));
    }

    @Override
    public void redownloadAllData() {
        // The confirmation is offered only when online; offline the view gets the no-connection
        // callback instead.
        if (ConnectionDetector.isConnectedToInternet()) {
            mDataView.onActionReDownloadAllData(new OnActionCallback() {
                @Override
                public void onPrimaryActionClicked() {
                    // Order: reset stored last-update times, rebuild the list from that reset
                    // state, clear the local AIRAC and redraw the labels, then start the update;
                    // because startDataUpdate toggles, a running update is stopped rather than
                    // restarted.
                    Db.getBaseDataSQL().resetLastUpdate();
                    reloadDataList();

                    clearLocalAIRACInfo();
                    setAiracInfo(mAiracServerVersion);

                    startDataUpdate();
                }

                // Declining does nothing.
                @Override
                public void onSecondaryActionClicked() {

                }
            });
        } else {
            mDataView.onStartDataUpdateNoInternetConnection();
        }
    }

    private void clearLocalAIRACInfo() {
        AiracUtils.clearAirac(mContext);
    }

    /**
     * Per-item events. Task TASK_ID is the whole-data update, which mUpdateDataListener handles,
     * so it is skipped here after any flag change.
     */
    public final DownloadListener mUpdateDataItemListener = new DownloadListener() {
        @Override
        public void onStarted(StateHolder state) {
            mIsTaskRunning = false;
            if (state.getTaskId() == UpdateDataConstants.TASK_ID) {
                return;
            }
            LogUtils.LOGD(TAG, "DownloadItemListener|onStarted: " + state.getTaskId());
            // Forwarded with the task's state holder.
            mDataView.onDownloadDataItemStarted(state);
        }

        @Override
        public void onProgress(StateHolder state) {
            mIsTaskRunning = false;
            if (state.getTaskId() == UpdateDataConstants.TASK_ID) {
                return;
            }
            LogUtils.LOGD(TAG, "DownloadItemListener|onProgress: " + state.getTaskId());

            mDataView.onDownloadDataItemProgress(state);
        }

        @Override
        public void onPaused(StateHolder state) {
            if (state.getTaskId() == UpdateDataConstants.TASK_ID) {
                return;
            }
            LogUtils.LOGD(TAG, "DownloadItemListener|onPaused: " + state.getTaskId());

            mDataView.onDownloadDataItemPaused(state);
        }

        @Override
        public void onFinished(StateHolder state) {
            if (state.getTaskId() == UpdateDataConstants.TASK_ID) {
                return;
            }
            LogUtils.LOGD(TAG, "DownloadItemListener|onFinished: " + state.getTaskId());

            mDataView.onDownloadDataItemFinished(state);

            // A finished item changes stored download state, so the whole list is rebuilt from the
            // database.
            reloadDataList();
        }

        @Override
        public void onCanceled(StateHolder state) {
            mIsTaskRunning = false;
            if (state.getTaskId() == UpdateDataConstants.TASK_ID) {
                return;
            }
            LogUtils.LOGD(TAG, "DownloadItemListener|onCanceled: " + state.getTaskId());

            mDataView.onDownloadDataItemCanceled(state);
        }

        @Override
        public void onError(StateHolder state) {
            if (state.getTaskId() == UpdateDataConstants.TASK_ID) {
                return;
            }
            LogUtils.LOGD(TAG, "DownloadItemListener|onError: " + state.getTaskId());

            mDataView.onDownloadDataItemError(state);

            // Errors also rebuild the list so the failed item shows its stored state.
            reloadDataList();
        }

        @Override
        public void onStopped(StateHolder state) {
            if (state.getTaskId() == UpdateDataConstants.TASK_ID) {
                return;
            }
            LogUtils.LOGD(TAG, "DownloadItemListener|onStopped: " + state.getTaskId());

            mDataView.onDownloadDataItemStopped(state);
        }

        @Override
        public void onRejected(@Nullable StateHolder state) {
            // Only logged; the holder may be null here.
            LogUtils.LOGD(TAG, "DownloadItemListener|onRejected");
        }
    };

    /**
     * Events for the whole-data update task TASK_ID only.
     */
    public final DownloadListener mUpdateDataListener = new DownloadListener() {
        @Override
        public void onStarted(StateHolder state) {
            LogUtils.LOGD(TAG, "DownloadListener|onStarted: " + state.getTaskId());

            // Start and progress both set the running flag and wait state, so a fetch finishing
            // during the update reapplies the running state.
            mDataView.setState(DataView.STATE_UPDATE_RUNNING);

            mIsTaskRunning = true;
            mTaskRunningStateForWait = DataView.STATE_UPDATE_RUNNING;
        }

        @Override
        public void onProgress(StateHolder state) {
            LogUtils.LOGD(TAG, "DownloadListener|onProgress: " + state.getTaskId());

            mIsTaskRunning = true;

            mDataView.setState(DataView.STATE_UPDATE_RUNNING);

            mTaskRunningStateForWait = DataView.STATE_UPDATE_RUNNING;
        }

        @Override
        public void onPaused(StateHolder state) {
            // Pause changes no state.
            LogUtils.LOGD(TAG, "DownloadListener|onPaused: " + state.getTaskId());
        }

        @Override
        public void onFinished(StateHolder state) {
            LogUtils.LOGD(TAG, "DownloadListener|onFinished: " + state.getTaskId());

            // Finish, cancel, error and stop all clear the flag and wait state and rebuild the
            // list; only finish also refreshes the AIRAC labels.
            mIsTaskRunning = false;
            mTaskRunningStateForWait = 0;

            reloadDataList();

            setAiracInfo(mAiracServerVersion);
        }

        @Override
        public void onCanceled(StateHolder state) {
            LogUtils.LOGD(TAG, "DownloadListener|onCanceled: " + state.getTaskId());

            mIsTaskRunning = false;
            mTaskRunningStateForWait = 0;

            reloadDataList();
        }

        @Override
        public void onError(StateHolder state) {
            LogUtils.LOGD(TAG, "DownloadListener|onError: " + state.getTaskId());

            // Only this exact info text, compared without case, triggers the free-space message;
            // the reset and reload below run for every error.
            if ("not enough free space".equalsIgnoreCase(state.getInfo())) {
                mDataView.onNotEnoughFreeSpace();
            }

            mIsTaskRunning = false;
            mTaskRunningStateForWait = 0;

            reloadDataList();
        }

        @Override
        public void onStopped(StateHolder state) {
            LogUtils.LOGD(TAG, "DownloadListener|onStopped: " + state.getTaskId());
            mIsTaskRunning = false;
            mTaskRunningStateForWait = 0;
            reloadDataList();
        }

        @Override
        public void onRejected(@Nullable StateHolder state) {
            LogUtils.LOGD(TAG, "DownloadListener|onRejected");
        }
    };

    @Override
    public void onRedownloadItemAction(@NonNull final DataModelState dataModel, int redownloadAction) {
        // Outdated and missing-file states ask through the download dialog, a valid item through
        // the re-download dialog; both confirmations lead to reDownloadDataItem, and any other
        // action value does nothing.
        switch (redownloadAction) {
            case DataItemUtils.STATE_DATA_IS_NOT_VALID_OUTDATED:
            case DataItemUtils.STATE_DATA_IS_NOT_VALID_SOME_FILES_ARE_MISSING:
                mDataView.onActionDownloadDataItem(dataModel, new OnActionCallback() {
                    @Override
                    public void onPrimaryActionClicked() {
                        reDownloadDataItem(dataModel);
                    }

                    @Override
                    public void onSecondaryActionClicked() {

                    }
                });
                break;

            case DataItemUtils.STATE_DATA_IS_VALID:
                mDataView.onActionReDownloadDataItem(dataModel, new OnActionCallback() {
                    @Override
                    public void onPrimaryActionClicked() {
                        reDownloadDataItem(dataModel);
                    }

                    @Override
                    public void onSecondaryActionClicked() {

                    }
                });
                break;
        }
    }

    private void reDownloadDataItem(@NonNull final DataModelState dataModel) {
        if (ConnectionDetector.isConnectedToInternet()) {
            // The list is rebuilt from stored state before the single-item task is queued by file
            // name.
            reloadDataList();

            DM.executeUpdateDataTaskForOneItem(mContext, dataModel.getFileName());
        } else {
            mDataView.onStartDataUpdateNoInternetConnection();
        }
    }

}
