package com.DradeNor.activity.data.core.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import static utils.LogUtils.LOGD;

/**
 * Alarms do not survive a reboot: on boot the scheduled data update is set again. Enabled and
 * disabled by DataUpdateSchedulerManager.setupOnBootReceiver.
 */
public class ScheduleBootReceiver extends BroadcastReceiver {

    public static final String TAG = ScheduleBootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LOGD(TAG, "boot completed: re-scheduling automatic Data Update");
            DataUpdateSchedulerManager.setUpScheduledUpdate(context);
        }
    }
}
