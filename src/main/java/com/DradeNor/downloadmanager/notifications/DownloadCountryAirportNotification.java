/*
 * Builds the notification for airport document downloads; tapping it opens MainActivity with a
 * dedicated intent action. Each entry of the active tasks array holds a TaskState that may itself
 * count several running child tasks. While the download is in progress, the text therefore follows
 * the sum of those child counts rather than the number of entries. The two private helpers walk
 * the array to add up child counts and to find the first entry that still has a running child.
 */
package com.DradeNor.downloadmanager.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.core.app.NotificationCompat;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.downloadmanager.state.TaskState;

import static utils.LogUtils.LOGD;

public class DownloadCountryAirportNotification extends AbstractNotification {
    public static final String TAG = DownloadCountryAirportNotification.class.getSimpleName();

    /**
     * Action put on the tap intent so MainActivity can recognise a tap from this notification; it
     * also makes this intent differ from a plain intent for the same activity.
     */
    public static final String PENDING_INTENT_ACTION_AIRPORTS = "PENDING_INTENT_ACTION_AIRPORTS";

    /**
     * Adds getActiveTasks over every non-null state: states reporting 2, 0 and 1 give 3, and an
     * empty array gives 0.
     */
    private int getActiveChildTasks(@NonNull LongSparseArray<TaskState> tasks) {
        int activeTasks = 0;
        for (int i = 0; i < tasks.size(); i++) {
            TaskState state = tasks.valueAt(i);
            if (state != null) {
                activeTasks += state.getActiveTasks();
            }
        }
        return activeTasks;
    }

    /**
     * Returns the first non-null state, in ascending key order, that has at least one running
     * child, or null if none does. It is called only when the total is 1, so the state found owns
     * that one child.
     */
    private TaskState getActiveChildState(@NonNull LongSparseArray<TaskState> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            TaskState state = tasks.valueAt(i);
            if (state != null && state.getActiveTasks() > 0) {
                return state;
            }
        }
        return null;
    }

    @Override
    public Class getComponentClass() {
        return MainActivity.class;
    }

    /**
     * Replaces the base version only to add the intent action; the flags and the request code are
     * the same.
     */
    @Override
    public PendingIntent createPendingIntent(@NonNull Context context) {
        Class destClass = getComponentClass();
        Intent intent = new Intent(context, destClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(PENDING_INTENT_ACTION_AIRPORTS);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public Notification createNotification(@NonNull final Context context,
                                           boolean isShowTaskType,
                                           int action,
                                           @NonNull LongSparseArray<TaskState> activeTasks) {
        LOGD(TAG, "AIRPORTS Notification createNotification: " + isShowTaskType + "; activeTasks = " + activeTasks.size());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createNotificationChannel(context, R.string.notification_channel_data_downloading, NotificationService.class));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(createPendingIntent(context));
        // The action comes from the number of entries here, while the in-progress text below uses
        // the sum of child tasks.
        if (!isShowTaskType) {
            action = getNotificationAction(activeTasks.size());
        }
        // A code that matches no case, such as ERROR_DURING_UPLOADING, gets no title or text.
        switch (action) {
            case NOTIFICATION_ACTION_DOWNLOADED:
                LOGD(TAG, "NOTIFICATION_ACTION_DOWNLOADED");
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                builder.setContentTitle(context.getString(R.string.notification_airports_downloaded_title));
                builder.setContentText(context.getString(R.string.notification_airports_downloaded_message));
                break;
            case NOTIFICATION_ACTION_IN_PROGRESS_ONE:
            case NOTIFICATION_ACTION_IN_PROGRESS_MANY:
                LOGD(TAG, "NOTIFICATION_ACTION_IN_PROGRESS_ONE");
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.setContentTitle(context.getString(R.string.notification_airports_downloading_title));
                // 0 children gives the generic text. 1 child gives the message of its entry,
                // falling back to the plural when that message is empty. More than 1 gives the
                // plural with the count.
                int activeChildTask = getActiveChildTasks(activeTasks);
                if (activeChildTask == 0) {
                    builder.setContentText(context.getString(R.string.notification_airports_downloading_message));

                } else if (activeChildTask == 1) {
                    TaskState activeState = getActiveChildState(activeTasks);
                    if (activeState != null && !TextUtils.isEmpty(activeState.getMessage())) {
                        builder.setContentText(context.getString(R.string.notification_airports_downloading_one_item_text, activeState.getMessage()));
                    } else {
                        // With one child but no usable message, the plural is formatted with the
                        // count 1.
                        builder.setContentText(context.getResources().getQuantityString(R.plurals.plural_airports, activeChildTask, activeChildTask));
                    }
                } else {
                    // For example, 4 running children select the plural form for 4 and insert 4
                    // into it.
                    builder.setContentText(context.getResources().getQuantityString(R.plurals.plural_airports, activeChildTask, activeChildTask));
                }
                break;
            case NOTIFICATION_ACTION_ERROR:
            case NOTIFICATION_ACTION_ERROR_DURING_DOWNLOADING:
                LOGD(TAG, "NOTIFICATION_ACTION_ERROR");
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                builder.setContentTitle(context.getString(R.string.notification_airports_error_during_downloading_title));
                builder.setContentText(context.getString(R.string.notification_airports_error_during_downloading_text));
                break;
        }
        return builder.build();
    }
}
