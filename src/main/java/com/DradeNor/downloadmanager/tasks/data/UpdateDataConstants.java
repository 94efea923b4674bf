/*
 * Fixed task id for the unreachable-endpoint error and the single-item redownload extras key.
 */
package com.DradeNor.downloadmanager.tasks.data;

public interface UpdateDataConstants {

    int TASK_ID = 123456;

    String KEY_EXTRA_STRING_SINGLE_REDOWNLOAD_ITEM_NAME = "StateCommonConstants.KEY_EXTRA_STRING_SINGLE_REDOWNLOAD_ITEM_NAME";

}
