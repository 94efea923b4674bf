/*
 * Downloads one data package as a zip through an authenticated POST, checks its size, then unpacks
 * it and installs each entry. execute drives the run. It reports start, then calls startTask,
 * which checks reachability, cancellation and free space before calling download and unZipMap, and
 * finally reports finish, stop or error and counts down the shared latch. Progress travels through
 * the mCurrentMapDownloadedSize, mCurrentMapTotalSize and mCurrentProgressStatus fields, which
 * onTimerTick forwards to the StateListener while a timer runs. All five send methods drop their
 * event once mIsCanceling is set. Entries matching the SQLite file names are imported through Db
 * refresh calls and deleted, while other entries are copied into the storage map directory.
 */
package com.DradeNor.downloadmanager.tasks.data;

import lorrevio.App;

import android.util.Log;

import androidx.annotation.NonNull;

import apinew.jobs.LoginTokenJob;
import apinew.rest.model.ApiRequestDownloadProduct;

import com.DradeNor.activity.data.DataItemMapping;
import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.downloadmanager.tasks.AbstractTaskExecutor;
import com.DradeNor.downloadmanager.tasks.StateListener;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.files.utils.StorageUtils;
import com.DradeNor.globe.wg.WGPathProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.Gson;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.LogUtils;
import utils.Utils;

public class DataTask extends AbstractTaskExecutor {

    public static final String TAG = DataTask.class.getSimpleName();

    /**
     * Used for both the connect and the read timeout of each request, so a transfer that receives
     * no data for 20 seconds fails instead of blocking the task.
     */
    public static final int TIMEOUT_MILLIS = 20000;

    /**
     * Period in milliseconds handed to startTimer; each tick lands in onTimerTick, which forwards
     * the current progress fields to the listener.
     */
    public static final int TIMER_TICK = 1000;

    /**
     * Passed as the onError message when the storage check in startTask fails.
     */
    public static final String ERROR_NOT_ENOUGH_FREE_SPACE = "not enough free space";

    /**
     * Zip entry names that unZipMap imports into the database through the matching Db refresh
     * call, after which the extracted copy is deleted. Matching uses the entry name as stored in
     * the zip, before any renaming.
     */
    public static final String SQL_FILE_AIRPORTS = "airports.sqlite";
    public static final String SQL_FILE_WAYPOINTS = "waypoints.sqlite";
    public static final String SQL_FILE_CITIES = "cities.sqlite";
    public static final String SQL_FILE_COUNTRIES = "countries.sqlite";
    public static final String SQL_FILE_AIRWAYS = "airways.sqlite";
    public static final String SQL_FILE_AIRWAYS_NAT = "airways_nat.sqlite";
    public static final String SQL_FILE_VRP_POINTS = "vrp_points.sqlite";

    /**
     * Unlike the SQLite names, an entry with this name is not imported into a table; unZipMap
     * records the package with saveToDB and then moves the file into the map directory through
     * replaceFile.
     */
    public static final String SQL_FILE_AIRWAYS_MBTILE = WGPathProvider.FILE_NAME_MBTILES_AIRWAYS + WGPathProvider.MBTILES_EXTENTION;

    public static final String SQL_FILE_AIRBP = "airbp.sqlite";

    /**
     * Counted down on each of execute's three return paths, so a thread awaiting it is released
     * whether the run finishes, stops or fails.
     */
    public final CountDownLatch mCountDownLatch;
    public final DataModelState mDataModelState;
    public final StateListener<Integer, DataModelState> mStateListener;
    /**
     * Computed once from the package file name and passed as the id of every listener event.
     */
    public final int mCurrentMapId;

    /**
     * Bytes done in the current phase: bytes received while downloading, then bytes written across
     * all entries while unzipping. Read by sendInProgressEvent on each timer tick.
     */
    public long mCurrentMapDownloadedSize;

    /**
     * Progress total: the size parsed from the model during download (0 if it does not parse),
     * then the summed uncompressed entry sizes during unzip.
     */
    public long mCurrentMapTotalSize;

    /**
     * Holds mInProgress while downloading, mInstalling while unzipping, and null after startTask
     * completes the install branch; passed to inProgress as the phase text.
     */
    public String mCurrentProgressStatus;

    public final String mInProgress;

    public final String mInstalling;

    public DataTask(CountDownLatch countDownLatch,
                    DataModelState dataModelState,
                    String userEmail,
                    String downloadingName,
                    String installingName,
                    StateListener<Integer, DataModelState> stateListener) {
        // The task type is fixed to UPDATE_DATA; the two null arguments and the user email go
        // straight to AbstractTaskExecutor.
        super(TaskTypes.UPDATE_DATA, null, null, userEmail);
        mCountDownLatch = countDownLatch;
        mDataModelState = dataModelState;
        mCurrentMapId = UUID.generateId(mDataModelState.getFileName());
        mInProgress = downloadingName;
        mInstalling = installingName;
        mStateListener = stateListener;
    }

    /**
     * A 402 response throws a fixed message. A 403 refreshes the token through LoginTokenJob and
     * returns true so the caller opens another request. Any other non-200 response reads the error
     * stream and throws its body as the message. A null connection also returns true, and any
     * other handled one returns false.
     */
    private boolean checkURLConnection(String downloadId, HttpURLConnection conn) throws Exception {
        if (conn != null) {
            int responseCode = conn.getResponseCode();
            if (responseCode == 402)
                    throw new Exception("ERROR_NO_PERMISSION_PAYMENT_REQUIRED");

            if (responseCode == 403) {
                LoginTokenJob.httpTokenSync(App.getRestClient().getRefreshToken());
                conn.disconnect();
                return true;
            } else if (responseCode != 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                String inputLine;
                StringBuilder sb = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine).append('\n');
                }
                LogUtils.LOGD(TAG, "Error:" + responseCode + "\n" + sb.toString());
                throw new Exception(sb.toString());
            }
            return false;
        }
        return true;
    }

    /**
     * Lets an earlier download be reused: returns true only when a file whose length equals the
     * expected size already sits at the zip path. A file of any other length is deleted here so
     * the download starts clean; with an expected size of 0 from an unparsable model value, only
     * an empty file matches.
     */
    private boolean checkZipFile(String fileName, long requiredKb) {
        File file = new File(getZipPath(fileName));
        if (file.exists()) {
            long downloadedMapSize = file.length();
            if (downloadedMapSize == requiredKb) {
                return true;
            } else {
                file.delete();
            }
        }
        return false;
    }

    /**
     * Returns false only when downloadMap stops early on cancellation, after removing the partial
     * file; exceptions from downloadMap propagate to startTask. When checkZipFile accepts an
     * existing file, no request is made and the result is true.
     */
    private boolean download(@NonNull DataModelState mapModelState) throws Exception {
        mCurrentProgressStatus = mInProgress;
        long approximateMapSize;
        try {
            // A size that does not parse falls back to 0, which matches only an empty existing
            // file and makes progress report against a total of 0.
            approximateMapSize = Long.parseLong(mapModelState.getSize());
        } catch (Exception e) {
            approximateMapSize = 0;
            LogUtils.LOGD(TAG, e.getMessage());
        }
        String mapName = mapModelState.getFileName();
        String downloadId = mapModelState.getFileId();
        if (!checkZipFile(mapModelState.getFileName(), approximateMapSize)) {
            // The int passed first is the file name's hash; the model's file id travels separately
            // as the product id sent to the server.
            boolean isMapDownloaded = downloadMap(mapModelState.getFileName().hashCode(), mapName, approximateMapSize, downloadId);
            if (!isMapDownloaded) {
                File file = new File(getZipPath(mapName));
                if (file.exists()) {
                    file.delete();
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Streams the response body to the zip path in 8 KB chunks while the timer started here
     * reports progress. Returns true once the body is fully read and false on cancellation, and
     * rethrows any failure as a plain Exception carrying only the message. The finally block
     * closes both streams in every case.
     */
    private boolean downloadMap(int downloadId,
                                String mapName,
                                long approximateMapSize,
                                String remoteId) throws Exception {
        InputStream input = null;
        FileOutputStream output = null;
        mCurrentMapTotalSize = approximateMapSize;
        mCurrentMapDownloadedSize = 0l;
        // Progress fields are reset before the timer starts, so the first tick reports 0 of the
        // expected size.
        startTimer(TIMER_TICK);
        try {
            URL url = new URL(CommonUrls.url_product_download);
            File file = new File(getZipPath(mapName));
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            long fileSize = 0;
            long startTime = System.currentTimeMillis();
            LogUtils.LOGD(TAG, "download started");

            byte data[] = new byte[8192];
            int count;

            LogUtils.LOGD(TAG, "download url:" + url);
            HttpURLConnection conn;
            try {
                conn = openUrlConnection(String.valueOf(remoteId));
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            try {
                // A true result means the first request got a 403 and the token was refreshed, or
                // there was no connection. In that case one new request is opened and checked, and
                // no further retry follows whatever that check returns.
                if (checkURLConnection(String.valueOf(remoteId), conn)) {
                    conn = openUrlConnection(String.valueOf(remoteId));
                    checkURLConnection(String.valueOf(remoteId), conn);
                }
            } catch (Exception e) {
                // Disconnects before rethrowing so a 402 or error-body response does not leave the
                // connection open.
                if (conn != null)
                    conn.disconnect();
                throw new Exception(e.getMessage());
            }

            output = new FileOutputStream(file);
            input = conn.getInputStream();

            while ((count = input.read(data)) != -1) {
                // stop when the task is being canceled
                if (mIsCanceling) {
                    // Returning here still runs the finally block, and download then deletes the
                    // partial file because the result is false.
                    return false;
                }
                fileSize += count;

                output.write(data, 0, count);
                // Updated per chunk so the next timer tick reports the running total; after three
                // full 8192-byte reads it holds 24576.
                mCurrentMapDownloadedSize = fileSize;
            }
            LogUtils.LOGD(TAG, "downloaded file name:" + file.getPath());
            LogUtils.LOGD(TAG, "download ready in " + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            LogUtils.LOGD(TAG, "downloaded: " + fileSize + " bytes of " + approximateMapSize);

        } catch (Exception e) {
            LogUtils.LOGD(TAG, "Error: " + e);
            throw new Exception(e.getMessage());
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "downloadMap ERROR: " + e.getMessage());
            }
        }
        return true;
    }

    private boolean enoughSpace(long megaByte) {
        // Strict comparison against whole megabytes of available storage: with 50 MB free, a
        // requirement of 50 fails and 49 passes.
        return StorageUtils.getAvailableSpaceMB(Utils.getStorage()) > megaByte;
    }

    /**
     * Parses the model's size string and returns 0 for a non-numeric value. With 0, the space
     * check only needs more than 0 MB free, and size validation expects an empty file.
     */
    private long getRequiredKb(DataModelState mapModelState) {
        long requiredKb;
        try {
            requiredKb = Long.parseLong(mapModelState.getSize());
        } catch (NumberFormatException e) {
            requiredKb = 0;
            LogUtils.LOGD(TAG, e.getMessage());
        }
        return requiredKb;
    }

    /**
     * Walks every entry header once to sum the declared uncompressed sizes for the install
     * progress total. ZipEntry.getSize returns -1 when a header leaves the size unset, which
     * lowers the sum. The ZipInputStream is not closed here; the caller closes the underlying
     * stream.
     */
    private long getUnCompressedSize(BufferedInputStream inputStream) throws IOException {
        long totalUnpackedSize = 0;
        ZipInputStream zipStream = new ZipInputStream(inputStream);
        ZipEntry zEntry;
        while ((zEntry = zipStream.getNextEntry()) != null) {
            totalUnpackedSize += zEntry.getSize();

        }
        return totalUnpackedSize;
    }

    @NonNull
    private String getUnZipDirectory() {
        // Destination for installed non-database entries: the app storage root plus the maps
        // subpath.
        return Utils.getStorage() + CommonUrls.localPathMaps;
    }

    @NonNull
    private String getUnZipPath(String mapName) {
        return getUnZipDirectory() + mapName;
    }

    @NonNull
    private String getZipPath(String mapName) {
        // Working location for both the downloaded zip and each freshly extracted entry, inside
        // the app's external files directory; unZipMap calls this with an empty name to get a
        // containment base.
        return App.getAppContext().getExternalFilesDir(null).getAbsolutePath() + "/" + mapName;
    }

    /**
     * Compares canonical paths, so ".." segments are resolved before the check. The separator is
     * appended to the base so that a sibling sharing a prefix is rejected: for base /data/maps,
     * /data/maps/a.map passes, but /data/maps2/a.map and /data/maps/../x fail.
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * The error event must go out before mIsCanceling is set, because every send method returns
     * early once that flag is true. Setting the flag afterwards also turns the onStopped event
     * from execute into a no-op, so the listener sees only the error.
     */
    private void handleNotEnoughFreeSpace() {
        LogUtils.LOGD(TAG, "not enough free space to download data update: " + mDataModelState.getFileName());
        LogUtils.LOGD(TAG, "canceling " + TAG);
        sendOnErrorEvent(ERROR_NOT_ENOUGH_FREE_SPACE);
        mIsCanceling = true;
    }

    /**
     * Final size check after the download: the zip must exist and its length in bytes must equal
     * the parsed model size exactly. A mismatch only logs and returns false, leaving the file on
     * disk.
     */
    private boolean isDownloadZipFileIsValid(@NonNull DataModelState mapModelState,
                                             long requiredKb) throws Exception {
        File file = new File(getZipPath(mapModelState.getFileName()));
        if (file.exists()) {
            long downloadedMapSize = file.length();
            if (downloadedMapSize != requiredKb) {
                LogUtils.LOGD(TAG,
                        "wrong file size: downloaded: " + file.length() + ", expected: " + requiredKb);
                return false;
            }
        } else {
            LogUtils.LOGD(TAG, "zip file doesn't exist: " + file.getPath());
            return false;
        }
        return true;
    }

    @NonNull
    private HttpURLConnection openUrlConnection(String downloadId) throws IOException {
        URL url = new URL(CommonUrls.url_product_download);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        // Read on each call, so the retried request in downloadMap sends whatever token the client
        // holds after the 403 refresh.
        conn.setRequestProperty("Authorization", App.getRestClient().getAccessToken());
        conn.setRequestProperty("X-API-Version", "1.1");
        conn.setDoOutput(true);
        conn.setDoInput(true);

        ApiRequestDownloadProduct requestDownloadProduct = new ApiRequestDownloadProduct(Long.valueOf(downloadId));
        Gson request = new Gson();

        String paramsStr = request.toJson(requestDownloadProduct);

        OutputStream wr = conn.getOutputStream();
        // Try-with-resources on an existing variable closes the request body stream once the JSON
        // bytes are written.
        try (wr) {
            wr.write(paramsStr.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
        conn.connect();
        return conn;
    }

    /**
     * Any existing target in the unzip directory is deleted before the copy from the unzipped
     * entry (getZipPath), and the source is deleted afterwards. A failed copy is rethrown and the
     * source is kept; exceptions while deleting the source are swallowed.
     */
    private void replaceFile(String name) throws IOException {
        String resultUnZipPath = getUnZipPath(name);
        File resultUnZipPathFile = new File(resultUnZipPath);
        if (resultUnZipPathFile.exists()) {
            resultUnZipPathFile.delete();
        }

        LogUtils.LOGD(TAG,
                "replaceFile: target: " + resultUnZipPathFile.getAbsolutePath()
                        + " with " + getZipPath(name));
        try (FileInputStream copyFrom = new FileInputStream(getZipPath(name));
             FileOutputStream copyTo = new FileOutputStream(resultUnZipPath)) {

            byte[] buffer = new byte[1024];
            int length;
            while ((length = copyFrom.read(buffer)) > 0) {
                copyTo.write(buffer, 0, length);
            }
            copyTo.flush();
            copyTo.close();
            copyFrom.close();
        } catch (IOException e) {
            LogUtils.LOGD(TAG, "replaceFile copy failed: " + e.getMessage());
            throw e;
        }

        try {
            File fileForDeletion = new File(getZipPath(name));
            fileForDeletion.delete();
            LogUtils.LOGD(TAG, "file deleted: " + fileForDeletion.getAbsolutePath());
        } catch (Exception e) {
        }
    }

    private void sendInProgressEvent() {
        // Called on each timer tick; reports the phase text and byte counts, or nothing once
        // cancellation has started.
        if (mIsCanceling) {
            return;
        }
        mStateListener.inProgress(mCurrentMapId,
                mDataModelState,
                mCurrentProgressStatus,
                mCurrentMapDownloadedSize,
                mCurrentMapTotalSize);
    }

    private void sendOnErrorEvent(String message) {
        if (mIsCanceling) {
            return;
        }
        mStateListener.onError(mCurrentMapId,
                mDataModelState,
                message,
                mCurrentMapDownloadedSize,
                mCurrentMapTotalSize);
        // Calls the base stop directly, not this class's stop override, so no onStopped event is
        // sent from here and the zip file stays in place. When mIsCanceling is already set,
        // neither the listener nor the base stop is reached.
        super.stop();
    }

    private void sendOnFinishEvent() {
        if (mIsCanceling) {
            return;
        }
        mStateListener.onFinish(mCurrentMapId,
                mDataModelState,
                mCurrentMapDownloadedSize,
                mCurrentMapTotalSize);
    }

    private void sendOnStartEvent() {
        if (mIsCanceling) {
            return;
        }
        mStateListener.onStart(mCurrentMapId, mDataModelState);
    }

    private void sendOnStoppedEvent() {
        if (mIsCanceling) {
            return;
        }
        mStateListener.onStopped(mCurrentMapId, mDataModelState);
    }

    /**
     * Returns true when the download and install step completed. That includes a zip that fails
     * size validation: it reports an error with an empty message but still returns true. Returns
     * false when the task is already canceling, space is short, the download was canceled, or the
     * host is unreachable. Exceptions from download, validation or unzip propagate to execute.
     */
    private boolean startTask() throws Exception {
        long startTime = Calendar.getInstance().getTimeInMillis();
        LogUtils.LOGD("Job", TAG + " Run");
        boolean result;
        boolean isReachablePing = ConnectionDetector.isReachablePingHost();
        if (isReachablePing) {
            if (mIsCanceling) {
                result = false;
                LogUtils.LOGD(TAG, "canceling: " + mDataModelState.getFileName());
            } else {
                long requiredKb = getRequiredKb(mDataModelState);
                // Integer division down to whole megabytes, truncating: 52428800 gives 50, and
                // 1048575 gives 0.
                long requiredMb = requiredKb / 1024 / 1024;
                if (!enoughSpace(requiredMb)) {
                    handleNotEnoughFreeSpace();
                    result = false;
                } else {
                    LogUtils.LOGD(TAG, "starting downloading: " + mDataModelState.getFileName());
                    result = download(mDataModelState);
                    if (result) {
                        // Only a zip whose length equals the expected size exactly is unpacked.
                        if (isDownloadZipFileIsValid(mDataModelState, requiredKb)) {
                            LogUtils.LOGD(TAG, "starting unzipping: " + mDataModelState.getFileName());
                            unZipMap(mDataModelState);
                        } else {
                            LogUtils.LOGD(TAG, "downloaded file is not valid: " + mDataModelState.getFileName());
                            LogUtils.LOGD(TAG, "skipping installing for: " + mDataModelState.getFileName());
                            sendOnErrorEvent("");
                            result = true;
                        }
                        mCurrentProgressStatus = null;
                        long endTime = Calendar.getInstance().getTimeInMillis();
                        LogUtils.LOGD("Job", TAG + " Finished in " + (endTime - startTime) + "ms");
                    }

                }
            }
        } else {
            sendOnErrorEvent("Endpoint is not reachable.\nPlease check your internet connection");
            result = false;
        }

        return result;
    }

    /**
     * Reads the zip twice: once to total the uncompressed sizes for progress, then to extract.
     * Each entry is first written into the external files directory, then either imported into the
     * database and deleted, or moved into the map directory by replaceFile. Any IOException,
     * including a rejected entry path, removes the map record through deleteMap and is rethrown as
     * a plain Exception, and the zip is kept. Returns true once every entry is processed and the
     * zip deletion step has run.
     */
    private boolean unZipMap(@NonNull DataModelState mapModelState) throws Exception {
        FileOutputStream entryOutputStream = null;
        ZipInputStream zis = null;
        ZipEntry entry;
        // Stops the download timer; a new one starts below, so install progress restarts from 0
        // against the unpacked total.
        cancelTimer();
        mCurrentProgressStatus = mInstalling;
        String mapName = mapModelState.getFileName();
        String zipPath = getZipPath(mapName);
        boolean isZipFileRemoved = false;

        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(zipPath));
            zis = new ZipInputStream(bufferedInputStream);
            File dir = new File(getUnZipDirectory());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(zipPath));
            // A separate stream is used for the size pass, so the extraction stream in zis still
            // starts at the first entry.
            mCurrentMapTotalSize = getUnCompressedSize(inputStream);
            inputStream.close();
            long fileSize = 0;

            mCurrentMapDownloadedSize = fileSize;
            startTimer(TIMER_TICK);
            while ((entry = zis.getNextEntry()) != null) {
                String unzippedFileNameInZip = entry.getName();
                LogUtils.LOGD(TAG, "Unzipping " + unzippedFileNameInZip);
                // These four names are mapped through DataItemMapping.SUPPORTED_FILES before any
                // path is built, so the file is written and installed under the mapped name, while
                // the database checks below still compare the original entry name.
                if (unzippedFileNameInZip.equals("MapHighAirways.map")) {
                    unzippedFileNameInZip = DataItemMapping.SUPPORTED_FILES.get("MapHighAirways.map");
                } else if (unzippedFileNameInZip.equals("MapLowAirways.map")) {
                    unzippedFileNameInZip = DataItemMapping.SUPPORTED_FILES.get("MapLowAirways.map");
                } else if (unzippedFileNameInZip.equals("MapHighAirways.sqlite")) {
                    unzippedFileNameInZip = DataItemMapping.SUPPORTED_FILES.get("MapHighAirways.sqlite");
                } else if (unzippedFileNameInZip.equals("MapLowAirways.sqlite")) {
                    unzippedFileNameInZip = DataItemMapping.SUPPORTED_FILES.get("MapLowAirways.sqlite");
                }
                String outputFilePath = getZipPath(unzippedFileNameInZip);
                // Rejects the entry unless its path stays inside all three locations it may reach:
                // the extraction directory, the map directory used by replaceFile, and
                // Db.UNZIP_EXT_LOCATION. A name such as ../x fails the first check before any file
                // is written.
                if (!isInsideDirectory(getZipPath(""), outputFilePath)
                        || !isInsideDirectory(getUnZipDirectory(), getUnZipPath(unzippedFileNameInZip))
                        || !isInsideDirectory(Db.UNZIP_EXT_LOCATION, Db.UNZIP_EXT_LOCATION + unzippedFileNameInZip)) {
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                }
                int count;
                byte data[] = new byte[8192];

                entryOutputStream = new FileOutputStream(outputFilePath);

                while ((count = zis.read(data)) != -1) {
                    entryOutputStream.write(data, 0, count);
                    // fileSize keeps growing across entries, so progress is cumulative over the
                    // archive: entries of 1000 and 3000 bytes end at 4000 of a 4000 total.
                    fileSize += count;
                    mCurrentMapDownloadedSize = fileSize;
                }

                entryOutputStream.flush();
                entryOutputStream.close();

                zis.closeEntry();
                LogUtils.LOGD(TAG, "unzipped file: " + entry.getName() + " " + entry.getSize());
                LogUtils.LOGD(TAG, "unzipped file's path: " + outputFilePath);

                // Each import branch records the package with saveToDB after its refresh and then
                // removes the temporary file. A zip holding several tables therefore records the
                // package once per imported entry.
                if (entry.getName().equals(SQL_FILE_AIRPORTS)) {
                    Db.refreshAirportsTable(outputFilePath);
                    Db.getBaseDataSQL().saveToDB(mapModelState);
                    File file = new File(outputFilePath);
                    file.delete();
                } else if (entry.getName().equals(SQL_FILE_WAYPOINTS)) {
                    Db.refreshWaypointsTable(outputFilePath);
                    Db.getBaseDataSQL().saveToDB(mapModelState);
                    File file = new File(outputFilePath);
                    file.delete();
                } else if (entry.getName().equals(SQL_FILE_VRP_POINTS)) {
                    Db.refreshVrpPointsTable(outputFilePath);
                    Db.getBaseDataSQL().saveToDB(mapModelState);
                    File file = new File(outputFilePath);
                    file.delete();
                } else if (entry.getName().equals(SQL_FILE_AIRWAYS)) {
                    Db.refreshAirwaysTable(outputFilePath);
                    Db.getBaseDataSQL().saveToDB(mapModelState);
                    File file = new File(outputFilePath);
                    file.delete();
                } else if (entry.getName().equals(SQL_FILE_AIRWAYS_NAT)) {
                    Db.refreshAirwaysNatTable(outputFilePath);
                    Db.getBaseDataSQL().saveToDB(mapModelState);
                    File file = new File(outputFilePath);
                    file.delete();
                } else if (entry.getName().equals(SQL_FILE_CITIES)) {
                    Db.refreshCitiesTable(outputFilePath);
                    Db.getBaseDataSQL().saveToDB(mapModelState);
                    File file = new File(outputFilePath);
                    file.delete();
                } else if (entry.getName().equals(SQL_FILE_COUNTRIES)) {
                    Db.refreshCountriesTable(outputFilePath);
                    Db.getBaseDataSQL().saveToDB(mapModelState);
                    File file = new File(outputFilePath);
                    file.delete();
                } else if (entry.getName().equals(SQL_FILE_AIRWAYS_MBTILE)) {
                    Db.getBaseDataSQL().saveToDB(mapModelState);
                    replaceFile(unzippedFileNameInZip);
                } else if (entry.getName().equals(SQL_FILE_AIRBP)) {
                    Db.refreshAirBpTable(outputFilePath);
                    Db.getBaseDataSQL().saveToDB(mapModelState);
                    File file = new File(outputFilePath);
                    file.delete();
                } else {
                    LogUtils.LOGD(TAG, "replacing map: "  + unzippedFileNameInZip);
                    // Any entry not matched above is copied from the extraction directory into the
                    // map directory, replacing an existing file of the same name.
                    replaceFile(unzippedFileNameInZip);
                    LogUtils.LOGD(TAG, "replaced map: "  + unzippedFileNameInZip);
                }
            }
            zis.close();

            // The zip is deleted only after all entries are installed. A failure partway through
            // leaves it on disk, and checkZipFile can then skip the download on the next attempt
            // if its length still matches.
            try {
                File file = new File(zipPath);
                file.delete();
                LogUtils.LOGD(TAG, "zip file deleted: " + file.getAbsolutePath());
                isZipFileRemoved = true;
            } catch (Exception e) {
            }
            // Sets progress to complete, so the last tick reports the full total even when the
            // summed header sizes differ from the bytes actually written.
            mCurrentMapDownloadedSize = mCurrentMapTotalSize;
        } catch (IOException e) {
            LogUtils.LOGD(TAG, e.getMessage());
            // Removes the record for this map name through deleteMap before rethrowing.
            Db.getBaseDataSQL().deleteMap(mapName);
            throw new Exception(e.getMessage());
        } finally {
            try {
                if (entryOutputStream != null) {
                    entryOutputStream.close();
                }
                if (zis != null) {
                    zis.closeEntry();
                    zis.close();
                }
            } catch (IOException e) {
            }
        }
        return isZipFileRemoved;
    }

    @Override
    public int execute() {
        try {
            sendOnStartEvent();
        } catch (Exception e) {
            sendOnErrorEvent(e.getMessage());
            cancelTimer();
            mCountDownLatch.countDown();
            return RESULT_ERROR;
        }

        try {
            boolean isTaskEnded = startTask();
            if (isTaskEnded) {
                sendOnFinishEvent();
                cancelTimer();
                mCountDownLatch.countDown();
                return RESULT_FINISHED;
            } else {
                // False also covers no-network and no-space outcomes that already sent onError; in
                // the no-space case mIsCanceling is already set, so this onStopped event is
                // dropped.
                sendOnStoppedEvent();
                cancelTimer();
                mCountDownLatch.countDown();
                return RESULT_CANCELED;
            }
        } catch (Exception e) {
            sendOnErrorEvent(e.getMessage());
        }

        cancelTimer();
        mCountDownLatch.countDown();
        return RESULT_ERROR;
    }

    @Override
    public void onTimerTick() {
        // Forwards the current progress fields each tick, during both the download and the unzip
        // phases.
        sendInProgressEvent();
    }

    @Override
    public void stop() {
        // Sends onStopped before calling the base stop, then removes the downloaded zip so a later
        // run fetches it again instead of reusing a partial file; deletion errors are only logged.
        sendOnStoppedEvent();
        super.stop();
        try {
            File file = new File(getZipPath(mDataModelState.getFileName()));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "onStop| " + e.getMessage());
        }
    }
}
