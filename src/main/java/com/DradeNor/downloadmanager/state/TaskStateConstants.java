/*
 * Shared constants for task status: a sentinel id, eleven state codes from 0 to 10, and string
 * keys for Bundle entries. The state codes are stored as TaskState.mStateCode and are also used as
 * ResultReceiver result codes.
 */
package com.DradeNor.downloadmanager.state;

public interface TaskStateConstants {

    /**
     * Sentinel meaning that no task id is known.
     */
    long UNKNOWN_TASK_ID = -1;


    int STATE_NONE = 0;
    int STATE_STARTED = 1;
    int STATE_IN_PROGRESS = 2;
    int STATE_PAUSED = 3;
    int STATE_FINISHED = 4;
    int STATE_CANCELED = 5;
    int STATE_STOPPED = 6;
    int STATE_ERROR = 7;
    int STATE_REJECTED = 8;
    int STATE_NOT_RUNNING = 9;
    /**
     * Only ever stored in the holder's state code; the executor sends it to the receiver under the
     * STATE_ERROR result code.
     */
    int STATE_ERROR_DURING_DOWNLOADING = 10;

    /**
     * Bundle keys, which must stay distinct so that entries put into one Bundle do not overwrite
     * each other. Every executor broadcast carries its TaskState under
     * KEY_PARCELABLE_STATE_HOLDER.
     */
    String KEY_BUNDLE_STATE_DATA = "StateCommonConstants.KEY_BUNDLE_STATE_DATA";
    String KEY_PARCELABLE_STATE_HOLDER = "StateCommonConstants.KEY_PARCELABLE_STATE_HOLDER";
    String KEY_INT_STATE_CODE = "StateCommonConstants.KEY_INT_STATE_CODE";
    String KEY_LONG_TOTAL_BYTES = "StateCommonConstants.KEY_LONG_TOTAL_BYTES";
    String KEY_LONG_DOWNLOADED_BYTES = "StateCommonConstants.KEY_DOWNLOADED_BYTES";
    String KEY_EXTRA_LONG_TASK_ID = "StateCommonConstants.KEY_EXTRA_LONG_TASK_ID";
    String KEY_EXTRA_LONG_CHILD_TASK_ID = "StateCommonConstants.KEY_EXTRA_LONG_CHILD_TASK_ID";
    String KEY_PARCELABLE_DOWNLOADED_LOCATION = "StateCommonConstants.KEY_PARCELABLE_DOWNLOADED_LOCATION";
    String KEY_INT_RESPONSE_CODE = "StateCommonConstants.KEY_INT_RESPONSE_CODE";
    String KEY_STRING_RESPONSE_MESSAGE = "StateCommonConstants.KEY_STRING_RESPONSE_MESSAGE";
}
