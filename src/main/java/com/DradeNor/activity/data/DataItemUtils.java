/*
 * Derives a display state for a data item. A download that the holder reports as started or in
 * progress wins. Otherwise the files are checked through UpdateDataUtils, and the result is mapped
 * to valid, outdated or files missing. Items with a type above zero use the sync check, the others
 * use the map check. Both paths give the holder a fresh TaskState before checking, and both treat
 * an IllegalArgumentException from the check as valid.
 */
package com.DradeNor.activity.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.UpdateDataUtils;
import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.state.TaskStateConstants;

import utils.LogUtils;

public class DataItemUtils {

    public static final int STATE_DATA_IS_VALID = 1;
    public static final int STATE_DATA_IS_NOT_VALID_OUTDATED = 2;
    public static final int STATE_DATA_IS_NOT_VALID_SOME_FILES_ARE_MISSING = 3;
    public static final int STATE_DOWNLOADING_STARTED = 4;
    public static final int STATE_DOWNLOADING_IN_PROGRESS = 5;
    public static final String TAG = DataItemUtils.class.getSimpleName();

    public static int getState(@NonNull DataModelState dataItem, @Nullable DataModelState stateHolder) {
        // Dispatch happens before any null check, so getStateSync can receive a null holder; it
        // tests for null itself.
        if (dataItem.getType() > 0) {
            return getStateSync(dataItem, stateHolder);
        }
        int state;
        if (stateHolder != null) {
            switch (stateHolder.getStateCode()) {
                case TaskStateConstants.STATE_STARTED:
                    state = STATE_DOWNLOADING_STARTED;
                    return state;
                case TaskStateConstants.STATE_IN_PROGRESS:
                    state = STATE_DOWNLOADING_IN_PROGRESS;
                    return state;
                default:
                    // Any other code gets a new TaskState whose id is the file name's hashCode, so
                    // the same file name always yields the same id. The validity check below then
                    // sees this updated holder.
                    stateHolder.setStateHolder(new TaskState(dataItem.getFileName().hashCode()));
                    break;
            }
        }
        try {
            // With a null holder the check still runs; only the download-state step is skipped.
            switch (UpdateDataUtils.isMapValid(dataItem, stateHolder)) {
                case UpdateDataUtils.MAP_NOT_VALID_SOME_FILES_ARE_MISSING:
                    state = STATE_DATA_IS_NOT_VALID_SOME_FILES_ARE_MISSING;
                    break;
                case UpdateDataUtils.MAP_NOT_VALID_OUTDATED:
                    state = STATE_DATA_IS_NOT_VALID_OUTDATED;
                    break;
                default:
                    state = STATE_DATA_IS_VALID;
                    break;
            }
        } catch (IllegalArgumentException e) {
            LogUtils.LOGD(TAG, e.getMessage());
            // A check that rejects its arguments is logged and shown as valid, not as missing
            // files.
            state = STATE_DATA_IS_VALID;
        }
        return state;
    }

    public static int getStateSync(@NonNull DataModelState dataItem, @NonNull DataModelState stateHolder) {
        int state;
        if (stateHolder != null) {
            switch (stateHolder.getStateCode()) {
                case TaskStateConstants.STATE_STARTED:
                    state = STATE_DOWNLOADING_STARTED;
                    return state;
                case TaskStateConstants.STATE_IN_PROGRESS:
                    state = STATE_DOWNLOADING_IN_PROGRESS;
                    return state;
                default:
                    stateHolder.setStateHolder(new TaskState(dataItem.getFileName().hashCode()));
                    break;
            }
        }
        try {
            // Only the holder is passed to the sync check; dataItem is used here just for its file
            // name.
            switch (UpdateDataUtils.isSyncValid(stateHolder)) {
                case UpdateDataUtils.MAP_NOT_VALID_SOME_FILES_ARE_MISSING:
                    state = STATE_DATA_IS_NOT_VALID_SOME_FILES_ARE_MISSING;
                    break;
                case UpdateDataUtils.MAP_NOT_VALID_OUTDATED:
                    state = STATE_DATA_IS_NOT_VALID_OUTDATED;
                    break;
                default:
                    state = STATE_DATA_IS_VALID;
                    break;
            }
        } catch (IllegalArgumentException e) {
            LogUtils.LOGD(TAG, e.getMessage());
            state = STATE_DATA_IS_VALID;
        }
        return state;
    }

}
