/*
 * Builds a ShopItemState for chart product 20 from a chosen purchase flag, licence end,
 * downloaded, update and active flags and a download task state. Checks which row state
 * ShopItemUtils.getState picks for each combination.
 */
package com.DradeNor.activity.chart;

import static com.DradeNor.activity.chart.utils.ShopItemUtils.*;
import static org.junit.Assert.assertEquals;

import com.DradeNor.activity.chart.model.ShopItemState;
import com.DradeNor.downloadmanager.state.TaskState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The state a chart row shows: purchase, expiry (by the licence's end), update, download progress and delete mode. */
@RunWith(RobolectricTestRunner.class)
public class ChartStateRulesTest {

    private static int state(boolean purchased, long daysLeft, boolean downloaded, boolean hasUpdate, boolean active, int taskState) {
        // The licence end is now plus daysLeft days plus one hour, in Unix seconds. So daysLeft 30
        // ends about 30 days ahead, and -1 ended 23 hours ago, which counts as expired.
        ShopItemState item = new ShopItemState(20, "1020", "UK VFR chart", "", "", "", "charts", false, "", 0, 0, 0, "a@b.c", purchased,
                System.currentTimeMillis() / 1000 + daysLeft * 86400 + 3600, 1000, hasUpdate, active, "365");
        // As the last two assertions show, task state 10 reads as paused (with downloaded true)
        // and 2 as in progress (with downloaded false).
        item.setStateHolder(new TaskState(20, 100, taskState, null, 1000, 10, null, null, "a@b.c"));
        item.mIsDownloaded = downloaded;
        return getState(item, false);
    }

    @Test
    public void rowStateFollowsPurchaseExpiryUpdateAndDownload() {
        assertEquals(STATE_PURCHASE, state(false, 30, true, false, true, 0));
        assertEquals(STATE_DOWNLOAD, state(true, 30, false, false, false, 0));
        assertEquals(STATE_EXPIRED, state(true, -1, false, false, false, 0));
        assertEquals(STATE_EXPIRED_DOWNLOADED_ENABLED, state(true, -1, true, false, true, 0));
        assertEquals(STATE_DOWNLOADED_DISABLED_UPDATE_REQUIRED, state(true, 30, true, true, false, 0));
        assertEquals(STATE_DOWNLOADING_PAUSED, state(true, 30, true, false, true, 10));
        assertEquals(STATE_DOWNLOADING_IN_PROGRESS, state(true, 30, false, false, false, 2));
    }
}
