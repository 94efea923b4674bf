/*
 * Keeps one notification item per task type and decides which of them the service runs as its
 * foreground notification. Callers report events through add, finish, remove, removeWithError and
 * removeWithErrorDuringDownloading. Each call asks the service how many tasks of that type are
 * still running, updates the map and re-evaluates foreground through updateForeground. When the
 * item holding foreground is dismissed, foreground is stopped and another active item is promoted.
 * A type that finishes or fails while active gets one last ordinary notification, built from the
 * service's task states with the application context.
 */
package com.DradeNor.downloadmanager.notifications;

import lorrevio.App;

import android.app.Notification;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.tasks.TaskTypes;

import java.util.concurrent.ConcurrentHashMap;

import static utils.LogUtils.LOGD;

public class NotificationHolder {

    public static final String TAG = NotificationHolder.class.getSimpleName();

    /**
     * Items keyed by task type. The map is concurrent, so removeAllNotifications and dismiss can
     * change it while iterating over its keys without a ConcurrentModificationException.
     */
    public final ConcurrentHashMap<Integer, NotificationItem> mNotificationTasks;
    /**
     * Receives every start-foreground, stop-foreground, show and dismiss call, and reports the
     * running tasks for each type.
     */
    public final NotificationService mNotificationService;

    public NotificationHolder(@NonNull NotificationService notificationService) {
        mNotificationService = notificationService;
        mNotificationTasks = new ConcurrentHashMap<>();
    }

    /**
     * Unknown types are ignored. A known type replaces any item already stored for it with a new
     * one whose foreground flag is false; the item is marked active and updateForeground then
     * promotes it or posts it.
     */
    public void add(final int notificationType) {
        LOGD(TAG, "add(): " + notificationType);
        NotificationItem notificationItem = createNotification(notificationType);
        if (notificationItem == null) {
            return;
        }
        mNotificationTasks.put(notificationType, notificationItem);
        setActive(notificationType, true);
        updateForeground(notificationType);
    }

    /**
     * Maps each task type to its item class and returns null for any other type, which add treats
     * as a no-op.
     */
    public NotificationItem createNotification(int notificationType) {
        LOGD(TAG, "createNotification: " + notificationType);
        NotificationItem notificationItem;
        switch (notificationType) {
            case TaskTypes.DOWNLOAD_CHART:
                notificationItem = new ChartNotification();
                break;
            case TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS:
                notificationItem = new DownloadCountryAirportNotification();
                break;
            case TaskTypes.UPDATE_DATA:
                notificationItem = new DataNotification();
                break;
            default:
                LOGD(TAG, "Unknown notificationItem type");
                return null;
        }
        return notificationItem;
    }

    /**
     * A missing type is added first when it is made active; making a missing type inactive does
     * nothing. Passing false dismisses the whole item rather than only clearing its flag.
     */
    private void setActive(final int notificationType, boolean isActive) {
        LOGD(TAG, "setActive: " + notificationType + "; isActive:" + isActive);
        if (!mNotificationTasks.containsKey(notificationType)) {
            if (!isActive) {
                return;
            }
            add(notificationType);
        }
        if (isActive) {
            mNotificationTasks.get(notificationType).setIsActive(isActive);
        } else {
            dismiss(notificationType);
        }
    }

    /**
     * Checks every stored item. A null value is skipped because the entry may be removed between
     * reading the key and reading the value.
     */
    private boolean isAnyNotificationIsInForeground() {
        for (int notificationType : mNotificationTasks.keySet()) {
            NotificationItem notification = mNotificationTasks.get(notificationType);
            if (notification != null) {
                if (notification.isForeground()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isNotificationIsActive(final int notificationType) {
        // A type that is not in the map counts as inactive.
        return mNotificationTasks.containsKey(notificationType) && mNotificationTasks.get(notificationType).isActive();
    }

    /**
     * Does nothing for a type that is not in the map. Foreground is stopped and then restarted
     * with the new notification, so the service switches to this type's id and content.
     */
    private void setForeground(final int notificationType, @NonNull Notification notification) {
        if (mNotificationTasks.containsKey(notificationType)) {
            LOGD(TAG, "setForeground: " + notificationType);
            mNotificationTasks.get(notificationType).setIsForeground(true);
            mNotificationService.onStopForeground();
            mNotificationService.onStartForeground(notificationType, notification);
        }
    }

    /**
     * With no items, foreground is stopped; with this type inactive, only when no other item holds
     * it. If no item is foreground, this one is promoted. If this one is already foreground, it is
     * refreshed. Otherwise it is posted as an ordinary notification, with its action derived from
     * the task count.
     */
    private void updateForeground(int notificationType) {
        LOGD(TAG, "updateForeground(): " + notificationType + "; mNotificationTasks: " + mNotificationTasks.size());
        if (mNotificationTasks.size() > 0) {
            if (isNotificationIsActive(notificationType)) {
                NotificationItem notification = mNotificationTasks.get(notificationType);
                if (isAnyNotificationIsInForeground()) {
                    if (notification != null && notification.isForeground()) {
                        // This type already holds foreground, so restarting it refreshes the
                        // content under the same id.
                        setForeground(notificationType, getNotification(notificationType, false, -1));
                    } else {
                        // Another type holds foreground, so this one is shown as an ordinary
                        // notification.
                        mNotificationService.onShowNotification(notificationType, getNotification(notificationType, false, -1));
                    }
                } else {
                    setForeground(notificationType, getNotification(notificationType, false, -1));
                }
            } else if (!isAnyNotificationIsInForeground()) {
                mNotificationService.onStopForeground();
            }
        } else {
            mNotificationService.onStopForeground();
        }
    }

    /**
     * Counts the stored items, whether or not each one is active or still has running tasks.
     */
    public int getActiveNotifications() {
        return mNotificationTasks.size();
    }

    /**
     * Calls remove for each type; types that still have running tasks stay in the map.
     */
    public void removeAllNotifications() {
        for (int notificationType : mNotificationTasks.keySet()) {
            remove(notificationType);
        }
    }

    /**
     * A type is dropped only when it has no running tasks; otherwise the call just refreshes its
     * notification or foreground state.
     */
    public void remove(final int notificationType) {
        LOGD(TAG, "remove(): " + notificationType);
        int activeTasks = mNotificationService.getActiveTasks(notificationType).size();
        if (activeTasks == 0) {
            setActive(notificationType, false);
            dismiss(notificationType);
        }
        updateForeground(notificationType);
    }

    public void finish(final int taskTypes) {
        LOGD(TAG, "finish(): " + taskTypes);
        // -1 marks an unknown type and is ignored.
        if (taskTypes == -1) {
            LOGD(TAG, "Unknown taskType");
            return;
        }
        // Tasks of this type are still running, so the notification is only refreshed.
        if (!canRemoveNotification(taskTypes)) {
            updateForeground(taskTypes);
            return;
        }
        // Read before remove, because remove takes the item out of the map.
        boolean isActive = isNotificationIsActive(taskTypes);
        remove(taskTypes);
        if (isActive) {
            int actionType = -1;
            boolean isShowTaskType = false;
            // The item is gone, so getNotification builds a new one. With isShowTaskType false and
            // no running tasks, the action resolves to DOWNLOADED.
            mNotificationService.onShowNotification(taskTypes, getNotification(taskTypes, isShowTaskType, actionType));
        }
    }

    /**
     * Unlike finish, nothing is refreshed while tasks of this type are still running.
     */
    public void removeWithError(final int notificationType) {
        LOGD(TAG, "removeWithError(): " + notificationType);
        if (!canRemoveNotification(notificationType)) {
            return;
        }
        int actionType = NotificationItem.NOTIFICATION_ACTION_ERROR;
        final boolean isActive = isNotificationIsActive(notificationType);
        setActive(notificationType, false);
        dismiss(notificationType);
        updateForeground(notificationType);
        if (isActive) {
            // isShowTaskType true makes the item use the ERROR action passed in instead of
            // deriving one from the task count.
            boolean isShowTaskType = true;
            mNotificationService.onShowNotification(notificationType, getNotification(notificationType, isShowTaskType, actionType));
        }
    }

    public void removeWithErrorDuringDownloading(final int notificationType) {
        LOGD(TAG, "removeWithErrorDuringDownloading(): " + notificationType);
        if (!canRemoveNotification(notificationType)) {
            return;
        }
        // Same flow as removeWithError, but with the lost-connection action.
        int actionType = NotificationItem.NOTIFICATION_ACTION_ERROR_DURING_DOWNLOADING;
        final boolean isActive = isNotificationIsActive(notificationType);
        setActive(notificationType, false);
        dismiss(notificationType);
        updateForeground(notificationType);
        if (isActive) {
            boolean isShowTaskType = true;
            mNotificationService.onShowNotification(notificationType, getNotification(notificationType, isShowTaskType, actionType));
        }
    }

    /**
     * Removal is allowed only when the service reports zero running tasks for the type.
     */
    private boolean canRemoveNotification(int notificationType) {
        int activeTasks = mNotificationService.getActiveTasks(notificationType).size();
        boolean canRemove = activeTasks == 0;
        LOGD(TAG, "canRemoveNotification(): can remove notification: " + canRemove + " for " + notificationType + "; activeTasks: " + activeTasks);
        return canRemove;
    }

    private void dismiss(int notificationType) {
        LOGD(TAG, "dismiss(): " + notificationType);
        // Stops foreground first when this item held it, then removes the item and re-evaluates;
        // an item that held foreground hands it to the first other active item.
        final boolean wasForeground = mNotificationTasks.get(notificationType) != null && mNotificationTasks.get(notificationType).isForeground();
        if (wasForeground) {
            mNotificationService.onStopForeground();
        }
        mNotificationTasks.remove(notificationType);
        mNotificationService.onDismissNotification(notificationType);
        updateForeground(notificationType);
        if (wasForeground) {
            for (int otherType : mNotificationTasks.keySet()) {
                if (isNotificationIsActive(otherType)) {
                    updateForeground(otherType);
                    break;
                }
            }
        }
    }

    @NonNull
    private Notification getNotification(int taskType, boolean isShowTaskType, int actionType) {
        // Task states are fetched from the service on every build, so the text reflects the
        // current tasks.
        LongSparseArray<TaskState> activeTasks = mNotificationService.getActiveTasksWithStates(taskType);
        NotificationItem notificationItem = mNotificationTasks.get(taskType);
        // After dismissal the type has no stored item, so a new one is created only to render the
        // final notification; it is not put back in the map.
        if (notificationItem == null) {
            notificationItem = createNotification(taskType);
        }

        // The application context is used, so the build does not depend on any activity.
        return notificationItem.createNotification(App.getAppContext(), isShowTaskType, actionType, activeTasks);
    }
}
