/*
 * Builds the system notification for document uploads on a dedicated channel, opening the app
 * through the base class's pending intent. The notification's ongoing flag, title and text are
 * chosen from an action code. That code comes from the number of active tasks or, on error, from
 * the supplied error type.
 */
package com.DradeNor.activity.briefing.upload

import android.app.Notification
import android.content.Context

import androidx.collection.LongSparseArray
import androidx.core.app.NotificationCompat

import com.DradeNor.R
import com.DradeNor.activity.main.MainActivity
import com.DradeNor.downloadmanager.notifications.AbstractNotification
import com.DradeNor.downloadmanager.notifications.NotificationService
import com.DradeNor.downloadmanager.state.TaskState

import utils.LogUtils

class UploadNotification : AbstractNotification() {

    override fun createNotification(
        context: Context,
        isError: Boolean,
        errorType: Int,
        activeTasks: LongSparseArray<TaskState>
    ): Notification {
        LogUtils.LOGD(
            TAG,
            "Upload Notification createNotification: $isError; activeTasks = ${activeTasks.size()}"
        )

        val builder =
            NotificationCompat.Builder(
                context,
                createNotificationChannel(
                    context,
                    R.string.notification_channel_data_uploading,
                    NotificationService::class.java
                )
            )

        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setContentIntent(createPendingIntent(context))

        // On error, the task count is ignored and errorType selects the branch directly.
        val notificationAction =
            if (!isError) getNotificationAction(activeTasks.size()) else errorType

        // A code matching none of the branches leaves the notification with only its icon and
        // content intent.
        when (notificationAction) {
            201 -> {
                LogUtils.LOGD(TAG, "NOTIFICATION_ACTION_IN_PROGRESS_ONE")
                // The notification is ongoing and not auto-cancelled, so a running upload cannot
                // be swiped away.
                builder.setOngoing(true)
                builder.setAutoCancel(false)
                builder.setContentTitle(context.getString(R.string.notification_upload_doc_progress_title))

                // Takes the task at position 0, the only active one.
                val task = activeTasks.valueAt(0)
                // The safe call leaves the text unset when the stored state is null.
                builder.setContentText(task?.getInfo())
            }
            202 -> {
                LogUtils.LOGD(TAG, "NOTIFICATION_ACTION_IN_PROGRESS_MANY")
                builder.setOngoing(true)
                builder.setAutoCancel(false)
                builder.setContentTitle(context.getString(R.string.notification_upload_doc_progress_multiple_title))
                // Shows the number of tracked tasks, for example "3 documents".
                builder.setContentText("${activeTasks.size()} documents")
            }
            200 -> {
                LogUtils.LOGD(TAG, "NOTIFICATION_ACTION_DOWNLOADED")
                // Finished notifications can be dismissed and clear themselves when tapped.
                builder.setOngoing(false)
                builder.setAutoCancel(true)
                builder.setContentTitle(context.getString(R.string.notification_upload_doc_uploaded_title))
                builder.setContentText(context.getString(R.string.notification_upload_doc_uploaded_text))
            }
            // Both error codes share the same title and text.
            203, 205 -> {
                LogUtils.LOGD(TAG, "NOTIFICATION_ACTION_ERROR")
                builder.setOngoing(false)
                builder.setAutoCancel(true)
                builder.setContentTitle(context.getString(R.string.notification_upload_doc_error_title))
                builder.setContentText(context.getString(R.string.notification_upload_doc_error_text))
            }
        }

        return builder.build()
    }

    override fun getComponentClass(): Class<*> {
        return MainActivity::class.java
    }

    companion object {
        private val TAG = UploadNotification::class.java.simpleName
    }
}
