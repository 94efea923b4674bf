/*
 * Maps a ShopItemState to one of the STATE_* display codes, and picks a formatter for product file
 * sizes. getState tests in a fixed order: selection first, then purchase, then raw task codes,
 * then downloaded status, remaining days, pending update and active flag. The first match wins.
 */
package com.DradeNor.activity.chart.utils;

import androidx.annotation.NonNull;

import com.DradeNor.Utils;
import com.DradeNor.activity.chart.model.ShopItemState;
import com.DradeNor.downloadmanager.state.TaskState;

public class ShopItemUtils {

    /**
     * Threshold in megabytes, compared against the size after it is divided by 1024*1024.
     */
    public static final int MIN_FILE_SIZE_WITHOUT_KB = 1000;
    public static final int STATE_PURCHASE = 0;
    public static final int STATE_DOWNLOAD = 1;
    public static final int STATE_DOWNLOADED_ACTIVATED = 2;
    public static final int STATE_DOWNLOADED_DISABLED = 3;
    public static final int STATE_DOWNLOADED_ACTIVATED_UPDATE_REQUIRED = 4;
    public static final int STATE_DOWNLOADED_DISABLED_UPDATE_REQUIRED = 5;
    public static final int STATE_DOWNLOADING_STARTED = 6;
    public static final int STATE_DOWNLOADING_IN_PROGRESS = 7;
    public static final int STATE_EXPIRED = 8;
    public static final int STATE_EXPIRED_DOWNLOADED_ENABLED = 9;
    public static final int STATE_EXPIRED_DOWNLOADED_DISABLED = 10;
    public static final int STATE_DELETE_SELECT_ITEMS = 11;
    public static final int STATE_DOWNLOADING_PAUSED = 12;

    public static int getState(ShopItemState shopItemState, boolean selected) {
        // Selection overrides every other state, and an unpurchased item maps to STATE_PURCHASE
        // whatever its download state.
        if (selected)
            return STATE_DELETE_SELECT_ITEMS;
        if (shopItemState.isPurchased()) {
            // Raw task codes 1, 2 and 10 map straight to the downloading states, before any file
            // check is made.
            if (shopItemState.getStateCode() == 1)
                return STATE_DOWNLOADING_STARTED;
            if (shopItemState.getStateCode() == 2)
                return STATE_DOWNLOADING_IN_PROGRESS;
            if (shopItemState.getStateCode() == 10)
                return STATE_DOWNLOADING_PAUSED;

            // download task is over: reset the holder and re-check the downloaded files
            if (shopItemState.getStateCode() == 4) {
                // getTaskId is read from the old holder before the replacement. The fresh
                // TaskState keeps that id but drops code 4, so a later call does not repeat this
                // branch. The re-check request comes before isDownloaded is read below.
                shopItemState.setStateHolder(new TaskState(shopItemState.getTaskId()));
                shopItemState.requireReCheckDownloaded();
            }
            if (shopItemState.isDownloaded()) {
                // More than zero days counts as not expired; zero or negative counts as expired.
                // Example: purchased, downloaded, 3 days left, update pending and inactive gives
                // STATE_DOWNLOADED_DISABLED_UPDATE_REQUIRED.
                if (shopItemState.getDays() > 0) {
                    if (shopItemState.hasUpdate()) { // purchased, downloaded, update available
                        if (shopItemState.isActive())
                            return STATE_DOWNLOADED_ACTIVATED_UPDATE_REQUIRED;
                        else
                            return STATE_DOWNLOADED_DISABLED_UPDATE_REQUIRED;
                    } else { //purchased, downloaded, up to date
                        if (shopItemState.isActive())
                            return STATE_DOWNLOADED_ACTIVATED;
                        else
                            return STATE_DOWNLOADED_DISABLED;
                    }
                } else { //purchased, downloaded, expired
                    if (shopItemState.isActive())
                        return STATE_EXPIRED_DOWNLOADED_ENABLED;
                    else
                        return STATE_EXPIRED_DOWNLOADED_DISABLED;
                }
            } else {
                // An item that is not downloaded and has expired gives STATE_EXPIRED whatever its
                // active flag.
                if (shopItemState.getDays() <= 0) { //purchased, not downloaded, expired
                    return STATE_EXPIRED;
                } else { //purchased, not downloaded, not expired
                    return STATE_DOWNLOAD;
                }
            }
        } else {
            return STATE_PURCHASE; //not purchased
        }
    }

    @NonNull
    public static String getProductFileSize(long fileSize) {
        // Integer division: 5,242,880 bytes gives 5, which lies within 1..999, so
        // readableFileSizeMod is used. Sizes under 1 MB (result 0) or of 1000 MB and above go to
        // readableFileSize.
        long fileSizeMBytes = fileSize / (1024 * 1024);
        if (fileSizeMBytes > 0 && fileSizeMBytes < MIN_FILE_SIZE_WITHOUT_KB) {
            return Utils.readableFileSizeMod(fileSize);
        } else {
            return Utils.readableFileSize(fileSize);
        }
    }

}
