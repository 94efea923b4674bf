/*
 * Contract for a task that runs, reports through a ResultReceiver, tracks child task ids, exposes
 * its latest state (which may be null) and can be stopped. The RESULT_* codes are numbered
 * separately from the TaskStateConstants state codes that AbstractTaskExecutor sends as result
 * codes.
 */
package com.DradeNor.downloadmanager.tasks;

import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.state.TaskState;

import java.util.List;

public interface TaskExecutor {

    int RESULT_CANCELED = 100;
    int RESULT_FINISHED = 200;
    int RESULT_ERROR = 300;
    int RESULT_ERROR_DURING_DOWNLOADING = 400;
    int RESULT_ERROR_CAN_NOT_RESUME_DOWNLOADING = 500;

    interface OnTaskResultEvents {
        void onFinish(long taskId, int resultCode);
    }

    int execute();

    boolean isRunningChildTask(int taskId);

    @Nullable
    TaskState getTaskState();

    List<Integer> getActiveTasks();

    int getTaskType();

    String getTaskInfo();

    void addChildTask(OnTaskResultEvents taskResult, Request request);

    boolean stopChildTask(long taskId);

    void broadcastResponse(ResultReceiver resultReceiver, int code, Bundle data);

    void stop();
    void stop(boolean forceStop);
}
