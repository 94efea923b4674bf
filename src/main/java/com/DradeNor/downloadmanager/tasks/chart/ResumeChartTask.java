package com.DradeNor.downloadmanager.tasks.chart;

import lorrevio.App;

import androidx.annotation.NonNull;

import apinew.model.ProductContent;
import apinew.rest.model.ApiRequestDownloadProduct;

import com.DradeNor.downloadmanager.request.Request;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.tasks.StateListener;
import com.DradeNor.utils.CountUpAndDownLatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;

import utils.CommonUrls;
import utils.LogUtils;

/**
 * Handles a download resume of an already downloaded content.
 * It means that this task will try to download only missing part of the file (from downloaded size to content size).
 *
 * Server should support resume requests by sending an HTTP 206 Partial Content status line in response.
 * It contains the boundary and the Range header in the appropriate part header.
 * If the resume is not supported, the server sends a response with the 200 OK status line (a server not supporting this feature).
 * In case the server determines no overlap, an HTTP 416 Requested Range Not Satisfiable error is returned.
 */
public class ResumeChartTask extends ChartTask {

    public static final int HTTP_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    public final long mAlreadyDownloadedBytes;
    public final static String TAG = "ResumeChartTask";

    public ResumeChartTask(CountUpAndDownLatch countUpAndDownLatch, ProductContent productContent, StateHolder stateHolder, Request request, String userEmail, StateListener<String, ProductContent> stateNotifier) {
        super(countUpAndDownLatch, productContent, request, userEmail, stateNotifier);
        mAlreadyDownloadedBytes = stateHolder.getDownloadedSize();
        // Progress starts at the saved size, so reporting and the seek offset continue from there.
        mContentDownloadedProgress = mAlreadyDownloadedBytes;
    }

    @Override
    public boolean downloadFile(String filePath, HttpURLConnection connection) throws Exception {
        InputStream in = null;
        RandomAccessFile contentFile = null;

        try {
            final byte[] buffer = new byte[8192];
            int bytesRead;

            contentFile = new RandomAccessFile(filePath, "rw");
            in = connection.getInputStream();
            long downloadProgress = mContentDownloadedProgress;
            // Positions the write after the bytes already on disk, so the appended range continues
            // the partial file. Mode "rw" does not truncate, so existing content stays in place.
            contentFile.seek(downloadProgress);

            while ((bytesRead = in.read(buffer)) != -1) {
                // true is returned when the download was interrupted by cancellation
                if (mIsCanceling) {
                    // Any bytes already written stay in the file, and the finally block still
                    // closes everything.
                    return true;
                }
                contentFile.write(buffer, 0, bytesRead);
                downloadProgress += bytesRead;
                mContentDownloadedProgress = downloadProgress;
            }

        } catch (Exception e) {
            LogUtils.LOGD(TAG, e.getMessage());
            cancelTimer();
            throw new Exception("ERROR_DURING_DOWNLOADING");
        } finally {
            if (in != null) {
                in.close();
            }
            if (contentFile != null) {
                contentFile.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Returning false means the stream was read to the end without cancellation.
        return false;
    }

    @Override
    public boolean isNotValidResponseCode(int responseCode) throws Exception {
        LogUtils.LOGD(TAG, "response code = " + responseCode);
        // A 200 response carries the whole file, which would be corrupt if written at the resume
        // offset. A 416 means there is no overlap. Both abort with an exception instead of being
        // reported as an invalid code.
        if (responseCode == HTTP_REQUESTED_RANGE_NOT_SATISFIABLE || responseCode == HttpURLConnection.HTTP_OK) {
            //server does not support resume
            throw new Exception("ERROR_CAN_NOT_RESUME_DOWNLOADING");
        }

        return responseCode != HttpURLConnection.HTTP_PARTIAL;
    }

    @NonNull
    @Override
    public HttpURLConnection openURLConnection(String productId) throws IOException {
        final HttpURLConnection con = (HttpURLConnection) new URL(CommonUrls.BASE_URL + "api/product/download").openConnection();
        con.setConnectTimeout(20000);
        con.setReadTimeout(20000);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");
        // This open-ended range asks for everything from the first missing byte. For example, with
        // 5000 bytes saved it sends "bytes=5000-". It must equal the offset used by seek, which
        // starts from the same saved size.
        con.setRequestProperty("Range", "bytes=" + mAlreadyDownloadedBytes + "-" );
        // Under If-Range, a changed content version makes the server answer 200 with the full
        // file, which is then rejected above.
        con.setRequestProperty("If-Range", String.valueOf(mContentVersion));
        con.setRequestProperty("Authorization", App.getRestClient().getAccessToken());
        con.setRequestProperty("X-API-Version", "1.1");
        con.setDoOutput(true);
        con.setDoInput(true);
        final ApiRequestDownloadProduct apiRequestDownloadProduct = new ApiRequestDownloadProduct(Long.valueOf(productId));
        final String data = (new Gson().toJson(apiRequestDownloadProduct));
        final OutputStream os = con.getOutputStream();
        try (os) {
            os.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            con.disconnect();
            throw e;
        }
        con.connect();
        return con;
    }
}
