/*
 * Schedules background data updates with one-shot AlarmManager alarms that broadcast back to this
 * receiver. Two PendingIntents share ACTION_RUN_DATA_UPDATE but differ by request code (20 for the
 * repeating update, 10 for the first run), so each is armed and canceled on its own. init or
 * reScheduleDataUpdate arms the alarms. When one fires, onReceive starts the update and then
 * re-arms the repeating alarm, which is what makes updates recur. Each period comes from
 * DataUpdateManagerImpl and passes through getValidatedTime, which replaces anything under one
 * minute with twelve hours and saves that value. The boot receiver component is switched on or off
 * along with the schedule.
 */
package com.DradeNor.activity.data.core.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.data.core.DataUpdateManager;
import com.DradeNor.activity.data.core.DataUpdateManagerImpl;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;

import static utils.LogUtils.LOGD;

public class DataUpdateSchedulerManager extends BroadcastReceiver {

    public static final String TAG = DataUpdateSchedulerManager.class.getSimpleName();

    /**
     * Built from TAG, so the action reads "DataUpdateSchedulerManager.ACTION_RUN_DATA_UPDATE";
     * onReceive matches it ignoring case.
     */
    public static final String ACTION_RUN_DATA_UPDATE = TAG + ".ACTION_RUN_DATA_UPDATE";

    /**
     * Both PendingIntents have the same action and target, so only these request codes keep them
     * apart; giving both the same code would make them one PendingIntent.
     */
    public static final int REQUEST_CODE_DATA_UPDATE = 20;
    public static final int REQUEST_CODE_ON_FRESH_INSTALL = 10;

    public static void cancelAlarm(@NonNull Context context, PendingIntent pendingIntent) {
        LOGD(TAG, "cancelAlarm" + pendingIntent.toString());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancels the PendingIntent itself as well as the alarm, so a later FLAG_NO_CREATE lookup
        // in isInitialized finds nothing.
        pendingIntent.cancel();
    }

    public static PendingIntent createAlarmPendingIntent(@NonNull Context context,
            @NonNull String AlarmAction, int requestCode) {

        // An explicit intent to this class, so the alarm broadcast is delivered to onReceive.
        Intent intent = new Intent(context, DataUpdateSchedulerManager.class);
        intent.setAction(AlarmAction);
        // PendingIntent.FLAG_UPDATE_CURRENT meaning: if the pending intent already exists
        // it is kept and its extras are replaced with those of the new intent.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createDataUpdateIntent(@NonNull Context context) {
        return createAlarmPendingIntent(context, ACTION_RUN_DATA_UPDATE, REQUEST_CODE_DATA_UPDATE);
    }

    public static PendingIntent createOnFreshInstallDataUpdateIntent(@NonNull Context context) {
        return createAlarmPendingIntent(context, ACTION_RUN_DATA_UPDATE,
                REQUEST_CODE_ON_FRESH_INSTALL);
    }

    /**
     * Return valid time. Used to be sure that in case time have been set incorrectly
     * it won't brake application.
     *
     * @param context is context
     * @param period is desired((input) time in mills
     * @return valid time period
     */
    public static long getValidatedTime(@NonNull Context context, long period) {
        long mills = period;
        // Example: 30000 ms fails the one-minute minimum, so 43200000 ms
        // (AlarmManager.INTERVAL_HALF_DAY) is saved as the scheduled period and returned; 60000 ms
        // is returned unchanged. An invalid input therefore also changes the stored setting.
        if (isTimeIsValid(mills)) {
            return mills;
        } else {
            // log and fall back to the default period (12 hours)
            LOGD(TAG, "period is not valid: " + mills);
            mills = AlarmManager.INTERVAL_HALF_DAY;
            LOGD(TAG, "resetting scheduler to default settings: mills: " + mills);
            // persist the default period in the scheduler preferences
            DataUpdateSchedulerUtils dataUpdateSchedulerUtils = new DataUpdateSchedulerUtils(
                    SharedPreferencesManager.getInstance(context).getPreference(SharedPreferenceConstants.AUTOMATIC_DATA_UPDATE_PREFERENCE_ID));
            dataUpdateSchedulerUtils.setScheduledDataUpdatePeriod(mills);
            return mills;
        }
    }

    public static boolean isTimeIsValid(long mills) {
        // min allowed: one minute
        return mills >= AlarmManager.INTERVAL_HOUR / 60;
    }

    public static void init(@NonNull Context context) {
        LOGD(TAG, "init");
        DataUpdateManager dataUpdateManager = DataUpdateManagerImpl.getInstance(context);
        // When updates are disabled, both alarms are canceled and the boot receiver is disabled
        // instead.
        if (dataUpdateManager.isScheduledDataUpdateEnabled()) {
            // onBootReceiver is turned on every time
            setupOnBootReceiver(context, true);
            // Only the repeating alarm's PendingIntent (code 20) is checked. While it exists a
            // repeated init arms nothing, so existing trigger times are kept; when it is missing,
            // both alarms are armed.
            if (!isInitialized(context)) {
                LOGD(TAG, "is not Initialized. Can't find running pendingIntent");
                setUpOnFreshInstallUpdate(context);
                setUpScheduledUpdate(context);
            }
        } else {
            turnOffAutomaticDataUpdate(context);
        }
    }

    public static boolean isInitialized(@NonNull Context context) {
        Intent checkIsRunningIntent = new Intent(context, DataUpdateSchedulerManager.class);
        checkIsRunningIntent.setAction(ACTION_RUN_DATA_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_DATA_UPDATE,
                checkIsRunningIntent, PendingIntent.FLAG_NO_CREATE);

        return pendingIntent != null;
    }

    public static void reScheduleDataUpdate(@NonNull Context context) {
        LOGD(TAG, "re-scheduling automatic Data Update");
        // Cancels both alarms first so the repeating alarm restarts from now, then arms only the
        // repeating one. turnOffAutomaticDataUpdate also disables the boot receiver, and this
        // method does not enable it again.
        turnOffAutomaticDataUpdate(context);
        boolean isScheduledDataUpdateEnabled = DataUpdate.isScheduledDataUpdateEnabled(
                context);
        if (isScheduledDataUpdateEnabled) {
            setUpScheduledUpdate(context);
        } else {
            LOGD(TAG,
                    "skipping re-scheduling automatic Data Update. Scheduled DataUpdate is OFF");
        }
    }

    public static void setUpOnFreshInstallUpdate(@NonNull Context context) {
        LOGD(TAG, "setUpOnFreshInstallUpdate");
        setupAlarm(context, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                DataUpdateManagerImpl.getInstance(context).getOnFreshInstallDataUpdatePeriod(),
                createOnFreshInstallDataUpdateIntent(context));
    }

    public static void setUpScheduledUpdate(@NonNull Context context) {
        DataUpdateManager dataUpdateManager = DataUpdateManagerImpl.getInstance(context);
        // This flag check stops onReceive from re-arming the alarm after updates have been turned
        // off.
        if (dataUpdateManager.isScheduledDataUpdateEnabled()) {
            LOGD(TAG, "setUpScheduledUpdate");
            setupAlarm(context, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    DataUpdateManagerImpl.getInstance(context).getScheduledDataUpdatePeriod(),
                    createDataUpdateIntent(context));
        }
    }

    public static void setupAlarm(@NonNull Context context, int alarmType,
            long period, PendingIntent pendingIntentToRun) {
        // May write the default period to preferences as a side effect when the given period is
        // under one minute.
        long validatedTime = getValidatedTime(context, period);
        LOGD(TAG, "setup data update: millis: " + period);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // ELAPSED_REALTIME_WAKEUP counts from boot, so the trigger time is now plus the period
        // whatever the wall clock does, and the device is woken. From API 23, setAndAllowWhileIdle
        // also fires during Doze. Both calls are one-shot, and a new alarm with an equal
        // PendingIntent replaces the earlier one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.set(alarmType, SystemClock.elapsedRealtime() + validatedTime,
                    pendingIntentToRun);
        } else {
            alarmManager.setAndAllowWhileIdle(alarmType, SystemClock.elapsedRealtime() + validatedTime,
                    pendingIntentToRun);
        }
    }

    public static void setupOnBootReceiver(@NonNull Context context, boolean enable) {
        // The receiver is enabled only when both the manager's on-boot setting and enable are
        // true; if either is false it is disabled.
        if (DataUpdateManagerImpl.getInstance(context).isOnBootEnabled()
                && enable) {
            LOGD(TAG, "isOnBootEnabled: TRUE; TURN ON ScheduleBootReceiver");
            LOGD(TAG, "isOnBootEnabled: TRUE; TURN ON ConnectionChangeReceiver");
            setupReceiver(context, ScheduleBootReceiver.class, true);
        } else {
            LOGD(TAG, "isOnBootEnabled: FALSE; TURN OFF ScheduleBootReceiver");
            LOGD(TAG, "isOnBootEnabled: FALSE; TURN OFF ConnectionChangeReceiver");
            setupReceiver(context, ScheduleBootReceiver.class, false);
        }
    }

    public static void setupReceiver(@NonNull Context context, Class receiverClass,
            boolean enabled) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, receiverClass);
        // DONT_KILL_APP keeps the app process running while the component state changes; the
        // setting persists across reboots.
        if (enabled) {
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static void turnOffAutomaticDataUpdate(@NonNull Context context) {
        LOGD(TAG, "turning OFF automatic data update");
        // Both PendingIntents are fetched with FLAG_UPDATE_CURRENT, which creates them if absent,
        // and are then canceled, so this works whether or not any alarm was set.
        cancelAlarm(context, createDataUpdateIntent(context));
        cancelAlarm(context, createOnFreshInstallDataUpdateIntent(context));
        // disable on boot receiver
        setupOnBootReceiver(context, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or empty action skips the update but still goes on to re-arm the alarm
        // below.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            LOGD(TAG, "Can't execute data update. Intent and Action can't be null");
        } else {
            if (intent.getAction().equalsIgnoreCase(ACTION_RUN_DATA_UPDATE)) {
                DataUpdate.startScheduledDataUpdate(context);
            }
        }
        // Re-arms the one-shot repeating alarm after every broadcast, including the first-run
        // alarm and rejected intents; setUpScheduledUpdate skips this when updates are disabled.
        setUpScheduledUpdate(context);
    }
}
