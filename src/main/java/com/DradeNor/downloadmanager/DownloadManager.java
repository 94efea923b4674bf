/*
 * Contract for starting, stopping and observing background tasks by id, by parent and child id, or
 * by task type, and for subscribing listeners to their state updates.
 */
package com.DradeNor.downloadmanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.DradeNor.downloadmanager.client.DownloadListener;
import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.tasks.TaskExecutor;
import com.DradeNor.downloadmanager.tasks.TaskFactory;

public interface DownloadManager {

    DownloadManager init(@NonNull Context context);

    /**
     * Returns the task id that later stop and subscription calls use.
     */
    long startTask(int taskType, @NonNull Request request, long taskId, String userEmail);

    long startChildTask(int taskType, @NonNull Request request, long taskId, long childTaskId, String userEmail);

    void stopTask(long taskId, String userEmail);

    void stopChildTask(int taskId, int childTaskId, String userEmail);

    void pauseTask(long taskId);

    void subscribePersistentClientOnEvents(DownloadListener downloadListener);

    void unSubscribePersistentClientFromEvents(DownloadListener downloadListener);

    void subscribeOnEvents(long eventId, DownloadListener downloadListener);

    /**
     * Here eventId is a task type, whereas subscribeOnEvents takes a task id.
     */
    void subscribeOnTaskTypeEvents(int eventId, DownloadListener downloadListener);

    void unSubscribeOnTaskTypeEvents(int eventId, DownloadListener downloadListener);

    void unSubscribeFromEvents(long eventId);

    void isTaskRunning(long taskId, int taskType, String userEmail);

    TaskFactory<TaskExecutor> getTaskFactory();


}
