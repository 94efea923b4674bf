/*
 * Contract for reporting a directory move from start through progress to finish, rejection or
 * error, and for replaying the current state on request.
 */
package com.DradeNor.files.service;

public interface FileOperationsSender {

    void sendStartedEvent(String directoryFrom, String directoryTo);

    void sendStopEvent();

    void sendProgressEvent(String dirFrom, String dirTo, long sizeRead);

    void sendFinishEvent(String dirFrom, String dirTo);

    void sendOperationWasRejected(String msg);

    void sendErrorEvent(String from, String to, String msg);

    void sendState();
}
