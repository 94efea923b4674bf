/*
 * Maps a TaskTypes value to a concrete executor. The chart, data-update and airport-documents
 * types each get their own task, built from the receiver, request and user email.
 */
package com.DradeNor.downloadmanager.tasks;

import android.os.ResultReceiver;

import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.tasks.airports.DownloadCountryAirportTask;
import com.DradeNor.downloadmanager.tasks.chart.DownloadChartTask;
import com.DradeNor.downloadmanager.tasks.data.DownloadDataTask;

public class DradeNorTaskFactory extends AbstractTaskFactory {

    @Override
    public TaskExecutor createTaskByType(int taskType, ResultReceiver resultReceiver, Request request, String userEmail) {

        TaskExecutor result;

        switch (taskType) {
            case TaskTypes.DOWNLOAD_CHART : {
                result = new DownloadChartTask(resultReceiver, request, userEmail);
                break;
            }
            case TaskTypes.UPDATE_DATA :{
                result = new DownloadDataTask(resultReceiver, request, userEmail);
                break;
            }
            case TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS: {
                result = new DownloadCountryAirportTask(resultReceiver, request, userEmail);
                break;
            }
            // Every other type ends here and throws, including SUBTASK, DOWNLOAD_FILE and
            // UPLOAD_DOCUMENT; for example, taskType 300 throws IllegalArgumentException.
            default:
                throw new IllegalArgumentException("unknown taskType: " + taskType);
        }
        return result;
    }
}
