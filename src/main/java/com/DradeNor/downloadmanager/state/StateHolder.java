/*
 * Contract for one task's status record: getter and setter pairs for task id, type, state code,
 * file path, total and downloaded byte counts, info, extra text and user email. Extending
 * Serializable lets implementations be serialized whole.
 */
package com.DradeNor.downloadmanager.state;

import java.io.Serializable;

public interface StateHolder extends Serializable {
    long getTaskId();
    void setTaskId(long taskId);

    int getTaskType();
    void setTaskType(int taskType);

    int getStateCode();
    void setStateCode(int stationCode);

    String getFilePath();
    void setFilePath(String filePath);

    long getTotalSize();
    void setTotalSize(long totalSize);

    long getDownloadedSize();
    void setDownloadedSize(long downloadedSize);

    String getInfo();
    void setInfo(String info);

    String getExtra();
    void setExtra(String extra);

    String getUserEmail();
    void setUserEmail(String email);
}
