/*
 * Generic factory contract that builds an E for a task type from a context, result receiver,
 * request and user email.
 */
package com.DradeNor.downloadmanager.tasks;

import android.content.Context;
import android.os.ResultReceiver;

import com.DradeNor.downloadmanager.request.Request;

public interface TaskFactory<E> {
    E createTask(int taskType, Context context, ResultReceiver resultReceiver, Request request, String userEmail);
}
