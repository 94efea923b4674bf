package com.DradeNor.downloadmanager.tasks;

/**
 * Stored in TaskState.mTaskType and used by DradeNorTaskFactory to pick a task. Each value must
 * be unique.
 */
public interface TaskTypes {

    int SUBTASK = 0;
    int DOWNLOAD_CHART = 100;
    int UPDATE_DATA = 200;
    int DOWNLOAD_AIRPORT_DOCUMENTS = 400;

    int DOWNLOAD_FILE = 300;

    int UPLOAD_DOCUMENT = 500;
}
