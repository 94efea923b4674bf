/*
 * Downloads one chart content item over HTTP and installs it as a `.mbtiles` file. `execute` runs
 * `startTask`, which sends the start event, checks reachability and free space, and refreshes the
 * login token. It then calls `downloadProductContent`, which POSTs the content id, streams the
 * response into a temporary file, replaces the final file with it and saves a `Chart` row.
 * Progress reaches the `StateListener` through timer ticks. `execute`, `stop` and `stop(boolean)`
 * each count down the shared latch.
 */
package com.DradeNor.downloadmanager.tasks.chart;

import lorrevio.App;

import android.os.Bundle;

import androidx.annotation.NonNull;

import apinew.jobs.LoginTokenJob;
import apinew.model.ProductContent;
import apinew.rest.model.ApiRequestDownloadProduct;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.Chart;
import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.tasks.AbstractTaskExecutor;
import com.DradeNor.downloadmanager.tasks.StateListener;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.files.utils.StorageUtils;
import com.DradeNor.utils.CountUpAndDownLatch;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.LogUtils;
import utils.Utils;

public class ChartTask extends AbstractTaskExecutor {

    public static final String TAG = ChartTask.class.getSimpleName();
    /**
     * These two strings travel as exception messages, and `execute` compares them
     * case-insensitively to pick a matching result code.
     */
    public static final String ERROR_CAN_NOT_RESUME_DOWNLOADING = "ERROR_CAN_NOT_RESUME_DOWNLOADING";
    public static final String ERROR_DURING_DOWNLOADING = "ERROR_DURING_DOWNLOADING";

    public final ProductContent mProductContent;

    public final long mContentVersion;
    public final String mContentId;
    public final long mContentTotalSize;
    public final boolean mIsUpdate;
    public final boolean mIsRedownload;

    public final CountUpAndDownLatch mCountDownLatch;

    /**
     * Holds the cumulative bytes written by `downloadFile` and is read by every progress, finish
     * and error event, so listeners see bytes so far against `mContentTotalSize`.
     */
    public long mContentDownloadedProgress;
    public final StateListener<String, ProductContent> mStateListener;
    public final int mProductId;

    /**
     * Appended to the final path to name the temporary file; for content id 123 the file
     * `<maps>/123.mbtiles` is downloaded as `<maps>/123.mbtiles_`.
     */
    public static final String TMP_FILE_SUFFIX = "_";
    public static final String EXT_MBTILES = ".mbtiles";
    /**
     * Used for both the connect timeout and the read timeout of the download connection.
     */
    public static final int TIMEOUT_MILLIS = 20 * 1000;//20 seconds

    /**
     * Size of each read from the network stream, while the buffered file stream uses its own
     * 1024-byte buffer.
     */
    public static final int BUFFER = 8 * 1024;//8KB buffer


    public ChartTask(CountUpAndDownLatch countDownLatch
            , ProductContent productContent
            , Request request
            , String userEmail
            , StateListener<String, ProductContent> stateListener) {
        super(
                TaskTypes.DOWNLOAD_CHART
                , null//temp path
                , request
                , userEmail
        );

        this.mCountDownLatch = countDownLatch;
        this.mProductContent = productContent;
        this.mStateListener = stateListener;

        this.mContentTotalSize = productContent.getSize();
        this.mContentDownloadedProgress = 0;
        this.mContentVersion = productContent.getVersion();
        this.mContentId = productContent.getContentId();

        Bundle extras = request.getExtras();
        // A request without this extra gets `UNKNOWN_PRODUCT_ID` (-1), which is then stored in the
        // saved `Chart`.
        this.mProductId = extras.getInt(
                ChartsTaskConstants.EXTRA_INT_PRODUCT_ID
                , ChartsTaskConstants.UNKNOWN_PRODUCT_ID
        );

        this.mIsUpdate = extras.getBoolean(
                ChartsTaskConstants.EXTRA_BOOLEAN_UPDATE
                , false
        );

        this.mIsRedownload = extras.getBoolean(ChartsTaskConstants.EXTRA_BOOLEAN_REDOWNLOAD, false);
        // The returned path is discarded; the call is made so that `getMapsFolder` creates the
        // maps directory.
        getContentPath(productContent.getContentId());//to create folder

    }

    /**
     * A null connection passes with true and no checks. Any status other than 200 has its error
     * body read and logged, then throws `ERROR_CAN_NOT_RESUME_DOWNLOADING`, so callers react only
     * to the exception.
     */
    private boolean checkURLConnection(HttpURLConnection connection) throws Exception {

        if (connection == null) return true;

        int responseCode = connection.getResponseCode();
        if (isNotValidResponseCode(responseCode)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
                sb.append('\n');
            }
            LogUtils.LOGD(TAG, "Error:" + responseCode + "\n" + sb.toString());
            throw new Exception(ERROR_CAN_NOT_RESUME_DOWNLOADING);
        } else {
            return false;
        }
    }

    public boolean isNotValidResponseCode(int responseCode) throws Exception {

        // Only 200 counts as valid, so for example 206 Partial Content is rejected as well.
        return responseCode != HttpURLConnection.HTTP_OK;
    }

    /**
     * Any failure here is swallowed, and the result of `delete()` is not checked, so a cleanup
     * problem never stops the caller.
     */
    private void deleteOldContentFileTmp(String contentId) {
        try {
            String pathBytesFile = getContentPathTmpFile(contentId);
            LogUtils.LOGD(TAG, "delete tmp file: " + pathBytesFile);
            File contentFileTmp = new File(pathBytesFile);
            if (contentFileTmp.exists())
                contentFileTmp.delete();
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Returns true when the task should be reported as stopped (canceled mid-stream, or the old
     * final file could not be removed). Returns false only after the file is in place and the
     * chart is saved.
     */
    private boolean downloadProductContent(ProductContent productContent) throws Exception {

        sendInProgressEvent();
        // Starts the base timer with 1000; its ticks call `onTimerTick`, which sends progress
        // events.
        startTimer(1000);

        // Checked before any network work, so a task canceled early never opens a connection.
        if (mIsCanceling) return true;

        final String contentId = productContent.getContentId();
        HttpURLConnection connection;
        try {
            connection = openURLConnection(contentId);
        } catch (Exception e) {
            // Rethrown with only the message so that `execute` can still match the known error
            // strings.
            throw new Exception(e.getMessage());
        }

        try {
            checkURLConnection(connection);
        } catch (Exception e) {
            // The connection is closed here because `downloadFile`, which otherwise disconnects
            // it, is never reached.
            if (connection != null)
                connection.disconnect();

            throw new Exception(e.getMessage());
        }

        String contentPath = getContentPathTmpFile(contentId);
        //need to delete tmpFile
        boolean isCanceled = downloadFile(contentPath, connection);
        if (isCanceled) {
            // A canceled download leaves a partial temporary file, which is removed before
            // reporting stop.
            deleteOldContentFileTmp(productContent.getContentId());
            return true;
        }

        String contentName = productContent.getHeading();
        long contentVersion = productContent.getVersion();
        Chart chart = new Chart(contentId, mProductId, true, contentVersion, contentName);

        String contentPathStr = getContentPath(chart.getContentId());
        File contentFile = new File(contentPathStr);
        File contentFileTmp = new File(contentPath);

        // Starts as true so that, when no final file exists yet, the temporary file goes straight
        // to the rename.
        boolean deleteResult = true;
        if (contentFile.exists()) {
            LogUtils.LOGD(TAG, "origin file exist: " + contentPathStr);
            deleteResult = contentFile.delete();
        }

        try {
            if (deleteResult) {
                LogUtils.LOGD(TAG, "origin file deleted: " + contentPathStr);
                contentFileTmp.renameTo(contentFile);
            } else {
                LogUtils.LOGD(TAG, "Can't replace origin file: " + contentPathStr + " with with tmp file: " + contentPath);
                // If the old file cannot be deleted, the temporary file is left on disk and the
                // task ends as stopped rather than failed.
                return true;
            }
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "Can't replace origin file: " + contentPathStr + " with with tmp file: " + contentPath + ": " + e.getMessage());
            return true;
        }
        // Saved only after the new file has taken the final name, so the database row follows the
        // file on disk.
        Db.getChartsSQL().saveChartToDB(chart, mUserEmail);

        return false;
    }

    private boolean enoughSpace(long freeSpaceNeeded) {
        long freeSpace = StorageUtils.getAvailableSpaceMB(Utils.getStorage());
        // Strictly greater is required. A 52,428,800-byte item becomes 50 in `startTask` and needs
        // at least 51 free units, and integer division makes a 1.9 MB item count as 1.
        return freeSpace > freeSpaceNeeded;
    }

    @NonNull
    private String getContentPath(String contentId) {
        return getMapsFolder().getAbsolutePath() + "/" + contentId + EXT_MBTILES;
    }

    @NonNull
    private String getContentPathTmpFile(String contentId) {
        return getContentPath(contentId) + TMP_FILE_SUFFIX;
    }

    @NonNull
    private File getMapsFolder() {
        // Built from the storage root plus the maps sub-path, and the directory is created on each
        // call if it is missing.
        File file = new File(Utils.getStorage() + CommonUrls.localPathMaps);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private void handleNotEnoughFreeSpace() {
        LogUtils.LOGD(TAG, "not enough free space to download data update: " + mContentId);
        LogUtils.LOGD(TAG, "canceling " + TAG);
        String message = "not enough free space";
        sendOnErrorEvent(message);
        // Calls the base `stop` directly, so this class's overrides (temporary-file removal, chart
        // row deletion, latch countdown) do not run on this path.
        super.stop();
    }

    private void sendInProgressEvent() {
        // Each `send*` method is silent once cancellation has begun. Finish, stopped and error
        // also cancel the timer, which ends progress ticks.
        if (mIsCanceling) return;
        mStateListener.inProgress(
                mContentId,
                mProductContent,
                null,
                mContentDownloadedProgress,
                mContentTotalSize
        );
    }

    private void sendOnFinishEvent() {
        if (mIsCanceling) return;
        mStateListener.onFinish(
                mContentId,
                mProductContent,
                mContentDownloadedProgress,
                mContentTotalSize
        );
        cancelTimer();
    }

    private void sendOnStartEvent() {
        if (mIsCanceling) return;
        mStateListener.onStart(mContentId, mProductContent);
    }

    private void sendOnStoppedEvent() {
        if (mIsCanceling) return;
        mStateListener.onStopped(mContentId, mProductContent);
        cancelTimer();
    }

    /**
     * True leads execute to send a stopped event and false a finish event. The not-enough-space
     * path returns true.
     */
    private boolean startTask() throws Exception {

        sendOnStartEvent();

        // This plain exception maps to `RESULT_ERROR` in `execute`.
        if (!ConnectionDetector.isReachablePingHost())
            throw new Exception("Endpoint is not reachable.\nPlease check your internet connection");

        if (!enoughSpace(mContentTotalSize / (1024 * 1024))) {
            handleNotEnoughFreeSpace();
            return true;
        }
        // Refreshes the token before `openURLConnection` reads the access token for the
        // Authorization header.
        LoginTokenJob.httpTokenSync(App.getRestClient().getRefreshToken());
        return downloadProductContent(mProductContent);
    }


    //return true - if needed to stop downloading process, and false - in other case
    public boolean downloadFile(String contentPath, HttpURLConnection connection) throws Exception {
        // Cancellation is checked after each read and before the write, so the chunk read at that
        // moment is dropped.
        byte data[] = new byte[BUFFER];
        long total = 0;

        InputStream input = null;
        OutputStream output = null;
        BufferedOutputStream bufferedOutputStream = null;
        boolean isCanceled = false;

        try {
            try {
                // A `FileOutputStream` opened this way truncates an existing temporary file, so
                // every download starts from byte zero.
                output = new FileOutputStream(contentPath);
                input = connection.getInputStream();
                int count;

                bufferedOutputStream = new BufferedOutputStream(output, 1024);
                while ((count = input.read(data)) != -1) {
                    if (mIsCanceling) {
                        isCanceled = true;
                        break;
                    }

                    bufferedOutputStream.write(data, 0, count);
                    total += count;
                    mContentDownloadedProgress = total;
                }
            } catch (Exception e) {
                // The original failure is only logged. The caller sees `ERROR_DURING_DOWNLOADING`,
                // which `execute` maps to `RESULT_ERROR_DURING_DOWNLOADING`.
                LogUtils.LOGD(TAG, e.getMessage());
                cancelTimer();
                throw new Exception(ERROR_DURING_DOWNLOADING);
            }
        } finally {
            // The buffered stream is closed first so its last bytes are flushed into the file
            // stream before that stream is closed.
            if (bufferedOutputStream != null)
                bufferedOutputStream.close();
            if (output != null)
                output.close();
            if (input != null)
                input.close();
            if (connection != null)
                connection.disconnect();
        }
        return isCanceled;
    }

    @Override
    public int execute() {

        int resultCode = RESULT_ERROR;
        try {

            // Clears any timer left from an earlier run before `downloadProductContent` starts a
            // new one.
            cancelTimer();

            boolean stopped = startTask();
            if (stopped) {
                sendOnStoppedEvent();
                resultCode = RESULT_CANCELED;
            } else {
                sendOnFinishEvent();
                resultCode = RESULT_FINISHED;
            }
        } catch (Exception e) {
            // The error event goes out first (unless canceling), and the message then picks the
            // result code; any other message falls back to `RESULT_ERROR`.
            sendOnErrorEvent(e.getMessage());

            if (ERROR_DURING_DOWNLOADING.equalsIgnoreCase(e.getMessage())) {
                resultCode = RESULT_ERROR_DURING_DOWNLOADING;
            } else if (ERROR_CAN_NOT_RESUME_DOWNLOADING.equalsIgnoreCase(e.getMessage())) {
                resultCode = RESULT_ERROR_CAN_NOT_RESUME_DOWNLOADING;
            } else {
                resultCode = RESULT_ERROR;
            }

        } finally {
            // Runs on every outcome, so each `execute` call counts the latch down once.
            mCountDownLatch.countDown();
        }
        return resultCode;
    }

    @Override
    public void onTimerTick() {
        sendInProgressEvent();
    }

    @NonNull
    public HttpURLConnection openURLConnection(String contentId) throws IOException {
        // Sends a POST whose JSON body holds the content id parsed as a `Long`. A non-numeric id
        // throws `NumberFormatException`, which `downloadProductContent` rethrows with its
        // message.
        final URL url = new URL(CommonUrls.BASE_URL + "api/product/download");

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", App.getRestClient().getAccessToken());
        connection.setRequestProperty("X-API-Version", "1.1");
        connection.setDoInput(true);
        connection.setDoOutput(true);

        ApiRequestDownloadProduct requestDownloadProduct = new ApiRequestDownloadProduct(Long.valueOf(contentId));
        String json = new Gson().toJson(requestDownloadProduct);

        OutputStream os = connection.getOutputStream();
        // Try-with-resources closes the body stream after writing. On a write failure the
        // connection is dropped before the exception propagates.
        try (os) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }

        // `getOutputStream` has already connected, so this call has no further effect on an open
        // connection.
        connection.connect();
        return connection;
    }


    public void sendOnErrorEvent(String errorMessage) {
        if (mIsCanceling)
            return;
        mStateListener.onError(
                mContentId,
                mProductContent,
                errorMessage,
                mContentDownloadedProgress,
                mContentTotalSize
        );
        cancelTimer();
    }

    @Override
    public void stop() {
        // Unlike `handleNotEnoughFreeSpace`, this override also removes the temporary file and
        // counts the latch down.
        super.stop();

        LogUtils.LOGD(TAG, "removing tmp file from the system: " + mContentId);
        deleteOldContentFileTmp(mContentId);

        // A redownload keeps its existing chart row, while any other stopped task removes it.
        if (!mIsRedownload)
            Db.getChartsSQL().deleteChart(mContentId);

        mCountDownLatch.countDown();
    }

    @Override
    public void stop(boolean deleteTmpFile) {
        super.stop(deleteTmpFile);

        if (deleteTmpFile) {
            LogUtils.LOGD(TAG, "removing tmp file from the system: " + mContentId);
            deleteOldContentFileTmp(mContentId);
        }

        if (!mIsRedownload)
            Db.getChartsSQL().deleteChart(mContentId);
        mCountDownLatch.countDown();
    }


}
