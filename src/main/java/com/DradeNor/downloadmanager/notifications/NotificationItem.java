/*
 * Contract between the holder and each per-type notification. An item builds an Android
 * notification for a given action and set of task states, builds its tap intent, and carries
 * active and foreground flags whose setters return the item for chaining. The action codes below
 * are either passed as the action argument or derived from task counts.
 */
package com.DradeNor.downloadmanager.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.DradeNor.downloadmanager.state.TaskState;

public interface NotificationItem {

    Notification createNotification(@NonNull final Context context,
                                    boolean isShowTaskType,
                                    int action,
                                    @NonNull LongSparseArray<TaskState> activeTasks);

    PendingIntent createPendingIntent(@NonNull Context context);

    boolean isActive();

    boolean isForeground();

    NotificationItem setIsActive(boolean active);

    NotificationItem setIsForeground(boolean foreground);

    /**
     * Each item compares these codes by value in a switch; AbstractNotification derives 200 to 202
     * from task counts.
     */
    int NOTIFICATION_ACTION_IN_PROGRESS_ONE = 201;
    int NOTIFICATION_ACTION_IN_PROGRESS_MANY = 202;
    int NOTIFICATION_ACTION_DOWNLOADED = 200;
    int NOTIFICATION_ACTION_ERROR = 203;
    int NOTIFICATION_ACTION_ERROR_DURING_DOWNLOADING = 204;
    int NOTIFICATION_ACTION_ERROR_DURING_UPLOADING = 205;
}
