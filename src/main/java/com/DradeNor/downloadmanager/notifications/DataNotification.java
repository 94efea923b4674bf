/*
 * Builds the notification for data update tasks; tapping it opens DataActivity. It follows the
 * chart item's flow, taking the action from the caller or from the count of active tasks. Its
 * texts are fixed: both in-progress actions share one downloading message and both error actions
 * share one error message. It does not set onlyAlertOnce.
 */
package com.DradeNor.downloadmanager.notifications;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.core.app.NotificationCompat;

import com.DradeNor.R;
import com.DradeNor.activity.data.ui.DataActivity;
import com.DradeNor.downloadmanager.state.TaskState;

import static utils.LogUtils.LOGD;

public class DataNotification extends AbstractNotification {
    public static final String TAG = DataNotification.class.getSimpleName();

    @Override
    public Class getComponentClass() {
        return DataActivity.class;
    }

    @Override
    public Notification createNotification(@NonNull final Context context,
                                           boolean isShowTaskType,
                                           int action,
                                           @NonNull LongSparseArray<TaskState> activeTasks) {
        LOGD(TAG, "DATA Notification createNotification: " + isShowTaskType + "; activeTasks = " + activeTasks.size());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createNotificationChannel(context, R.string.notification_channel_data_downloading, NotificationService.class));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(createPendingIntent(context));
        // With isShowTaskType false, the task count picks the action; for example, 0 tasks yield
        // DOWNLOADED.
        if (!isShowTaskType) {
            action = getNotificationAction(activeTasks.size());
        }
        // Any other code, such as ERROR_DURING_UPLOADING, matches no case and leaves the
        // notification without a title or text.
        switch (action) {
            case NOTIFICATION_ACTION_DOWNLOADED:
                LOGD(TAG, "NOTIFICATION_ACTION_DOWNLOADED");
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                builder.setContentTitle(context.getString(R.string.notification_data_update_downloaded_title));
                builder.setContentText(context.getString(R.string.notification_data_update_downloaded_message));
                break;
            // One task and many tasks show the same text, so no count appears.
            case NOTIFICATION_ACTION_IN_PROGRESS_ONE:
            case NOTIFICATION_ACTION_IN_PROGRESS_MANY:
                LOGD(TAG, "NOTIFICATION_ACTION_IN_PROGRESS_ONE");
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.setContentTitle(context.getString(R.string.notification_data_update_downloading_title));
                builder.setContentText(context.getString(R.string.notification_data_update_downloading_message));
                break;
            // Both error kinds map to the same strings.
            case NOTIFICATION_ACTION_ERROR:
            case NOTIFICATION_ACTION_ERROR_DURING_DOWNLOADING:
                LOGD(TAG, "NOTIFICATION_ACTION_ERROR");
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                builder.setContentTitle(context.getString(R.string.notification_data_update_error_during_downloading_title));
                builder.setContentText(context.getString(R.string.notification_data_update_error_during_downloading_text));
                break;
        }
        return builder.build();
    }
}
