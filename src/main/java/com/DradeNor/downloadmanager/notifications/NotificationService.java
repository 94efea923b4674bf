/*
 * Callbacks the holder uses to query the running tasks of a type and to post, dismiss, start and
 * stop notifications, all keyed by task type.
 */
package com.DradeNor.downloadmanager.notifications;

import android.app.Notification;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.DradeNor.downloadmanager.state.TaskState;

import java.util.List;

public interface NotificationService {
    @NonNull
    List<Long> getActiveTasks(int filterType);

    LongSparseArray<TaskState> getActiveTasksWithStates(int filterType);

    void onDismissNotification(final int taskType);

    void onStartForeground(final int taskType, Notification notification);

    void onStopForeground();

    void onShowNotification(final int taskType, Notification notification);


}
