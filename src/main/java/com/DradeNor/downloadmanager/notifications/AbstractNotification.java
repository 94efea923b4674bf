/*
 * Shared base for the per-task-type notification items. It keeps the active and foreground flags
 * that the holder reads and sets, and maps a count of running tasks to a notification action. It
 * also builds the tap intent that opens whichever activity a subclass returns from
 * getComponentClass. Subclasses call the static channel helper each time they build a
 * notification, so the channel exists before the builder uses its id.
 */
package com.DradeNor.downloadmanager.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public abstract class AbstractNotification implements NotificationItem {

    /**
     * Read through isActive and set through setIsActive, which returns this so calls can be
     * chained.
     */
    public boolean mIsActive;
    /**
     * Set by the holder when this item is made the service's foreground notification; the holder
     * checks it to know which item must be demoted or refreshed.
     */
    public boolean mIsForeground;

    /**
     * Activity started when the notification is tapped; createPendingIntent reads it, so each
     * subclass only has to name its target.
     */
    public abstract Class getComponentClass();

    /**
     * On Android O and later, registers a minimum-importance channel whose id is the simple name
     * of the given class, so every caller passing the same class shares one channel. Below O
     * channels do not exist, and an empty id is returned.
     */
    public static String createNotificationChannel(@NonNull final Context context,
                                                   @StringRes final int channelName,
                                                   Class notificationService) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = notificationService.getSimpleName();
            String name = context.getString(channelName);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // If the system service is unavailable, the id is still returned even though no
            // channel was registered.
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
            return NOTIFICATION_CHANNEL_ID;
        } else {
            return "";
        }
    }

    /**
     * Action from a task count: 0 gives DOWNLOADED (200), 1 gives IN_PROGRESS_ONE (201), and
     * anything else, including a negative count, gives IN_PROGRESS_MANY (202). For example, 3
     * tasks give 202.
     */
    public int getNotificationAction(int activeTasks) {
        int notificationAction;
        if (activeTasks == 0) {
            notificationAction = NotificationItem.NOTIFICATION_ACTION_DOWNLOADED;
        } else if(activeTasks ==1){
            notificationAction = NotificationItem.NOTIFICATION_ACTION_IN_PROGRESS_ONE;
        }else{
            notificationAction = NotificationItem.NOTIFICATION_ACTION_IN_PROGRESS_MANY;
        }
        return notificationAction;
    }

    @Override
    public PendingIntent createPendingIntent(@NonNull Context context) {
        Class destClass = getComponentClass();
        Intent intent = new Intent(context, destClass);
        // CLEAR_TOP brings an existing instance of the target activity forward and closes the
        // activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent that matches an existing
        // one is updated in place rather than duplicated.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public boolean isForeground() {
        return mIsForeground;
    }

    @Override
    public NotificationItem setIsActive(boolean isActive) {
        mIsActive = isActive;
        return this;
    }

    @Override
    public NotificationItem setIsForeground(boolean isForeground) {
        mIsForeground = isForeground;
        return this;
    }
}
