/*
 * Keeps the subscribed move listeners and dispatches each event to them. updateClients turns an
 * event code into a single callback method. It calls that method on every client in list order and
 * passes the same Bundle to each one. Because the list is a CopyOnWriteArrayList, other threads
 * can subscribe and unsubscribe between reads.
 */
package com.DradeNor.files.clients;

import android.os.Bundle;

import com.DradeNor.files.MoveFileConstants;

import java.util.concurrent.CopyOnWriteArrayList;

import utils.LogUtils;

public class MoveFileClientsManagerImpl implements MoveFileClientsManager {
    public static final String TAG = MoveFileClientsManager.class.getSimpleName();
    public final CopyOnWriteArrayList<MoveFileClient> mClients = new CopyOnWriteArrayList<>();

    @Override
    public int getCount() {
        return mClients.size();
    }

    @Override
    public void subscribe(MoveFileClient callback) {
        // contains compares with equals, so a client already in the list is not added again and
        // gets each event only once.
        if (mClients.contains(callback)) {
            LogUtils.LOGD(TAG, "client already subscribed");
        } else {
            mClients.add(callback);
        }
    }

    @Override
    public void unSubscribe(MoveFileClient callback) {
        mClients.remove(callback);
    }

    @Override
    public void unSubscribeAll() {
        mClients.clear();
    }

    @Override
    public void updateClients(int event, Bundle bundle) {
        // The size is read again on every pass. A client appended while a dispatch is running can
        // therefore still get the current event.
        for (int i = 0; i < mClients.size(); i++) {
            MoveFileClient callback = mClients.get(i);
            // There is no default branch, so a code other than the six handled constants reaches
            // no client.
            switch (event) {

                // started
                case MoveFileConstants.ON_START:
                    callback.onStarted(bundle);
                    break;

                // stopped
                case MoveFileConstants.ON_STOPPED:
                    callback.onStopped(bundle);
                    break;

                // progress
                case MoveFileConstants.ON_MOVE:
                    // Progress events reach clients through onUpdate.
                    callback.onUpdate(bundle);
                    break;

                // finished
                case MoveFileConstants.ON_FINISHED:
                    callback.onFinished(bundle);
                    break;

                // error
                case MoveFileConstants.ON_ERROR:
                    callback.onError(bundle);
                    break;

                // operation rejected
                case MoveFileConstants.ON_REJECTED:
                    callback.onRejected(bundle);
                    break;
            }
        }
    }
}
