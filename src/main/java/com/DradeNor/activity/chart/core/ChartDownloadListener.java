/*
 * Callbacks for each state of a chart download, keyed by int chart id; onFinished and onProgress
 * also carry byte counts, timing and speed values.
 */
package com.DradeNor.activity.chart.core;

public interface ChartDownloadListener {

    void onError(int chartId, String error);
    void onCanceled(int chartId);
    void onRejected(int chartId, String reason);
    void onFinished(int chartId, int bytesDownloaded, long time, long bps);
    void onStarted(int chartId);
    void onStopped(int chartId);
    void onPaused(int chartId);
    void onProgress(int chartId, int progress, long info, long bps);

}
