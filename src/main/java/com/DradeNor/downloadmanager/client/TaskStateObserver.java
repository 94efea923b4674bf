/*
 * Keeps three listener registries and fans each state change out to them. updateListeners delivers
 * to type subscribers, then to all-task subscribers, then to the task-id subscriber, and
 * notifyClient turns the int state into a callback. Concurrent collections allow subscribing from
 * other threads while delivery runs. Copy-on-write iteration works on a snapshot, so changes made
 * during delivery take effect on the next update. After each task-type subscribe or unsubscribe,
 * the number of subscribed types goes to an optional listener.
 */
package com.DradeNor.downloadmanager.client;

import android.util.Log;

import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.TaskStateConstants;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/***
 * This class holds map "TaskId to DownloadListener" for sending to subscribers the notification about status.
 */
public class TaskStateObserver implements StateListenerManager {

    public static final String TAG = TaskStateObserver.class.getSimpleName();

    /**
     * Holds one listener per task id. Subscribing again for the same id replaces the earlier
     * listener.
     */
    public ConcurrentHashMap<Long, DownloadListener> mTaskIdClients = new ConcurrentHashMap<>();
    /**
     * Duplicates are kept out by the contains check in subscribeOnAllTaskUpdates.
     */
    public CopyOnWriteArrayList<DownloadListener> mPersistentClients = new CopyOnWriteArrayList<>();
    /**
     * Empty sets are removed, so size() counts only types with at least one listener.
     */
    public ConcurrentHashMap<Integer, CopyOnWriteArraySet<DownloadListener>> mTaskTypeClients = new ConcurrentHashMap<>();

    @Override
    public void subscribeOnTaskUpdates(long taskId, DownloadListener client) {
        if (client == null) {
            throw new IllegalArgumentException("Client can't be null");
        }

        mTaskIdClients.put(taskId, client);
    }

    @Override
    public void unSubscribeFromTaskUpdates(long taskId) {
        mTaskIdClients.remove(taskId);
    }

    @Override
    public void updateListeners(int state, StateHolder stateHolder) {

        // A listener present in several registries is called once per registry. For example, a
        // client subscribed to type 3 and to all tasks gets onFinished twice for one finished
        // type-3 task.
        updateClientsByType(state, stateHolder);
        updatePersistentClients(state, stateHolder);
        updateClientsByTaskId(state, stateHolder);
    }

    @Override
    public int getPersistentSubscribersCount() {

        return mPersistentClients.size();
    }

    @Override
    public int getSubscribersByTaskIdCount() {

        return mTaskIdClients.size();
    }

    @Override
    public int getSubscribersByTaskTypeCount() {

        // Counts types, not listeners. Two listeners on type 1 and one on type 2 give 2.
        return mTaskTypeClients.size();
    }

    private void updateClientsByTaskId(int state, StateHolder stateHolder) {

        if (stateHolder == null) {
            return;
        }

        long taskId = stateHolder.getTaskId();

        DownloadListener client = mTaskIdClients.get(taskId);
        // When no listener is registered for this id, nothing is delivered.
        if (client == null) {

            unSubscribeFromTaskUpdates(taskId);

            return;
        }

        notifyClient(state, stateHolder, client);
    }

    private void updateClientsByType(int state, StateHolder stateHolder) {
        if (mTaskTypeClients.size() == 0) {
            return;
        }

        if (stateHolder == null) {
            return;
        }

        CopyOnWriteArraySet<DownloadListener> downloadListeners = mTaskTypeClients.get(stateHolder.getTaskType());
        if (downloadListeners == null || downloadListeners.size() == 0) {
            Log.d(TAG, "stopped: " + stateHolder);
            return;
        }

        // Runs over a snapshot, so a listener added during delivery is not called this round.
        for (DownloadListener client : downloadListeners) {
            notifyClient(state, stateHolder, client);
        }
    }

    private void updatePersistentClients(int state, StateHolder stateHolder) {
        if (mPersistentClients.size() == 0) {
            return;
        }

        if (stateHolder == null) {
            return;
        }

        for (DownloadListener client : mPersistentClients) {
            notifyClient(state, stateHolder, client);
        }
    }

    /**
     * STATE_NOT_RUNNING is reported as onCanceled and both error states as onError, while
     * STATE_NONE calls nothing. An unknown state throws out of updateListeners, so later listeners
     * and registries miss that update.
     */
    private void notifyClient(int state, StateHolder stateHolder, DownloadListener client) {
        switch (state) {
            case TaskStateConstants.STATE_NONE:
                /* nothing to do */
                break;
            case TaskStateConstants.STATE_STARTED:
                client.onStarted(stateHolder);
                break;
            case TaskStateConstants.STATE_IN_PROGRESS:
                client.onProgress(stateHolder);
                break;
            case TaskStateConstants.STATE_PAUSED:
                client.onPaused(stateHolder);
                break;
            case TaskStateConstants.STATE_FINISHED:
                client.onFinished(stateHolder);
                break;
            case TaskStateConstants.STATE_CANCELED:
                client.onCanceled(stateHolder);
                break;
            case TaskStateConstants.STATE_STOPPED:
                client.onStopped(stateHolder);
                break;
            case TaskStateConstants.STATE_REJECTED:
                client.onRejected(stateHolder);
                break;
            case TaskStateConstants.STATE_NOT_RUNNING:
                client.onCanceled(stateHolder);
                break;
            case TaskStateConstants.STATE_ERROR:
            case TaskStateConstants.STATE_ERROR_DURING_DOWNLOADING:
                client.onError(stateHolder);
                break;
            default:
                throw new IllegalArgumentException("Unknown state: " + state);
        }
    }

    @Override
    public void subscribeOnAllTaskUpdates(DownloadListener client) {
        if (client == null) {
            throw new IllegalArgumentException("Client can't be null");
        }

        // contains uses equals, so an equal listener counts as already subscribed.
        if (mPersistentClients.contains(client)) {
            return;
        }

        mPersistentClients.add(client);
    }

    @Override
    public void unSubscribeFromAllTaskUpdates(DownloadListener client) {
        if (client == null) {
            throw new IllegalArgumentException("Client can't be null");
        }

        mPersistentClients.remove(client);
    }

    @Override
    public void subscribeOnTaskTypeUpdates(int taskType, DownloadListener client) {
        if (client == null) {
            throw new IllegalArgumentException("Client can't be null");
        }

        CopyOnWriteArraySet<DownloadListener> clients = mTaskTypeClients.get(taskType);
        if (clients == null) {
            // Creates the set on first use for a type, and the re-read below picks up the stored
            // set.
            mTaskTypeClients.put(taskType, new CopyOnWriteArraySet<DownloadListener>());
        }

        clients = mTaskTypeClients.get(taskType);
        clients.add(client);

        // Reports how many types are subscribed, not this type's listener count. Adding a second
        // listener to type 1 when only type 1 is subscribed reports (1, 1).
        notifySubscriptionListChanged(taskType, mTaskTypeClients.size());
    }

    @Override
    public void unSubscribeFromTaskTypeUpdates(int taskType, DownloadListener client) {
        if (client == null) {
            throw new IllegalArgumentException("Client can't be null");
        }

        CopyOnWriteArraySet<DownloadListener> clients = mTaskTypeClients.get(taskType);
        if (clients == null) {
            // The listener is notified even when this type had no subscribers.
            notifySubscriptionListChanged(taskType, mTaskTypeClients.size());
            return;
        }

        clients.remove(client);
        if (clients.size() == 0) {
            // Dropping the empty set lowers the type count that is reported next.
            mTaskTypeClients.remove(taskType);
        }
        notifySubscriptionListChanged(taskType, mTaskTypeClients.size());
    }

    /**
     * Only one listener is held, and setting a new one replaces the old.
     */
    public OnSubscriptionsChangedListener mOnSubscriptionsChangedListener;

    private void notifySubscriptionListChanged(int taskType, int clientsListSize) {
        // Reading the field once means a removal between the null check and the call cannot cause
        // a null dereference.
        OnSubscriptionsChangedListener listener = mOnSubscriptionsChangedListener;
        if (listener != null) {
            listener.onSubscriptionsChangedListener(taskType, clientsListSize);
        }
    }

    @Override
    public void setOnSubscriptionsChangedListener(OnSubscriptionsChangedListener listener) {
        mOnSubscriptionsChangedListener = listener;
    }

    @Override
    public void removeOnSubscriptionsChangedListener() {
        mOnSubscriptionsChangedListener = null;
    }

}
