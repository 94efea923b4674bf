/*
 * Client side of a task system that drives a background service by intents and relays its results
 * to listeners. Start, stop, pause and query calls check that init() has run, then build an intent
 * for getServiceClass() carrying the action, the task id and one shared TaskResultReceiver, and
 * start the service. The service reports back through that receiver. Each result other than a
 * rejection goes to a dedicated HandlerThread that saves the state through the StateManager, then
 * is copied to a handler on the init() thread that notifies StateListenerManager subscribers.
 * Subclasses supply the context, the service class and the three collaborators created in init().
 */
package com.DradeNor.downloadmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;

import com.DradeNor.downloadmanager.client.DownloadListener;
import com.DradeNor.downloadmanager.client.StateListenerManager;
import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.StateManager;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.DradeNor.downloadmanager.tasks.TaskExecutor;
import com.DradeNor.downloadmanager.tasks.TaskFactory;
import com.DradeNor.downloadmanager.tasks.TaskTypes;

public abstract class AbstractDownloadManager implements DownloadManager, StateListenerManager.OnSubscriptionsChangedListener {

    /**
     * Set at the start of init() and read by checkInit(); start, stop, pause, query and most
     * subscription calls throw IllegalStateException while it is false.
     */
    public boolean mIsInitialized;
    public StateManager mStateManager;
    public TaskFactory<TaskExecutor> mTaskFactory;
    public StateListenerManager mStateListenerManager;
    public TaskResultReceiver mResultReceiver;
    public HandlerThread mSaveStateThread;
    public Handler mSaveStateHandler;
    public Handler mUIHandler;

    /**
     * Must run before the other calls. It creates the collaborators from the abstract factory
     * methods, rejecting null with UnsupportedOperationException, then wires the result pipeline.
     * The receiver and UI handlers are built without an explicit Looper, so the calling thread
     * must have one.
     */
    public void init() {
        mIsInitialized = true;
        mStateListenerManager = createTaskResultManager();
        if (mStateListenerManager == null) {
            throw new UnsupportedOperationException("createTaskResultManager() can't returns null.");
        }
        // Registers this manager to hear about subscription-count changes through
        // onSubscriptionsChangedListener.
        mStateListenerManager.setOnSubscriptionsChangedListener(this);

        mTaskFactory = createTaskFactory();
        if (mTaskFactory == null) {
            throw new UnsupportedOperationException("createTaskFactory() can't returns null.");
        }

        mStateManager = createStateManager();
        if (mStateManager == null) {
            throw new UnsupportedOperationException("createStateManager() can't returns null.");
        }

        // Results from the service are delivered on the thread that ran init(), because this
        // Handler takes that thread's Looper.
        mResultReceiver = new TaskResultReceiver(new Handler());
        // State saving runs on its own thread so StateManager writes stay off the init() thread.
        mSaveStateThread = new HandlerThread("SaveStateThread");
        mSaveStateThread.start();
        mSaveStateHandler = new Handler(mSaveStateThread.getLooper(), new SaveStateCallback());
        // Listeners are notified on the init() thread, and only after the save on the background
        // thread has finished for that result.
        mUIHandler = new Handler(new UpdateSubscribersCallback());
    }

    @Override
    public long startTask(int taskType, @NonNull Request request, long taskId, String userEmail) {
        checkInit();
        actionStartTask(taskType, taskId, request, userEmail);
        return taskId;
    }

    @Override
    public long startChildTask(int taskType, @NonNull Request request, long taskId, long childTaskId, String userEmail) {
        checkInit();
        actionStartChildTask(taskType, taskId, childTaskId, request, userEmail);
        return taskId;
    }

    public abstract Context getContext();

    @Override
    public void stopTask(long taskId, String userEmail) {
        checkInit();
        actionStopTask(taskId, userEmail);
    }

    @Override
    public void stopChildTask(int taskId, int childTaskId, String userEmail) {
        checkInit();
        actionStopTask(taskId, childTaskId, userEmail);
    }


    @Override
    public void subscribePersistentClientOnEvents(DownloadListener downloadListener) {
        checkInit();
        mStateListenerManager.subscribeOnAllTaskUpdates(downloadListener);
    }

    @Override
    public void unSubscribePersistentClientFromEvents(DownloadListener downloadListener) {
        checkInit();
        mStateListenerManager.unSubscribeFromAllTaskUpdates(downloadListener);
    }

    @Override
    public void subscribeOnEvents(long taskId, DownloadListener downloadListener) {
        checkInit();
        mStateListenerManager.subscribeOnTaskUpdates(taskId, downloadListener);
    }

    @Override
    public void subscribeOnTaskTypeEvents(int taskType, DownloadListener downloadListener) {
        mStateListenerManager.subscribeOnTaskTypeUpdates(taskType, downloadListener);
    }

    @Override
    public void unSubscribeOnTaskTypeEvents(int taskType, DownloadListener downloadListener) {
        mStateListenerManager.unSubscribeFromTaskTypeUpdates(taskType, downloadListener);
    }

    @Override
    public void unSubscribeFromEvents(long taskId) {
        checkInit();
        mStateListenerManager.unSubscribeFromTaskUpdates(taskId);
    }

    @Override
    public void isTaskRunning(long taskId, int taskType, String userEmail) {
        checkInit();
        actionIsTaskRunning(taskId, taskType, userEmail);
    }

    public abstract StateListenerManager createTaskResultManager();

    public abstract Class<?> getServiceClass();

    /**
     * The service side must read these extras under the identical literal key strings.
     */
    public Intent createBaseIntent(long taskId, String action) {
        Intent intent = new Intent(getContext(), getServiceClass());
        intent.setAction(action);
        // ResultReceiver is Parcelable, so the service can send results back to this process
        // through it.
        intent.putExtra("DownloadManagerConstants.EXTRA_RESULT_RECEIVER", mResultReceiver);
        intent.putExtra("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID", taskId);
        return intent;
    }

    @Override
    public void pauseTask(long taskId) {
        checkInit();
        actionPauseDownload(taskId);
    }

    public void actionPauseDownload(long taskId) {
        // Pause sends only the base intent; no task type or user email is attached.
        Intent intent = createBaseIntent(taskId, "DownloadManagerConstants.EXTRA_STRING_ACTION_PAUSE");
        startForegroundService(intent);
    }

    /**
     * Adds the task type, the Request as a parcelable and the user email on top of the base
     * intent.
     */
    public void actionStartTask(int taskType, long taskId, Request request, String userEmail) {
        Intent intent = createBaseIntent(taskId, "DownloadManagerConstants.EXTRA_STRING_ACTION_DOWNLOAD");
        intent.putExtra("DownloadManagerConstants.EXTRA_INT_TASK_TYPE", taskType);
        intent.putExtra("DownloadManagerConstants.EXTRA_PARCELABLE_REQUEST", request);
        intent.putExtra("ChartsTaskConstants.EXTRA_STRING_USER_EMAIL", userEmail);
        startForegroundService(intent);
    }

    public void actionStartChildTask(int taskType, long taskId, long childTaskId, Request request, String userEmail) {
        // Uses the child overload of createBaseIntent so the service receives both the parent and
        // the child id.
        Intent intent = createBaseIntent(taskId, childTaskId, "DownloadManagerConstants.EXTRA_STRING_ACTION_DOWNLOAD_CHILD_TASK");
        intent.putExtra("DownloadManagerConstants.EXTRA_INT_TASK_TYPE", taskType);
        intent.putExtra("DownloadManagerConstants.EXTRA_PARCELABLE_REQUEST", request);
        intent.putExtra("ChartsTaskConstants.EXTRA_STRING_USER_EMAIL", userEmail);
        startForegroundService(intent);
    }

    public void actionStopTask(long taskId, String userEmail) {
        Intent intent = createBaseIntent(taskId, "DownloadManagerConstants.EXTRA_STRING_ACTION_STOP");
        intent.putExtra("ChartsTaskConstants.EXTRA_STRING_USER_EMAIL", userEmail);
        startForegroundService(intent);
    }

    public void actionIsTaskRunning(long taskId, int taskType, String userEmail) {
        // Unlike the other actions, this one uses startService on every API level, not the
        // foreground variant.
        Intent intent = createBaseIntent(taskId, "DownloadManagerConstants.EXTRA_STRING_ACTION_CHECK_IS_RUNNING_STATE");
        intent.putExtra("DownloadManagerConstants.EXTRA_INT_TASK_TYPE", taskType);
        intent.putExtra("ChartsTaskConstants.EXTRA_STRING_USER_EMAIL", userEmail);
        getContext().startService(intent);
    }

    public void actionStopTask(long taskId, long childTaskId, String userEmail) {
        Intent intent = createBaseIntent(taskId, childTaskId, "DownloadManagerConstants.EXTRA_STRING_ACTION_STOP_CHILD_TASK");
        intent.putExtra("ChartsTaskConstants.EXTRA_STRING_USER_EMAIL", userEmail);
        startForegroundService(intent);
    }

    public Intent createBaseIntent(long taskId, long childTaskId, String action) {
        Intent intent = new Intent(getContext(), getServiceClass());
        intent.setAction(action);
        intent.putExtra("DownloadManagerConstants.EXTRA_RESULT_RECEIVER", mResultReceiver);
        intent.putExtra("StateCommonConstants.KEY_EXTRA_LONG_TASK_ID", taskId);
        intent.putExtra("StateCommonConstants.KEY_EXTRA_LONG_CHILD_TASK_ID", childTaskId);
        return intent;
    }

    /**
     * On API 26 and above startForegroundService is used, which requires the started service to
     * call startForeground promptly; older versions use plain startService.
     */
    public void startForegroundService(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(intent);
        } else {
            getContext().startService(intent);
        }
    }

    public abstract TaskFactory<TaskExecutor> createTaskFactory();

    public abstract StateManager createStateManager();

    @Override
    public TaskFactory<TaskExecutor> getTaskFactory() {
        return mTaskFactory;
    }


    /**
     * Guards every entry point except the task-type subscription calls and getTaskFactory.
     */
    private void checkInit() {
        if (!mIsInitialized) {
            throw new IllegalStateException("You should call init() first");
        }
    }

    @Override
    public void onSubscriptionsChangedListener(int eventId, int subscribersCount) {

    }

    /**
     * Created once in init() and sent with every intent, so results from all tasks funnel through
     * this one receiver.
     */
    @SuppressLint("ParcelCreator")
    public class TaskResultReceiver extends ResultReceiver {

        public TaskResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // The state snapshot sent by the service; resultCode carries the state constant
            // separately.
            StateHolder stateHolder = (StateHolder) resultData.getParcelable("StateCommonConstants.KEY_PARCELABLE_STATE_HOLDER");
            // result code 8 is not forwarded to the subscribers
            if (resultCode == TaskStateConstants.STATE_REJECTED) {
                return;
            }

            // arg1 keeps the result code and obj the state, so the save handler and then the UI
            // handler both see them.
            Message msg = Message.obtain();
            msg.arg1 = resultCode;
            msg.what = SaveStateCallback.ACTION_SAVE_STATE;
            msg.obj = stateHolder;
            mSaveStateHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on mSaveStateThread; the private constructor means only the enclosing manager creates
     * it.
     */
    public class SaveStateCallback implements Handler.Callback {
        public static final int ACTION_SAVE_STATE = 100;

        private SaveStateCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            StateHolder state = (StateHolder) msg.obj;
            switch (msg.what) {
                case ACTION_SAVE_STATE: {
                    // Airport document task states are not persisted, but their subscribers are
                    // still notified below.
                    if (state.getTaskType() != TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS) {
                        mStateManager.updateState(state);
                    }
                    // A copy is posted because the Looper recycles msg once this callback returns;
                    // obtain(msg) keeps arg1 and obj.
                    Message uiMsg = Message.obtain(msg);
                    uiMsg.what = UpdateSubscribersCallback.ACTION_UPDATE_SUBSCRIBERS;
                    mUIHandler.sendMessage(uiMsg);
                    return true;
                }

            }


            // Unrecognized what codes fall through to the Handler's own handleMessage.
            return false;
        }

    }

    /**
     * Runs on the init() thread. Saves happen one at a time on the save thread, and each posts
     * here only after it completes, so listeners always see a state after it was saved.
     */
    public class UpdateSubscribersCallback implements Handler.Callback {
        public static final int ACTION_UPDATE_SUBSCRIBERS = 200;

        private UpdateSubscribersCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_UPDATE_SUBSCRIBERS: {
                    StateHolder state = (StateHolder) msg.obj;
                    // arg1 still holds the original result code from the service.
                    mStateListenerManager.updateListeners(msg.arg1, state);
                    return true;
                }

            }


            return false;
        }

    }
}
