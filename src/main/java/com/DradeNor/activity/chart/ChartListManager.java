/*
 * Declares operations to start, cancel and query the chart-list fetch and to resume paused chart
 * downloads.
 */
package com.DradeNor.activity.chart;

import apinew.JobManagerRR;

public interface ChartListManager {

    void cancelFetchChartList();

    void fetchChartList();

    void isFetchChartListRunning(JobManagerRR.JobStatusListener listener);

    void resumeDownloadingCharts(boolean forceStart);

}
