/*
 * Callbacks a client implements to follow task state. Each receives the affected task's
 * StateHolder, and only onRejected may receive null.
 */
package com.DradeNor.downloadmanager.client;

import androidx.annotation.Nullable;

import com.DradeNor.downloadmanager.state.StateHolder;

public interface DownloadListener {

    void onProgress(StateHolder stateHolder);

    void onStarted(StateHolder stateHolder);

    void onPaused(StateHolder stateHolder);

    void onFinished(StateHolder stateHolder);

    void onCanceled(StateHolder stateHolder);

    void onStopped(StateHolder stateHolder);

    void onError(StateHolder stateHolder);

    void onRejected(@Nullable StateHolder stateHolder);
}
