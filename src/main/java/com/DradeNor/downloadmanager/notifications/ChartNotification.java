/*
 * Builds the notification for chart download tasks; tapping it opens MapsListActivity. The builder
 * is bound to the channel keyed by NotificationService's simple name, the same channel the other
 * items use. The caller either supplies the action or, when isShowTaskType is false, the number of
 * active tasks decides it. Each action then sets ongoing, auto-cancel, alert-once, title and text,
 * and for a single running task the text names the shop item found in the database under that
 * task's key.
 */
package com.DradeNor.downloadmanager.notifications;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.core.app.NotificationCompat;

import com.DradeNor.R;
import com.DradeNor.activity.chart.ui.MapsListActivity;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.ShopItem;
import com.DradeNor.downloadmanager.state.TaskState;

import static utils.LogUtils.LOGD;

public class ChartNotification extends AbstractNotification {
    public static final String TAG = ChartNotification.class.getSimpleName();

    @Override
    public Class getComponentClass() {
        return MapsListActivity.class;
    }

    @Override
    public Notification createNotification(@NonNull final Context context,
                                           boolean isShowTaskType,
                                           int action,
                                           @NonNull LongSparseArray<TaskState> activeTasks) {
        LOGD(TAG, "CHART Notification createNotification: " + isShowTaskType + "; activeTasks = " + activeTasks.size());

        // The channel helper runs on every build, and the builder is bound to the id it returns,
        // which is empty below Android O.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createNotificationChannel(context, R.string.notification_channel_data_downloading, NotificationService.class));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(createPendingIntent(context));
        // Unless the caller forces a type, the count decides: 0 tasks becomes DOWNLOADED, 1
        // becomes IN_PROGRESS_ONE, and 2 or more become IN_PROGRESS_MANY. Error actions can
        // therefore appear only when passed in with isShowTaskType true.
        if (!isShowTaskType) {
            action = getNotificationAction(activeTasks.size());
        }
        // An action that matches no case leaves the builder with only the icon and the tap intent
        // set.
        switch (action) {
            case NOTIFICATION_ACTION_DOWNLOADED:
                LOGD(TAG, "NOTIFICATION_ACTION_DOWNLOADED");
                // Finished and error states can be swiped away and clear when tapped, while
                // in-progress states are ongoing so the user cannot dismiss them.
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                // When the same notification id is re-posted as progress changes, the alert sounds
                // only the first time.
                builder.setOnlyAlertOnce(true);
                builder.setContentTitle(context.getString(R.string.notification_charts_downloaded_title));
                builder.setContentText(context.getString(R.string.notification_charts_downloaded_text));
                break;
            case NOTIFICATION_ACTION_IN_PROGRESS_ONE:
                LOGD(TAG, "NOTIFICATION_ACTION_IN_PROGRESS_ONE");
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.setOnlyAlertOnce(true);
                builder.setContentTitle(context.getString(R.string.notification_charts_downloading_title));
                // The first key, which is the smallest because LongSparseArray keeps its keys
                // sorted, is used as the shop item id and narrowed to int for the lookup.
                long key = activeTasks.keyAt(0);
                if (key != -1) {
                    ShopItem item = Db.getShopItemsSQL().getShopItem((int) key);
                    // If no shop item matches the key, no content text is set and only the title
                    // shows.
                    if (item != null) {
                        builder.setContentText(context.getString(R.string.notification_charts_downloading_one_item_text, item.getName()));
                    }
                }
                break;
            case NOTIFICATION_ACTION_IN_PROGRESS_MANY:
                LOGD(TAG, "NOTIFICATION_ACTION_IN_PROGRESS_MANY");
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.setOnlyAlertOnce(true);
                builder.setContentTitle(context.getString(R.string.notification_charts_downloading_title));
                // The count is the number of entries in activeTasks; for example, 3 charts give
                // the many-items text formatted with 3.
                builder.setContentText(context.getString(R.string.notification_charts_downloading_many_items_text, activeTasks.size()));
                break;
            case NOTIFICATION_ACTION_ERROR:
                LOGD(TAG, "NOTIFICATION_ACTION_ERROR");
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                builder.setContentTitle(context.getString(R.string.notification_charts_error_during_downloading_title));
                builder.setContentText(context.getString(R.string.notification_charts_error_during_downloading_text));
                break;
            // Unlike the plain error case, this one uses the lost-connection title and text.
            case NOTIFICATION_ACTION_ERROR_DURING_DOWNLOADING:
                LOGD(TAG, "NOTIFICATION_ACTION_ERROR_DURING_DOWNLOADING");
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                builder.setContentTitle(context.getString(R.string.notification_charts_lost_connection_title));
                builder.setContentText(context.getString(R.string.notification_charts_lost_connection_text));
                break;
        }
        return builder.build();
    }
}
