/*
 * Contract for registering DownloadListeners in three scopes (one task id, all tasks, one task
 * type) and for pushing a state change to every matching listener through updateListeners. An
 * optional OnSubscriptionsChangedListener hears about task-type subscription changes.
 */
package com.DradeNor.downloadmanager.client;

import com.DradeNor.downloadmanager.state.StateHolder;

public interface StateListenerManager {

    void subscribeOnTaskUpdates(long taskId, DownloadListener client);

    void subscribeOnAllTaskUpdates(DownloadListener client);

    void subscribeOnTaskTypeUpdates(int taskType, DownloadListener client);

    /**
     * Takes only the id, because each id has a single listener.
     */
    void unSubscribeFromTaskUpdates(long taskId);

    void unSubscribeFromAllTaskUpdates(DownloadListener client);

    void unSubscribeFromTaskTypeUpdates(int taskType, DownloadListener client);

    void updateListeners(int state, StateHolder stateHolder);

    int getSubscribersByTaskIdCount();

    int getSubscribersByTaskTypeCount();

    int getPersistentSubscribersCount();

    interface OnSubscriptionsChangedListener {

        void onSubscriptionsChangedListener(int taskType, int subscribersCount);

    }

    void setOnSubscriptionsChangedListener(OnSubscriptionsChangedListener listener);

    void removeOnSubscriptionsChangedListener();

}
