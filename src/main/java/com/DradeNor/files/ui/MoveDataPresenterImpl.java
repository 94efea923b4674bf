/*
 * Checks and starts a move of the current storage folder to a storage the user picks. At
 * construction it reads the current folder path and its size. loadStorageList builds the candidate
 * list without the current location and with fresh free-space figures. moveData runs its checks in
 * order and only then hands mClient, the source path and the destination files path to
 * MoveFilesManager. mClient is subscribed between onStart and onStop and turns manager callbacks
 * into MoveDataView calls.
 */
package com.DradeNor.files.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.files.MoveFilesManager;
import com.DradeNor.files.clients.MoveFileClient;
import com.DradeNor.files.utils.StoragePathFormatter;
import com.DradeNor.files.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import utils.StorageItem;
import utils.StorageOptions;
import utils.Utils;

public class MoveDataPresenterImpl implements MoveDataPresenter {

    /**
     * Error and reject bundles carry their text under "KEY_STRING_MESSAGE", and update bundles
     * carry the percentage under "KEY_INT_PROGRESS"; if that key is missing, getInt yields 0.
     */
    public final MoveFileClient mClient = new MoveFileClient() {

        @Override
        public void onError(Bundle resultData) {
            String errorMessage = resultData.getString("KEY_STRING_MESSAGE");
            mView.onMoveDataError(errorMessage);
        }

        @Override
        public void onFinished(Bundle resultData) {
            mView.onMoveDataFinished();
        }

        @Override
        public void onRejected(Bundle resultData) {
            String errorMessage = resultData.getString("KEY_STRING_MESSAGE");
            mView.onMoveDataRejected(errorMessage);
        }

        @Override
        public void onStarted(Bundle resultData) {
            mView.onMoveDataStarted();
        }

        @Override
        public void onStopped(Bundle resultData) {
            mView.onMoveDataStopped();
        }

        @Override
        public void onUpdate(Bundle progressData) {
            int progress = progressData.getInt("KEY_INT_PROGRESS");
            mView.onMoveDataProgress(progress);
        }
    };
    public final Context mContext;
    /**
     * onItemSelected sets this, clearSelection sets it back to null, and moveData reads it.
     */
    public StorageItem mDestination;
    public final long mRequiredSizeMB;
    public final String mTarget;
    public final MoveDataView mView;

    public MoveDataPresenterImpl(Context context, MoveDataView view) {
        mContext = context;
        mView = view;
        mTarget = Utils.getStorage();
        // The folder size is divided by 1,048,576 with integer division, so 5,767,168 gives 5 and
        // any size under the divisor gives 0. The size is computed once, when the presenter is
        // built in onCreate.
        mRequiredSizeMB = calculateRequiredSizeMB(mTarget) / (1024 * 1024);
    }

    private long calculateRequiredSizeMB(String path) {
        return StorageUtils.getFolderSize(new File(path));
    }

    private boolean enoughAvailableStorage() {
        // The comparison is strictly greater: with 500 available and 500 required the move is
        // refused.
        return mDestination.getAvailableSpaceMB() > mRequiredSizeMB;
    }

    // Returns true when a destination with a mount path is selected
    private boolean noDestination() {
        return mDestination != null && !TextUtils.isEmpty(mDestination.getMount());
    }

    private void removeCurrentLocation(ArrayList<StorageItem> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i).getMount();
                // The match ignores case, and after a removal i steps back so the entry that
                // shifted into slot i is checked too. Example: mounts [A, target, TARGET] lose
                // both later entries.
                if (path.equalsIgnoreCase(mTarget)) {
                    list.remove(i);
                    i--;
                }
            }
        }
    }

    private void updateAvailableSize(ArrayList<StorageItem> list) {
        for (int i = 0; i < list.size(); i++) {
            // Each entry's free space is re-read from its mount path and replaces the stored
            // value.
            list.get(i).setAvailableSpace(StorageUtils.getAvailableSpaceMB(list.get(i).getMount()));
        }
    }

    @Override
    public void clearSelection() {
        mDestination = null;
        mView.clearSelection();
    }

    @Override
    public void getMoveDataState() {
        // Called from the activity's onResume.
        MoveFilesManager.getInstance(mContext).getState();
    }

    @Override
    public long getRequiredSizeMB() {
        return mRequiredSizeMB;
    }

    @Override
    public void loadStorageList() {
        ArrayList<StorageItem> list = StorageOptions.determineStorageOptions(mContext);
        removeCurrentLocation(list);
        // The view receives the required size before the list.
        mView.setRequiredSize(mRequiredSizeMB);
        updateAvailableSize(list);
        mView.onStorageListLoaded(list);
    }

    @Override
    public void moveData() {
        // The checks run in this order, and a failing one shows its hint and returns, so one tap
        // shows at most one hint.
        if (!noDestination()) {
            mView.showHintSelectStorage();
            return;
        }
        if (!enoughAvailableStorage()) {
            mView.showHintNotEnoughAvailableStorage();
            return;
        }

        // If the download service runs with neither a data update nor a chart download, the method
        // returns without a hint.
        if (AbstractDownloadService.isRunning()) {
            boolean dataUpdateRunning = AbstractDownloadService.isRunning(TaskTypes.UPDATE_DATA);
            if (dataUpdateRunning) {
                mView.showDataUpdateIsRunning();
            } else {
                boolean chartsDownloadRunning = AbstractDownloadService.isRunning(TaskTypes.DOWNLOAD_CHART);
                if (chartsDownloadRunning) {
                    mView.showChartDownloadIsRunning();
                }
            }
            return;
        }

        // The destination is the files path built from the selected mount, not the mount itself.
        MoveFilesManager.getInstance(mContext)
                        .moveFiles(mClient, mTarget, StoragePathFormatter.getPathToFiles(
                                mDestination.getMount()));
    }

    @Override
    public void onItemSelected(int position, StorageItem item) {
        mDestination = item;
        mView.onItemSelected(item);
    }

    @Override
    public void onStart() {
        // Pairs with onStop so that mClient is registered with the manager only between the
        // activity's start and stop.
        MoveFilesManager.getInstance(mContext).subscribe(mClient);
    }

    @Override
    public void onStop() {
        MoveFilesManager.getInstance(mContext).unSubscribe(mClient);
    }
}
