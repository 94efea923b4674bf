/*
 * Registry of move-event listeners that passes an integer event code and its Bundle to every
 * subscriber.
 */
package com.DradeNor.files.clients;

import android.os.Bundle;

public interface MoveFileClientsManager {

    void subscribe(MoveFileClient callback);

    void unSubscribe(MoveFileClient callback);

    void unSubscribeAll();

    void updateClients(int event, Bundle bundle);

    int getCount();
}
