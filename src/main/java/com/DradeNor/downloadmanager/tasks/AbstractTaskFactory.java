/*
 * Template for task factories. createTask checks that context is non-null, then asks the
 * subclass's createTaskByType for an executor and rejects a null result with
 * IllegalStateException. The context is only checked and is not passed on.
 */
package com.DradeNor.downloadmanager.tasks;

import android.content.Context;
import android.os.ResultReceiver;

import com.DradeNor.downloadmanager.request.Request;

public abstract class AbstractTaskFactory implements TaskFactory<TaskExecutor> {

    public TaskExecutor createTask(int taskType, Context context, ResultReceiver resultReceiver, Request request, String userEmail) {

        if (context == null) throw new IllegalArgumentException("context == null");

        TaskExecutor task = createTaskByType(taskType, resultReceiver, request, userEmail);
        if (task == null) throw new IllegalStateException("createTaskByType() method cannot returns null");
        return task;
    }

    public abstract TaskExecutor createTaskByType(int taskType, ResultReceiver resultReceiver, Request request, String userEmail);
}
