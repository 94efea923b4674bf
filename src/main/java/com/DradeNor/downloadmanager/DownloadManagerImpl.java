/*
 * Supplies the concrete pieces the shared download manager is built from: the application context,
 * NotificationDownloadService as the service class, DBTaskStateManager for task state,
 * TaskStateObserver for listener delivery and DradeNorTaskFactory for creating tasks. A single
 * instance lives in a holder class. getInstance binds the context and runs init() on first use,
 * and later calls return that same instance unchanged.
 */
package com.DradeNor.downloadmanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.DradeNor.downloadmanager.client.StateListenerManager;
import com.DradeNor.downloadmanager.client.TaskStateObserver;
import com.DradeNor.downloadmanager.state.StateManager;
import com.DradeNor.downloadmanager.tasks.DradeNorTaskFactory;
import com.DradeNor.downloadmanager.tasks.TaskExecutor;
import com.DradeNor.downloadmanager.tasks.TaskFactory;

public class DownloadManagerImpl extends AbstractDownloadManager {

    public static final String TAG = "DownloadManagerImpl";

    public Context mApplicationContext;

    /**
     * Each call goes through the one holder instance, so tasks and the service reach the same
     * manager.
     */
    public static DownloadManager getInstance(Context applicationContext) {
        return DownloadManagerHolder.INSTANCE.init(applicationContext);
    }

    @Override
    public Context getContext() {
        return mApplicationContext;
    }

    @Override
    public Class<?> getServiceClass() {
        return NotificationDownloadService.class;
    }

    @Override
    public StateManager createStateManager() {
        return new DBTaskStateManager();
    }

    @Override
    public StateListenerManager createTaskResultManager() {
        return new TaskStateObserver();
    }

    @Override
    public TaskFactory<TaskExecutor> createTaskFactory() {
        return new DradeNorTaskFactory();
    }

    @Override
    public void onSubscriptionsChangedListener(final int taskType, int tasksCount) {

    }

    @Override
    public DownloadManager init(@NonNull Context applicationContext) {
        // Binding and init() happen once. Later calls ignore the passed context.
        if (mApplicationContext == null) {
            // The application context is kept rather than the argument, so the long-lived instance
            // never holds an Activity or other short-lived context.
            mApplicationContext = applicationContext.getApplicationContext();
            init();
        }
        return this;
    }

    /**
     * The JVM creates INSTANCE when this class is first used, so construction is lazy and happens
     * exactly once.
     */
    public static class DownloadManagerHolder {
        public static final DownloadManager INSTANCE = new DownloadManagerImpl();
    }
}
