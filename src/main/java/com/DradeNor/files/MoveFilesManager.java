/*
 * Process-wide singleton that sends intents to MoveFilesIntentService to move a file, query state
 * or reset, each intent carrying a fresh MoveFileResultReceiver. Results that come back through
 * any receiver go to one MoveFileClientsManager, which passes them to every subscribed client, not
 * only the one that started the move. moveFiles subscribes the caller before sending, and
 * cancelling the last subscriber sends a reset. init must have run with a non-null context before
 * any other call.
 */
package com.DradeNor.files;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.DradeNor.files.clients.MoveFileClient;
import com.DradeNor.files.clients.MoveFileClientsManager;
import com.DradeNor.files.clients.MoveFileClientsManagerImpl;
import com.DradeNor.files.service.MoveFilesIntentService;

import utils.LogUtils;

/**
 * A service client that wraps
 * {@link MoveFilesIntentService} and interacts with through a
 * {@link MoveFileResultReceiver}.
 * <p>
 * Client MUST call init(Context) method before start working with it
 */
public class MoveFilesManager {

    @SuppressLint("ParcelCreator")
    public class MoveFileResultReceiver extends ResultReceiver {
        public MoveFileResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            mClientsManager.updateClients(resultCode, resultData);
        }
    }

    public static final String TAG = MoveFilesManager.class.getSimpleName();

    public Context mApplicationContext;
    public MoveFileClientsManager mClientsManager;

    public static class MoveFilesManagerHolder {
        /**
         * Created when the holder class is first loaded, which the JVM does once and
         * thread-safely, so getInstance always returns the same object.
         */
        public static final MoveFilesManager INSTANCE = new MoveFilesManager();
    }

    /**
     * @param ctx application's context
     * @return instance of {@link MoveFilesManager}
     */
    public static MoveFilesManager getInstance(Context ctx) {
        return MoveFilesManagerHolder.INSTANCE.init(ctx);
    }

    /**
     * Initialize this manager. Must be called before start working with it
     */
    public MoveFilesManager init(Context context) {
        // Only the first call with a non-null context sets the fields; later calls, even with
        // another context, change nothing and just return this.
        if (mApplicationContext == null && context != null) {
            // The application context outlives activities, so holding it does not keep a caller's
            // activity alive.
            mApplicationContext = context.getApplicationContext();
            mClientsManager = new MoveFileClientsManagerImpl();
        }
        return this;
    }

    private Intent createMoveFileIntent(String fileFrom, String fileTo) {
        Intent intent = new Intent(mApplicationContext, MoveFilesIntentService.class);
        // Add action to service
        intent.setAction(MoveFilesIntentService.ACTION_MOVE_FILE);
        // Add files to the params
        intent.putExtra(MoveFilesIntentService.KEY_STRING_FROM, fileFrom);
        intent.putExtra(MoveFilesIntentService.KEY_STRING_TO, fileTo);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, and results are delivered on that thread.
        intent.putExtra(MoveFilesIntentService.KEY_PARCELABLE_RESULT_RECEIVER,
                new MoveFileResultReceiver(new Handler()));

        return intent;
    }

    private void sendActionStartMoveFile(String fileFrom, String fileTo) {
        LogUtils.LOGD(TAG, "sendActionStartLocationClient");
        LogUtils.LOGD(TAG, "moving files, from: " + fileFrom + " to " + fileTo);
        sendIntent(createMoveFileIntent(fileFrom, fileTo));
    }

    public void cancelMovingFiles(MoveFileClient client) {
        Log.d(TAG, "cancelMovingFiles");
        unSubscribe(client);
        // The service is reset only when this was the last subscriber; any other subscribers go on
        // receiving results.
        if (getSubscribersCount() == 0) {
            sendActionStopService();
        }
    }

    public void getState() {
        Intent getStateIntent = new Intent(mApplicationContext, MoveFilesIntentService.class);
        getStateIntent.setAction(MoveFilesIntentService.ACTION_GET_STATE);

        getStateIntent.putExtra(MoveFilesIntentService.KEY_PARCELABLE_RESULT_RECEIVER,
                new MoveFileResultReceiver(new Handler()));

        sendIntent(getStateIntent);
    }

    public int getSubscribersCount() {
        return mClientsManager.getCount();
    }

    public void moveFiles(MoveFileClient client, String fileFrom, String fileTo) {
        Log.d(TAG, "moveFiles");
        // Subscribing before the intent is sent means the client is already registered when a
        // result comes back.
        subscribe(client);
        sendActionStartMoveFile(fileFrom, fileTo);
    }

    public void sendActionStopService() {
        Log.d(TAG, "sendActionStopService");
        Intent intent = new Intent(mApplicationContext, MoveFilesIntentService.class);
        // Stopping is done by sending ACTION_RESET_STATE to the service, not by calling
        // stopService.
        intent.setAction(MoveFilesIntentService.ACTION_RESET_STATE);
        intent.putExtra(MoveFilesIntentService.KEY_PARCELABLE_RESULT_RECEIVER,
                new MoveFileResultReceiver(new Handler()));
        sendIntent(intent);
    }

    public void sendIntent(Intent i) {
        mApplicationContext.startService(i);
    }

    public void subscribe(MoveFileClient client) {
        if (client == null) {
            throw new IllegalArgumentException("client can't be null");
        }
        mClientsManager.subscribe(client);
    }

    public void unSubscribe(MoveFileClient client) {
        if (client == null) {
            throw new IllegalArgumentException("client can't be null");
        }
        mClientsManager.unSubscribe(client);
    }

    public void unSubscribeAllClients() {
        mClientsManager.unSubscribeAll();
        sendActionStopService();
    }
}
