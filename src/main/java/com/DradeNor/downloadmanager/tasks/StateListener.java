package com.DradeNor.downloadmanager.tasks;

/**
 * Lifecycle callbacks; V and T are passed in that order in every method.
 */
public interface StateListener<V, T> {
    void inProgress(V object, T result, String filePath, long totalSize, long loadedSize);
    void onFinish(V object, T result, long totalSize, long loadedSize);
    void onError(V object, T result, String errorMessage, long totalSize, long loadedSize);
    void onStopped (V object, T result);
    void onStart(V result, T task);
}
