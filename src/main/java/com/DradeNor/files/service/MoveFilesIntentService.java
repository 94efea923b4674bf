/*
 * Background service that moves a directory tree by copying it and then deleting the source,
 * reporting every stage through a ResultReceiver. onStartCommand checks each intent on the main
 * thread and answers state requests at once. It queues everything else for the IntentService
 * worker, which runs handleIntent one intent at a time. A move measures the source, sends a start
 * event and copies while emitting progress. It then either reports an error and deletes the
 * partial copy, or reports completion, records the new storage directory and deletes the source.
 * PipelineStatus keeps the stage, paths and byte count in static fields.
 */
package com.DradeNor.files.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.DradeNor.files.MoveFileConstants;
import com.DradeNor.files.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import utils.LogUtils;
import utils.Utils;

public class MoveFilesIntentService extends IntentService implements FileOperationsSender{
    public static final String TAG = MoveFilesIntentService.class.getSimpleName();

    /**
     * Action and extra names are prefixed with the class name, e.g.
     * MoveFilesIntentService.ACTION_MOVE_FILE.
     */
    public static final String ACTION_GET_STATE = TAG + ".ACTION_GET_STATE";
    public static final String ACTION_RESET_STATE = TAG + ".ACTION_RESET_STATE";
    public static final String ACTION_MOVE_FILE = TAG + ".ACTION_MOVE_FILE";

    public static final String KEY_STRING_FROM = TAG + ".KEY_STRING_FROM";
    public static final String KEY_STRING_TO = TAG + ".KEY_STRING_TO";
    public static final String KEY_PARCELABLE_RESULT_RECEIVER = TAG + ".KEY_PARCELABLE_RESULT_RECEIVER";

    /**
     * Minimum number of bytes copied inside one file between two progress events. 204800 is
     * exactly 25 reads of the 8192-byte buffer.
     */
    public static final int MIN_SENDING_SIZE_CHANK = 204800;


    /**
     * Size of the source tree in bytes, measured before copying. It is the denominator of the
     * progress percentage.
     */
    public long mRequiredSpace;

    /**
     * Taken from the first intent that carries a receiver and kept for the life of the instance.
     * Receivers in later intents are not used.
     */
    public ResultReceiver mResultReceiver;
    /**
     * The lock is not reference counted, so the single release in onDestroy frees it.
     */
    public PowerManager.WakeLock mWakeLock;

    public MoveFilesIntentService() {
        super(TAG);
    }

    private void handleIntent(Intent intent) {

        if(mResultReceiver == null){
            Log.d(TAG, "setting ResultReceiver");
            mResultReceiver = intent.getParcelableExtra(KEY_PARCELABLE_RESULT_RECEIVER);
        }else{
            Log.d(TAG, "ResultReceiver is already set");
        }


        String action = intent.getAction();

        if(ACTION_RESET_STATE.equals(action)){
            LogUtils.LOGD(TAG, "Action reset state");
            resetState();
            sendStopEvent();
        }else if(ACTION_MOVE_FILE.equals(action)){

            // isValidIntent has already checked that both extras are non-empty.
            File from = new File(intent.getStringExtra(KEY_STRING_FROM));
            File to = new File(intent.getStringExtra(KEY_STRING_TO));

            String pathFrom = from.getAbsolutePath();
            String pathTo = to.getAbsolutePath();

            // Measured once up front, so every progress event for this move divides by the same
            // total.
            mRequiredSpace = StorageUtils.getFolderSize(from);

            // Clears the previous size and paths, then records these paths with the ON_START
            // state.
            sendStartedEvent(pathFrom, pathTo);

            try {
                // Waits half a second between the start event and the copy. An interruption is
                // ignored and the move goes on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            try{
                // progress
                PipelineStatus.setState(MoveFileConstants.ON_MOVE);
                // The state is ON_MOVE before any byte is copied. A state request during the copy
                // therefore replays a progress event with the running byte count.
                copyDirectory(from, to, pathFrom, pathTo);
            }catch(IOException e){
                // sendErrorEvent resets PipelineStatus to stopped, so a later state request
                // reports ON_STOPPED rather than the error.
                sendErrorEvent(pathFrom, pathTo, e.getMessage());
                // Only the partial target tree is removed; the source is left in place.
                deleteRecursive(to);
                return;
            }

            // finished
            PipelineStatus.setState(MoveFileConstants.ON_FINISHED);
            // sendFinishEvent does not reset the status. ON_FINISHED therefore stays, and later
            // state requests replay the finish event.
            sendFinishEvent(pathFrom, pathTo);
            // The target is recorded before the source is deleted, so the stored directory already
            // points at the copy while deletion runs.
            Utils.setStorageDirectory(pathTo);
            deleteRecursive(from);
        }
    }

    public boolean isValidIntent(Intent intent) {

        // An intent without a receiver is dropped without any rejection event, because there is no
        // channel to send one on.
        ResultReceiver resultReceiver = intent.getParcelableExtra(KEY_PARCELABLE_RESULT_RECEIVER);

        if(resultReceiver == null){
            LogUtils.LOGE(TAG,"ResultReceiver is null.");
            return false;//if result receiver is null - do nothing.
        }

        if(mResultReceiver == null){
            mResultReceiver = resultReceiver;
        }

        String action = intent.getAction();

        // ACTION_GET_STATE, ACTION_RESET_STATE and unrecognised actions pass with only a receiver.
        // An unrecognised action is queued, and handleIntent does nothing with it.
        if(TextUtils.isEmpty(action)){
            LogUtils.LOGE(TAG, "action is empty");
            sendOperationWasRejected("action is empty");
            return false;
        }else if(action.equals(ACTION_MOVE_FILE)){

            //check if all needed params specified
            String pathFrom = intent.getStringExtra(KEY_STRING_FROM);
            String pathTo = intent.getStringExtra(KEY_STRING_TO);

            // A move needs both paths; each missing one gets its own rejection message.
            if(TextUtils.isEmpty(pathFrom)){
                LogUtils.LOGE(TAG, "pathFrom is empty.");
                sendOperationWasRejected("pathFrom is empty.");
                return false;
            }

            if(TextUtils.isEmpty(pathTo)){
                LogUtils.LOGE(TAG, "pathTo is empty.");
                sendOperationWasRejected("pathTo is empty.");
                return false;
            }
        }

        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(!isValidIntent(intent)) {
            LogUtils.LOGD(TAG, "intent is not valid: ");
            // An empty intent is queued so the worker stops the service once the queue drains.
            super.onStartCommand(new Intent(), flags, startId);
        }else if(ACTION_GET_STATE.equalsIgnoreCase(intent.getAction())){
            if(mResultReceiver == null){
                mResultReceiver = intent.getParcelableExtra(KEY_PARCELABLE_RESULT_RECEIVER);
            }
            // The state is answered here on the main thread instead of being queued, so it does
            // not wait behind a running move. The empty intent still goes through the queue so
            // that the worker can stop the service.
            sendState();
            super.onStartCommand(new Intent(), flags, startId);
        } else {
            LogUtils.LOGD(TAG, "intent is valid");
            // Only valid intents that are not state requests are handed to the worker as they are.
            // START_NOT_STICKY means the service is not restarted with pending intents if it is
            // killed.
            super.onStartCommand(intent, flags, startId);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Held from creation onward, so the CPU keeps running queued moves while the screen is
        // off.
        createWakeLock();
    }

    @Override
    public void onDestroy() {
        clearWakeLock();
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        handleIntent(intent);
    }

    private void createWakeLock(){
        LogUtils.LOGD(TAG, "createWakeLock");
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        try{
            // Any failure is logged and may leave mWakeLock null. clearWakeLock checks for null
            // and for whether the lock is held.
            mWakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "wake:" + TAG
            );

            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        }catch(Exception e){
            LogUtils.LOGE(TAG, "createWakeLock exception! " + e.getMessage());
        }
    }

    private void clearWakeLock(){
        if((mWakeLock != null) && (mWakeLock.isHeld())){
            try{
                mWakeLock.release();
                LogUtils.LOGD(TAG, "clearWakeLock");
            }catch(Exception e){
                LogUtils.LOGE(TAG, "clearWakeLock exception! " + e.getMessage());
            }
        }
    }

    @Override
    public void sendStartedEvent(String from, String to){
        LogUtils.LOGD(TAG, "sendStartedEvent: " + from + " || " + to);
        // Resetting first sets the byte count of a new move back to zero.
        resetState();

        PipelineStatus.setFromTo(from, to);
        PipelineStatus.setState(MoveFileConstants.ON_START);
        Bundle b = createBundle(from, to);
        // The event constant travels as the result code, and the paths go in the Bundle under
        // KEY_STRING_FROM and KEY_STRING_TO.
        mResultReceiver.send(MoveFileConstants.ON_START, b);
    }

    private Bundle createBundle(String from, String to){
        Bundle b = new Bundle();
        b.putString(KEY_STRING_FROM, from);
        b.putString(KEY_STRING_TO, to);

        return b;
    }

    @Override
    public void sendStopEvent() {
        LogUtils.LOGD(TAG, "sendStopEvent");
        resetState();

        Bundle b = new Bundle();
        mResultReceiver.send(MoveFileConstants.ON_STOPPED, b);
    }

    @Override
    public void sendProgressEvent(String from, String to, long sizeMoved) {
        Bundle b = createBundle(from, to);
        // Stores the count that copyDirectory has already accumulated. When sendState calls this,
        // it writes the same value back.
        PipelineStatus.setSizeMoved(sizeMoved);
        // The multiplication by 100 is done in long before dividing, and the result is then cut to
        // int. For example, 1048576 bytes moved of 4194304 gives 104857600 / 4194304 = 25.
        b.putInt("KEY_INT_PROGRESS", (int) ((PipelineStatus.mSizeMoved * 100 / mRequiredSpace)));
        mResultReceiver.send(MoveFileConstants.ON_MOVE, b);
    }

    @Override
    public void sendFinishEvent(String dirFrom, String dirTo) {
        LogUtils.LOGD(TAG, "sendFinishEvent: " + dirFrom + " || " + dirTo);
        Bundle b = createBundle(dirFrom, dirTo);
        mResultReceiver.send(MoveFileConstants.ON_FINISHED, b);
    }

    @Override
    public void sendOperationWasRejected(String msg) {
        LogUtils.LOGD(TAG, "sendOperationWasRejected: " + msg);
        // The reset leaves the state stopped, so a state request afterwards sends ON_STOPPED.
        resetState();
        Bundle b = new Bundle();
        b.putString("KEY_STRING_MESSAGE", msg);
        mResultReceiver.send(MoveFileConstants.ON_REJECTED, b);
    }

    @Override
    public void sendErrorEvent(String from, String to, String msg) {
        LogUtils.LOGD(TAG, "sendErrorEvent: " + from + " || " + to + " || " +"message: " + msg);
        resetState();
        Bundle b = createBundle(from, to);
        b.putString("KEY_STRING_MESSAGE", msg);
        mResultReceiver.send(MoveFileConstants.ON_ERROR, b);
    }


    /**
     * Copies sourceLocation into targetLocation depth-first. A directory is created before its
     * children are visited, so every child's parent exists when the child is opened. from and to
     * are passed down unchanged as the top-level paths for progress events.
     */
    public void copyDirectory(File sourceLocation , File targetLocation, String from, String to) throws IOException {
        LogUtils.LOGD("mount", sourceLocation.getAbsolutePath() + " -> " + targetLocation.getAbsolutePath());
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                // If mkdir fails, opening a file below it throws FileNotFoundException. That is an
                // IOException, which handleIntent turns into an error event.
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            // list returns null when the directory cannot be read. Throwing stops the whole copy
            // here.
            if (children == null) throw new IOException("cannot list " + sourceLocation.getAbsolutePath());
            for (int i=0; i<children.length; i++) {

                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]), from, to);
            }
        } else {

            InputStream in = new FileInputStream(sourceLocation);
            try {
                OutputStream out = new FileOutputStream(targetLocation);
                try {
                    // Copy the bits from instream to outstream
                    byte[] buf = new byte[8192];
                    int len;
                    // This counter is per file, so a file under 204800 bytes sends no event of its
                    // own. Its bytes still go into mSizeMoved and appear in the next event.
                    int bytesRead = 0;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                        bytesRead += len;
                        // This total grows across all files and is what the percentage is computed
                        // from.
                        PipelineStatus.mSizeMoved += len;
                        if(bytesRead >= MIN_SENDING_SIZE_CHANK){
                            bytesRead = 0;
                            sendProgressEvent(from, to, PipelineStatus.mSizeMoved);
                        }
                    }
                } finally {
                    // out is closed before in, and both are closed even when a read or write
                    // throws.
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Deletes children before the entry itself, because File.delete removes only empty
     * directories. For a plain file, listFiles returns null, which ends the recursion. The results
     * of delete are not checked.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        LogUtils.LOGD(TAG, "deleting: " + fileOrDirectory.getAbsolutePath());
        File[] children = fileOrDirectory.listFiles(); // null when the folder cannot be listed
        if (children != null){
            for (File child : children){
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    @Override
    public void sendState(){

        // Replays the stored stage. ON_START and ON_FINISHED resend the stored paths. ON_MOVE
        // resends the byte count as a percentage. ON_STOPPED resets and sends stop again. ON_ERROR
        // and ON_REJECTED send nothing, and they are never stored for long because their senders
        // reset the state to stopped.
        switch(PipelineStatus.mState){

            // started
            case MoveFileConstants.ON_START:
                sendStartedEvent(PipelineStatus.mFrom, PipelineStatus.mTo);
                break;
            // stopped
            case MoveFileConstants.ON_STOPPED:
                sendStopEvent();
                break;
            // progress
            case MoveFileConstants.ON_MOVE:
                sendProgressEvent(PipelineStatus.mFrom, PipelineStatus.mTo, PipelineStatus.mSizeMoved);
                break;
            // finished
            case MoveFileConstants.ON_FINISHED:
                sendFinishEvent(PipelineStatus.mFrom, PipelineStatus.mTo);
                break;
            // error
            case MoveFileConstants.ON_ERROR:
                break;
            // operation rejected
            case MoveFileConstants.ON_REJECTED:
                break;
        }
    }

    private void resetState(){

        PipelineStatus.reset();

    }

    /**
     * The fields are static, so they outlive a single service instance within the process.
     * sendState reads them on the main thread while the worker writes them.
     */
    public static class PipelineStatus{

        // 103 - stopped
        public static int mState = MoveFileConstants.ON_STOPPED;
        public static long mSizeMoved = 0;
        public static String mFrom;
        public static String mTo;

        public static void setState(int state){
            mState = state;
        }

        public static void setSizeMoved(long sizeMoved){
            mSizeMoved = sizeMoved;
        }

        public static void setFromTo(String from, String to){
            mFrom = from;
            mTo = to;
        }

        /**
         * Back to the stopped state with a zero byte count and no paths, which is also the initial
         * state.
         */
        public static void reset(){
            mState = MoveFileConstants.ON_STOPPED;
            mSizeMoved = 0;
            mFrom = null;
            mTo = null;
        }
    }
}
