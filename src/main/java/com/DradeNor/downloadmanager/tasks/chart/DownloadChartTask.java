/*
 * Downloads every content file of one chart product: it fetches the product's content list from
 * the REST API, works out which files still need fetching, and runs one sub-task per file on an
 * executor while the calling thread waits on a count-up/count-down latch. The public execute()
 * reads the request extras and chooses between a fresh download and resuming paused sub-tasks
 * whose state is stored in the database. Sub-tasks report back through one shared StateListener,
 * which keeps a per-file progress map whose sum is broadcast on each timer tick. Stopping cancels
 * the sub-tasks, deletes files and releases the latch so the waiting thread returns.
 */
package com.DradeNor.downloadmanager.tasks.chart;

import lorrevio.App;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.model.ProductContent;
import apinew.rest.model.ApiGetProductListByIdsRequest;
import apinew.rest.model.ApiResponseProductContentList;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.Chart;
import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.tasks.AbstractTaskExecutor;
import com.DradeNor.downloadmanager.tasks.StateListener;
import com.DradeNor.downloadmanager.tasks.TaskExecutor;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.utils.CountUpAndDownLatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;
import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.UserInfo;
import utils.Utils;

import static utils.LogUtils.LOGD;
import static utils.LogUtils.LOGE;

public class DownloadChartTask extends AbstractTaskExecutor {
    public static final String TAG = DownloadChartTask.class.getSimpleName();
    public static final int TASK_MODE_DEFAULT = 100;
    public static final int TASK_MODE_RESUME = 200;
    public static final String EXT_MBTILES = ".mbtiles";
    /**
     * Partial downloads are written next to the final file, at the final path with this suffix
     * appended after the .mbtiles extension.
     */
    public static final String TMP_FILE_SUFFIX = "_";
    public static final String ERROR_NOT_ENOUGH_FREE_SPACE = "not enough free space";
    /**
     * Pool size, used only when more than one file is fetched over Wi-Fi.
     */
    public static final int THREADS = 3;

    /**
     * Created anew in downloadProductContent and null before then, so every shutdown call checks
     * for null first.
     */
    public ExecutorService mExecutor;
    public int mProductId;
    /**
     * Starts at the number of files left to fetch and is handed to every sub-task; it is counted
     * up again when a failed sub-task is restarted.
     */
    public CountUpAndDownLatch mCountDownLatch;
    /**
     * Sum of the sizes of all contents listed by the server, skipped ones included; used as the
     * total in broadcasts and stored as the product's file size on success.
     */
    public long mProductTotalSize;
    public boolean mIsRedownload;
    /**
     * Written both by listener callbacks on worker threads and by the calling thread; the private
     * execute returns whatever value it holds when the latch wait ends.
     */
    public int mResult;
    public int mMode;
    /**
     * Set only by isValidResumeRequest, keyed by the content id that also serves as the sub-task
     * id.
     */
    public Map<String, StateHolder> mPausedSubTasks;

    /**
     * Last known byte count per content id; a concurrent map because sub-tasks update it from
     * executor threads.
     */
    public final Map<String, Long> mActiveTasksProgress = new ConcurrentHashMap<>();

    public long mProductDownloadedProgress;
    /**
     * Bytes already present before sub-tasks start: saved paused bytes plus the full size of files
     * skipped in resume mode.
     */
    public long mProductDownloadedSize;

    /**
     * Kept so actionDeleteFiles can delete the partial files of every listed content.
     */
    public ApiResponseProductContentList mResponse;

    /**
     * One listener shared by all sub-tasks, so its callbacks run on executor threads and touch
     * shared fields.
     */
    public final StateListener<String, ProductContent> mStateListener = new StateListener<String, ProductContent>() {
        @Override
        public void onFinish(String taskId, ProductContent productContent, long processed, long total) {
            LOGD(TAG, "onFinish: " + taskId + ", downloaded: "
                    + processed + " of " + total);
            updateProductDownloadingProgress(taskId, processed);
            // Saved sub-task state is dropped once the file is complete, so a later resume does
            // not try to continue it.
            Db.getDownloadTaskSQL().deleteSubTaskState(taskId, UserInfo.getInstance().getEmail());
            handleOnFinish(productContent);
        }

        @Override
        public void onError(String taskId, ProductContent productContent, String error, long processed, long total) {
            LOGD(TAG, "onError: " + taskId + ", downloaded: "
                    + processed + " of " + total + ", message: " + error + ", activeTasks: " + mChartTasks.size());
            // A download interrupted mid-way keeps its partial file and saves a paused state
            // holding the partial-file path, total and processed bytes, so a later resume request
            // can continue from there.
            if ("ERROR_DURING_DOWNLOADING".equalsIgnoreCase(error)) {
                updateProductDownloadingProgress(taskId, processed);
                // Setting this also makes errors later reported by other sub-tasks skip the
                // cleanup branch below, so their partial files and saved states survive for the
                // resume.
                mResult = RESULT_ERROR_DURING_DOWNLOADING;
                Db.getDownloadTaskSQL().savePausedSubTaskDB(mProductId,
                        taskId,
                        getContentPathTmpFile(taskId),
                        total, processed,
                        String.valueOf(productContent.getVersion()),
                        mUserEmail);
            } else {
                if (mResult != RESULT_ERROR_DURING_DOWNLOADING) {
                    // Any other error discards this file's progress, partial file and saved state.
                    updateProductDownloadingProgress(taskId, 0);
                    deleteOldContentFileTmp(taskId);
                    Db.getDownloadTaskSQL().deleteSubTaskState(taskId, UserInfo.getInstance().getEmail());
                    if ("ERROR_CAN_NOT_RESUME_DOWNLOADING".equals(error)) {
                        //back to default mode
                        mCountDownLatch.countUp();
                        startChartTask(mCountDownLatch, productContent, mRequest, mUserEmail, mStateListener);
                        return; // here is trick to resume/reschedule failed task
                    } else {
                        mResult = RESULT_ERROR;
                    }
                }
            }
            // shutdown only refuses new submissions; sub-tasks already running keep going.
            if (mExecutor != null) {
                mExecutor.shutdown();
            }

            broadcastOnErrorEvent(mResultReceiver, mProductId, error, mProductTotalSize, mProductDownloadedProgress);
            // Calls the base stop directly, which skips this class's override and so its file
            // deletion, latch release and cancel broadcast.
            DownloadChartTask.super.stop();
        }

        @Override
        public void onStart(String taskId, ProductContent productContent) {
            LOGD(TAG, "onStart: " + taskId);
        }

        @Override
        public void onStopped(String taskId, ProductContent productContent) {
            LOGD(TAG, "onStopped: " + taskId);
        }

        @Override
        public void inProgress(String taskId, ProductContent productContent, String title, long processed, long total) {
            LOGD(TAG, "inProgress: " + taskId + ", downloaded: "
                    + processed + " of " + total);
            updateProductDownloadingProgress(taskId, processed);
            LOGD(TAG, "inProgress: " + "DOWNLOADED: " + mProductDownloadedProgress);
        }
    };

    /**
     * Maps each content being downloaded to its future and task; entries are removed only in
     * handleOnFinish, so an empty map means every registered sub-task finished.
     */
    public final ConcurrentHashMap<ProductContent, Pair<Future, TaskExecutor>> mChartTasks = new ConcurrentHashMap<>();

    public DownloadChartTask(ResultReceiver resultReceiver, Request request, String userEmail) {
        super(TaskTypes.DOWNLOAD_CHART, resultReceiver, request, userEmail);
    }

    @Override
    public int execute() {
        Bundle extras = mRequest.getExtras();
        mProductId = extras.getInt("ChartsTaskConstants.EXTRA_INT_PRODUCT_ID", ChartsTaskConstants.UNKNOWN_PRODUCT_ID);

        boolean update = extras.getBoolean("ChartsTaskConstants.EXTRA_BOOLEAN_UPDATE", false);
        mIsRedownload = extras.getBoolean("ChartsTaskConstants.EXTRA_BOOLEAN_REDOWNLOAD", false);
        boolean resumeDownloading = extras.getBoolean("ChartsTaskConstants.EXTRA_BOOLEAN_RESUME_DOWNLOADIN", false);

        // isValidResumeRequest runs only when the resume flag is set; it also fills
        // mPausedSubTasks, and resume mode is used only if at least one paused sub-task still has
        // a matching partial file.
        mMode = resumeDownloading ? isValidResumeRequest() ? TASK_MODE_RESUME : TASK_MODE_DEFAULT : TASK_MODE_DEFAULT;

        try {
            // On success the stored file size and update flag are refreshed; other results are not
            // broadcast here because the listener or stop already did so.
            if ((mResult = execute(mProductId, update)) == RESULT_FINISHED) {
                Db.getSubcriptionsSQL().updateFileSize(mProductId, mProductTotalSize);
                Db.getSubcriptionsSQL().updateHasUpdate(mProductId, false);
                broadcastOnFinishedEvent(mResultReceiver, mProductId, mProductTotalSize, mProductTotalSize);
            }
        } catch (Exception e) {
            // A paused resume keeps its partial files; any other failure deletes the product's
            // files.
            if ("ERROR_DURING_DOWNLOADING".equalsIgnoreCase(e.getMessage())) {
                broadcastOnErrorEvent(mResultReceiver, mProductId, e.getMessage(), mProductTotalSize, mProductDownloadedProgress);
                mResult = RESULT_ERROR_DURING_DOWNLOADING;
            } else {
                broadcastOnErrorEvent(mResultReceiver, mProductId, e.getMessage());
                actionDeleteFiles();
                mResult = RESULT_ERROR;
            }
        } finally {
            // Progress is cleared so nothing from this run carries into the next one.
            mActiveTasksProgress.clear();
            if (mExecutor != null) {
                mExecutor.shutdown();
            }
        }
        return mResult;
    }

    @Override
    public void onTimerTick() {
        // Called by the timer that downloadProductContent starts with 1000; reports the summed
        // progress of all sub-tasks.
        broadcastOnProgressEvent(mResultReceiver, mProductId, mProductTotalSize, mProductDownloadedProgress);
    }

    @Override
    public void stop() {
        // The result is set first so the private execute returns canceled, then sub-tasks are
        // stopped, files removed and the latch released so the thread waiting in
        // downloadProductContent returns.
        mResult = RESULT_CANCELED;
        super.stop();
        actionStopAllTasks(true);
        actionDeleteFiles();
        cancelCountDownLatch();
        broadcastOnCanceledEvent(mResultReceiver, mProductId);
    }

    /**
     * Deletes the partial files of every content in the last response, then, unless this is a
     * redownload, every stored chart file and database row of the product; a failure on one id is
     * swallowed so the loop continues.
     */
    private void actionDeleteFiles() {
        if (mResponse != null && mResponse.getProductListData() != null) {
            // Only the first product is read, matching the single id sent in the request.
            List<ProductContent> updatedProductContents = mResponse.getProductListData().get(0).getContents();
            for (ProductContent productContent : updatedProductContents) {
                LOGD(TAG, "removing tmp file from the system: " + productContent);
                deleteOldContentFileTmp(productContent.getContentId());
            }
        }
        // On a redownload the existing complete files are kept.
        if (!mIsRedownload) {
            List<String> fileIds = Db.getChartsSQL().getDocumentsIdsByProductId(mProductId);
            for (String id : fileIds) {
                try {
                    String path = getContentPath(id);
                    File oldFile = new File(getContentPath(id));
                    LOGD("Job", TAG + " delete file: " + path);
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }
                    Db.getChartsSQL().deleteChart(id);
                } catch (Exception err) {
                }
            }
        }
    }

    /**
     * The executor is shut down first so no new work is accepted, then each task is stopped and
     * its future cancelled with interruption, and shutdownNow interrupts anything still running;
     * nothing happens when no sub-task was registered.
     */
    private void actionStopAllTasks(boolean interruptIfRunning) {
        if (mChartTasks.size() > 0) {
            if (mExecutor != null) {
                mExecutor.shutdown();
            }
            for (ProductContent model : mChartTasks.keySet()) {
                Pair<Future, TaskExecutor> pair = mChartTasks.get(model);
                TaskExecutor task = pair != null ? pair.second : null;
                if (task != null) {
                    task.stop(interruptIfRunning);
                }
                Future future = pair != null ? pair.first : null;
                if (future != null) {
                    future.cancel(true);
                }
            }
            if (mExecutor != null) {
                mExecutor.shutdownNow();
            }
        }
    }

    /**
     * Lowers the latch to zero so any await on it returns at once.
     */
    private void cancelCountDownLatch() {
        if (mCountDownLatch != null) {
            // read once, as every countDown() lowers the count
            final long count = mCountDownLatch.getCount();
            for (int i = 0; i < count; i++) {
                mCountDownLatch.countDown();
            }
        }
    }

    /**
     * Returns true when a local chart with the same content id exists and either its version is at
     * least the server's or its file size equals the server size; for example, local version 3
     * against server 4 with a 1000-byte file and server size 1000 gives true, while a 900-byte
     * file gives false. A missing file counts as size 0.
     */
    private boolean checkContentFile(ArrayList<Chart> localCharts, ProductContent content) {
        Chart localChart = null;
        for (Chart chart : localCharts) {
            if (TextUtils.equals(chart.getContentId(), content.getContentId())) {
                localChart = chart;
                break;
            }
        }
        if (localChart != null) {
            String filePath = Utils.getStorage() + CommonUrls.localPathMaps + localChart.getContentId() + EXT_MBTILES;
            File oldFile = new File(filePath);
            long localFileSize = 0;
            if (oldFile.exists()) {
                localFileSize = oldFile.length();
            }
            if (localChart.getVersion() >= content.getVersion() || content.getSize() == localFileSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a paused state only when its partial file exists and its length equals the saved
     * downloaded size; for example, a saved 5000 bytes against a 4096-byte file deletes the file
     * and the state. Removal happens on the map passed in, which is concurrent, so the caller can
     * keep iterating its keys.
     */
    private void checkTmpFile(String taskId, StateHolder stateHolder, Map<String, StateHolder> pausedTasks) {
        boolean needDelete = false;
        String path = getContentPathTmpFile(taskId);
        LOGD(TAG, "checkTmpFile: " + path);
        File tmpFile = new File(path);
        if (tmpFile.exists() && (tmpFile.length() != stateHolder.getDownloadedSize())) {
            boolean deleted = tmpFile.delete();
            LOGD(TAG, "checkTmpFile: " + "DELETE FILE: " + path + " = " + deleted);
            needDelete = true;
        } else if (!tmpFile.exists()) {
            LOGD(TAG, "checkTmpFile: " + "FILE DOESN'T EXIST: " + path);
            needDelete = true;
        }
        if (needDelete) {
            pausedTasks.remove(taskId);
            Db.getDownloadTaskSQL().deletePausedState(stateHolder.getExtra());
            LOGD(TAG, "checkTmpFile: " + "DELETE STATE for: " + taskId);
        }
    }

    private ExecutorService createExecutor(int tasksCount) {
        // With one file, or on any connection other than Wi-Fi, a single thread runs the downloads
        // one after another.
        if (tasksCount > 1 && ConnectionDetector.getActiveConnectionType().equals(ConnectionDetector.CONNECTION_CURRENTLY_USED.WIFI)) {
            return Executors.newFixedThreadPool(THREADS);
        }
        return Executors.newSingleThreadExecutor();
    }

    /**
     * The chart row is deleted only when the file existed and its deletion succeeded; exceptions
     * are ignored.
     */
    private void deleteOldContentFile(String contentId) {
        try {
            String path = getContentPath(contentId);
            LOGD("Job", TAG + " delete file: " + path);
            File oldFile = new File(path);
            if (oldFile.exists()) {
                if (oldFile.delete()) {
                    Db.getChartsSQL().deleteChart(contentId);
                }
            }
        } catch (Exception err) {
        }
    }

    private void deleteOldContentFileTmp(String contentId) {
        try {
            String path = getContentPathTmpFile(contentId);
            LOGD(TAG, "delete tmp file: " + path);
            File oldFile = new File(path);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        } catch (Exception err) {
            LOGE(TAG, err.getMessage());
        }
    }

    /**
     * Returns true only when cancellation is seen while sub-tasks are being submitted; otherwise
     * it returns false and the outcome is left in mResult.
     */
    private boolean downloadProductContent(List<ProductContent> productContents, int productId, boolean update) throws Exception {

        // Works on a copy so removing skipped files in resume mode leaves the response list
        // intact.
        List<ProductContent> productContentsList = new ArrayList<>(productContents);

        if (productContentsList.size() > 0) {
            for (int i = 0; i < productContentsList.size(); i++) {
                mProductTotalSize += productContentsList.get(i).getSize();
            }
        }

        ArrayList<Chart> localCharts = Db.getChartsSQL().getChartsByProductId(productId);

        // In resume mode this also seeds the progress map with each paused sub-task's saved bytes.
        mProductDownloadedSize = getDownloadedSize(mMode, mPausedSubTasks);

        switch (mMode) {
            case TASK_MODE_RESUME: {
                // Skipping applies only to products with more than one file; a skipped file adds
                // its full size to progress so the sum can still reach the total.
                if (productContentsList.size() > 1) {
                    Iterator<ProductContent> it = productContentsList.iterator();
                    ProductContent content;
                    while (it.hasNext()) {
                        content = it.next();
                        if (checkContentFile(localCharts, content)) {
                            LOGD(TAG, "Already exist. Skipping the FILE DOWNLOADING: " + content.getContentId());
                            mProductDownloadedSize += content.getSize();
                            updateProductDownloadingProgress(content.getContentId(), content.getSize());
                            it.remove();
                        }
                    }
                }
                break;
            }

            case TASK_MODE_DEFAULT: {
                LOGD(TAG, "sync files");
                // Local charts missing from the server list are deleted; for example, local A, B,
                // C against server B, C, D deletes A.
                ArrayList<String> files = getFileIdsForRemove(localCharts, productContentsList);
                for (String id : files) {
                    LOGD(TAG, "removing files from DB and the system: " + id);
                    deleteOldContentFile(id);
                }
            }
        }

        LOGD(TAG, "progress: " + mProductDownloadedSize);
        startTimer(1000);

        int tasksCount = productContentsList.size();
        LOGD(TAG, "need to download: " + tasksCount + " files for " + mProductId);
        mExecutor = createExecutor(tasksCount);
        // Counts only the files still to fetch; files handled without a sub-task lower it
        // themselves.
        mCountDownLatch = new CountUpAndDownLatch(tasksCount);

        for (int i = 0; i < productContentsList.size(); i++) {
            if (mIsCanceling) {
                return true;
            }
            ProductContent content = productContentsList.get(i);
            // On an update, a file that is already current is only recorded in the database and
            // counted down, without downloading.
            if (update && checkContentFile(localCharts, content)) {
                String title = content.getHeading();
                long version = content.getVersion();
                Chart chart = new Chart(content.getContentId(), productId, true, version, title);
                Db.getChartsSQL().saveChartToDB(chart, mUserEmail);
                mCountDownLatch.countDown();
            } else {
                String taskId = content.getContentId();
                // Only contents with a saved paused state are resumed; the rest start from scratch
                // even in resume mode.
                if (mMode == TASK_MODE_RESUME && mPausedSubTasks.containsKey(taskId)) {
                    StateHolder stateHolder = mPausedSubTasks.get(taskId);
                    startResumeChartTask(mCountDownLatch, content, stateHolder, mRequest, mUserEmail, mStateListener);
                } else {
                    startChartTask(mCountDownLatch, content, mRequest, mUserEmail, mStateListener);
                }
            }
        }

        try {
            // When every file was handled without a sub-task the latch is already zero; the run
            // counts as finished only if no sub-task was registered.
            if (mCountDownLatch.getCount() == 0) {
                if (mChartTasks.isEmpty()) {
                    mResult = RESULT_FINISHED;
                }
                return false;
            }
            // Waits at most one hour for all sub-tasks; an interrupt is logged and the method
            // falls through to return false.
            mCountDownLatch.await(1, TimeUnit.HOURS);
        } catch (InterruptedException err) {
            LOGD(TAG, err.getMessage());
        }

        return false;
    }

    @NonNull
    private String getContentPath(String documentId) {
        return Utils.getStorage() + CommonUrls.localPathMaps + documentId + EXT_MBTILES;
    }

    @NonNull
    private String getContentPathTmpFile(String documentId) {
        return Utils.getStorage() + CommonUrls.localPathMaps + documentId + EXT_MBTILES + TMP_FILE_SUFFIX;
    }

    /**
     * Sums the saved downloaded bytes of all paused sub-tasks and records each in the progress
     * map; for example, 2 MB and 3 MB give 5 MB. In default mode it returns 0.
     */
    private long getDownloadedSize(int mode, Map<String, StateHolder> pausedSubTasks) {
        long progress = 0;
        if (mode == TASK_MODE_RESUME) {
            for (String id : pausedSubTasks.keySet()) {
                long subDownloadedSize = pausedSubTasks.get(id).getDownloadedSize();
                progress += subDownloadedSize;
                updateProductDownloadingProgress(id, subDownloadedSize); // we will update active tasks progress
            }
        }
        return progress;
    }

    /**
     * Removes the finished content; when the map becomes empty the whole product is marked
     * finished.
     */
    private void handleOnFinish(ProductContent productContent) {
        mChartTasks.remove(productContent);
        if (mChartTasks.size() > 0) {
            LOGD(TAG, "handleOnFinish: " + "activeTasks: " + mChartTasks.size());
        } else {
            mResult = RESULT_FINISHED;
        }
    }

    /**
     * The database result is copied into a concurrent map so checkTmpFile can remove entries while
     * its keys are iterated; returns false when nothing was saved or nothing survives the
     * partial-file check.
     */
    private boolean isValidResumeRequest() {
        Map<String, StateHolder> subTasks = Db.getDownloadTaskSQL().getPausedSubTasks(mProductId, mUserEmail);
        if (subTasks == null || subTasks.size() == 0) {
            return false;
        }
        mPausedSubTasks = new ConcurrentHashMap<>(subTasks);
        for (String path : mPausedSubTasks.keySet()) {
            StateHolder stateHolder = mPausedSubTasks.get(path);
            if (stateHolder != null) {
                checkTmpFile(path, stateHolder, mPausedSubTasks);
            }
        }

        if (mPausedSubTasks.size() == 0) {
            LOGD(TAG, "isValidResumeRequest, paused tasks: " + mPausedSubTasks.size());
            return false;
        }
        return true;
    }

    /**
     * Runs the Retrofit call synchronously on the current thread. A non-null body gets status code
     * 200; an I/O failure is turned into a response marked unsuccessful with the exception
     * message.
     */
    private ApiResponseProductContentList productContentApiCall(int productId) {
        ApiResponseProductContentList response;
        try {
            long startTime = Calendar.getInstance().getTimeInMillis();

            Call<ApiResponseProductContentList> productsByIds = App.getRestClient().getApiService2().getProductContentsByIds(new ApiGetProductListByIdsRequest(new int[]{productId}));
            Response<ApiResponseProductContentList> productListResponse = productsByIds.execute();

            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGD(TAG, "api/product/contents " + productId + " " + (endTime - startTime) + "ms");
            response = productListResponse.body();
            if (response != null) {
                response.getStatus().setCode(200);
            }
            LOGD(TAG, "mResponse succ: " + response);
        } catch (IOException err) {
            LOGD(TAG, "mResponse failed: " + err);
            response = new ApiResponseProductContentList();
            response.getStatus().setSuccess(false);
            response.getStatus().setMessage(err.getMessage());
        }

        return response;
    }

    @Nullable
    private ApiResponseProductContentList refreshProductContent(int productId) throws Exception {
        ApiResponseProductContentList productContentList = productContentApiCall(productId);

        // An unsuccessful status is thrown with its message; a null response passes through and
        // the caller rejects it.
        if (productContentList != null && !productContentList.getStatus().isSuccess()) {
            throw new Exception(productContentList.getStatus().getMessage());
        }
        return productContentList;
    }

    private void startChartTask(CountUpAndDownLatch counter,
                                ProductContent productContent,
                                Request request,
                                String userEmail,
                                StateListener<String, ProductContent> stateListener) {
        ChartTask task = new ChartTask(counter, productContent, request, userEmail, stateListener);
        startSubTask(productContent, task);
    }

    private void startResumeChartTask(CountUpAndDownLatch counter,
                                      ProductContent productContent,
                                      StateHolder stateHolder,
                                      Request request,
                                      String userEmail,
                                      StateListener<String, ProductContent> stateListener) {
        ResumeChartTask task = new ResumeChartTask(counter, productContent, stateHolder, request, userEmail, stateListener);
        startSubTask(productContent, task);
    }

    /**
     * The entry is registered with a null future before submission so a task that finishes fast
     * can already find and remove it; replace swaps in the real future only if that pending entry
     * is still present, so a finished task is not added back.
     */
    private void startSubTask(final ProductContent productContent, final TaskExecutor task) {
        LOGD(TAG, "added new task: " + productContent.getContentId());

        Pair<Future, TaskExecutor> pending = new Pair<Future, TaskExecutor>(null, task);
        mChartTasks.put(productContent, pending);
        Future future = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
        mChartTasks.replace(productContent, pending, new Pair<Future, TaskExecutor>(future, task));
    }

    // method required to update active downloading tasks
    private void updateProductDownloadingProgress(String taskId, long processed) {
        // The new value overwrites the old one for this id, then all values are summed; for
        // example, 100 and 250 bytes give 350.
        mActiveTasksProgress.put(taskId, processed);
        long downloaded = 0;
        for (Long i : mActiveTasksProgress.values()) {
            downloaded += i;
        }
        mProductDownloadedProgress = downloaded;
    }

    /**
     * Returns the ids of local charts that no longer appear in the server's content list;
     * removeAll drops every copy of a matching id.
     */
    public ArrayList<String> getFileIdsForRemove(ArrayList<Chart> localCharts, List<ProductContent> newProducts) {

        ArrayList<String> currentChartsId = new ArrayList<String>();
        for (Chart c : localCharts) {
            currentChartsId.add(c.getContentId());
        }

        ArrayList<String> updatedChartsId = new ArrayList<String>();
        for (ProductContent c : newProducts) {
            updatedChartsId.add(c.getContentId());
        }

        currentChartsId.removeAll(updatedChartsId);
        return currentChartsId;
    }

    private int execute(int productId, boolean update) throws Exception {
        long startTime = Calendar.getInstance().getTimeInMillis();
        LOGD("Job", TAG + " Run");

        // In resume mode an unreachable host throws the paused-download message, so the public
        // execute keeps partial files instead of deleting them.
        if (!ConnectionDetector.isReachablePingHost()) {
            if (mMode == TASK_MODE_RESUME) {
                throw new Exception("ERROR_DURING_DOWNLOADING");
            }
            throw new Exception("Endpoint is not reachable.\nPlease check your internet connection");
        }

        mResponse = refreshProductContent(productId);

        // A null response means the body was missing or the call failed without a message.
        if (mResponse == null || (mResponse.getStatus() != null && mResponse.getStatus().getCode() != 200)) {
            throw new Exception("Can't fetch data from the server.");
        }

        if (mResponse.getProductListData() == null || mResponse.getProductListData().get(0) == null) {
            throw new Exception("Files not found for this product.");
        }

        List<ProductContent> productContents = mResponse.getProductListData().get(0).getContents();

        // An empty content list is treated the same as a missing product.
        if (mResponse.getProductListData().get(0).getContents().size() == 0) {
            throw new Exception("Files not found for this product.");
        }

        boolean isStopped = downloadProductContent(productContents, productId, update);

        if (isStopped) {
            return RESULT_CANCELED;
        }

        long endTime = Calendar.getInstance().getTimeInMillis();
        LOGD("Job", TAG + " Finished in " + (endTime - startTime) + "ms");
        // Holds whatever the listeners or the latch check set, or the value from the earlier run
        // state if no sub-task changed it.
        return mResult;
    }
}
