/*
 * Gives every DownloadListener callback an empty body, so a client can extend it and override only
 * the events it cares about. TaskStateObserver calls whichever method a state maps to, so events
 * that are not overridden are quietly ignored.
 */
package com.DradeNor.downloadmanager.client;

import androidx.annotation.Nullable;

import com.DradeNor.downloadmanager.state.StateHolder;

public class SimpleDownloadListener implements DownloadListener {


    @Override
    public void onProgress(StateHolder stateHolder) {

    }

    @Override
    public void onStarted(StateHolder stateHolder) {

    }

    @Override
    public void onPaused(StateHolder stateHolder) {

    }

    @Override
    public void onFinished(StateHolder stateHolder) {

    }

    @Override
    public void onCanceled(StateHolder stateHolder) {

    }

    @Override
    public void onStopped(StateHolder stateHolder) {

    }

    @Override
    public void onError(StateHolder stateHolder) {

    }

    @Override
    public void onRejected(@Nullable StateHolder stateHolder) {

    }
}
