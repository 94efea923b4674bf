/*
 * Listener for directory-move events; every callback receives the event's Bundle as its only
 * argument.
 */
package com.DradeNor.files.clients;

import android.os.Bundle;

public interface MoveFileClient {

    void onStarted(Bundle bundle);

    void onStopped(Bundle bundle);

    void onFinished(Bundle bundle);

    void onRejected(Bundle bundle);

    void onError(Bundle bundle);

    void onUpdate(Bundle bundle);
}
