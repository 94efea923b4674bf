/*
 * Names the intent action strings and extra keys that AbstractDownloadService reads to choose and
 * validate each action.
 */
package com.DradeNor.downloadmanager.service;

public interface DownloadManagerConstants {

    String EXTRA_RESULT_RECEIVER = "DownloadManagerConstants.EXTRA_RESULT_RECEIVER";
    String EXTRA_INT_TASK_TYPE = "DownloadManagerConstants.EXTRA_INT_TASK_TYPE";
    String EXTRA_PARCELABLE_REQUEST = "DownloadManagerConstants.EXTRA_PARCELABLE_REQUEST";
    String EXTRA_STRING_ACTION_DOWNLOAD_CHILD_TASK = "DownloadManagerConstants.EXTRA_STRING_ACTION_DOWNLOAD_CHILD_TASK";
    String EXTRA_STRING_ACTION_STOP_CHILD_TASK = "DownloadManagerConstants.EXTRA_STRING_ACTION_STOP_CHILD_TASK";
    String EXTRA_STRING_ACTION_CHECK_IS_RUNNING_STATE = "DownloadManagerConstants.EXTRA_STRING_ACTION_CHECK_IS_RUNNING_STATE";
    String EXTRA_STRING_ACTION_PAUSE = "DownloadManagerConstants.EXTRA_STRING_ACTION_PAUSE";
    String EXTRA_STRING_ACTION_DOWNLOAD = "DownloadManagerConstants.EXTRA_STRING_ACTION_DOWNLOAD";
    /**
     * Key for the user email extra, which isValidIntent requires to be nonempty for every action
     * and which is copied into each TaskState sent back.
     */
    String EXTRA_STRING_USER_EMAIL = "ChartsTaskConstants.EXTRA_STRING_USER_EMAIL";
    String EXTRA_STRING_ACTION_STOP = "DownloadManagerConstants.EXTRA_STRING_ACTION_STOP";


}
