/*
 * Callbacks for one item's download lifecycle, each given the item's id V and the item T.
 * Progress, finish and error calls also receive the byte counts.
 */
package com.DradeNor.downloadmanager.tasks;

public interface StateListener<V, T> {
    void inProgress(V id, T item, String filePath, long totalSize, long loadedSize);
    void onFinish(V id, T item, long totalSize, long loadedSize);
    void onError(V id, T item, String errorMessage, long totalSize, long loadedSize);
    void onStopped (V id, T item);
    void onStart(V id, T item);
}
