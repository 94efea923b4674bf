/*
 * Fetches document information for a list of airport URNs from the server in batches and reports
 * progress and results through the job status callback. doWork checks reachability and refreshes
 * the token. getDocumentsByParties then splits the URNs into batches of up to PARTIAL_COUNT, and a
 * GetPartiesService task on a fixed thread pool sends each batch as a POST. Every task reports
 * back through one OnResultListener, which collects documents, retries a failed batch once and
 * counts down a shared latch that the job thread waits on. The executor, latch and active-task map
 * are instance fields shared with onCancel, which interrupts tasks and releases the latch.
 * Subclasses supply the URNs and handle the status updates.
 */
package com.DradeNor.activity.airport.list.jobs;

import lorrevio.App;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.jobs.LoginTokenJob;
import apinew.model.ApiAirportDocumentWrapper;
import apinew.rest.model.ApiResponseAirportDocs;

import com.DradeNor.activity.airport.AbstractGetDocsJob;
import com.DradeNor.activity.airport.details.jobs.AirportStateInfo;
import com.DradeNor.activity.airport.details.jobs.ApiRequestAirportDocumentsByUrns;
import com.DradeNor.activity.airport.details.jobs.LoadAirportDocsJob;
import com.DradeNor.activity.airport.details.page.AirportDetailsPage;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.DocumentListItem;
import com.DradeNor.utils.CountUpAndDownLatch;
import com.birbit.android.jobqueue.CancelReason;
import com.birbit.android.jobqueue.Params;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.google.gson.Gson;

import utils.CommonUrls;
import utils.ConnectionDetector;

import static utils.LogUtils.LOGD;
import static utils.LogUtils.LOGE;

public abstract class GetAirportsDocsToUpdateBaseJob extends AbstractGetDocsJob {

    public static final String TAG = GetAirportsDocsToUpdateBaseJob.class.getSimpleName();

    public static final String KEY_SECTION_ALL_DOCUMENTS = AirportDetailsPage.PAGE_ALL.getLabel().toUpperCase();
    /**
     * Number of times a failed batch is resubmitted; a batch whose error count goes above this is
     * counted as failed.
     */
    public final static int MAX_NUMBER_OF_RETRIES = 1;
    /**
     * Maximum number of URNs sent in one request batch.
     */
    public final static int PARTIAL_COUNT = 100;
    /**
     * Upper bound on pool threads, so at most ten batches are in flight at once.
     */
    public static final int MAXIMUM_COUNT_OF_THREADS = 10;
    public static final String ERROR_MESSAGE_CAN_T_FETCH_DOCUMENTS = "Failed to initiate download. Please try again";

    /**
     * Created for each run in getDocumentsByParties and shut down after the latch is released or
     * on cancel; executePartialTask submits only while it has not terminated.
     */
    public ExecutorService mPartialExecutor;
    /**
     * Counts batches still outstanding; each listener outcome counts it down once, while
     * onLostConnection and onCancel drop it to zero at once.
     */
    public CountUpAndDownLatch mCountDownLatch;
    /**
     * Futures of submitted batches keyed by batch key, removed as each batch reports, so onCancel
     * can interrupt those still running.
     */
    public final ConcurrentHashMap<String, Future> mActiveTasks = new ConcurrentHashMap<>();


    public GetAirportsDocsToUpdateBaseJob(@NonNull final String email, final String groupId) {
        // Priority 5, and the group id serves as both the job queue group and a tag.
        super(TAG, email, new Params(5).groupBy(groupId).addTags(groupId));
    }

    @NonNull
    public abstract List<String> getAirportUrns();

    /**
     * Callbacks through which a GetPartiesService reports its batch, identified by key; onStarted
     * fires once the first cancel check passes, and each run then ends in one of the other four
     * callbacks.
     */
    public interface OnResultListener {
        void onStarted(String key);

        void onFinish(String key, ApiResponseAirportDocs data);

        void onError(String key, String[] urns, String error);

        void onCanceled(String key);

        void onLostConnection(String key, String[] urns);
    }


    /**
     * Returns 0 when the connection is not HTTP or reading the code fails, and callers treat that
     * as a non-200 failure.
     */
    public static int getResponseCode(URLConnection conn) {
        if (conn instanceof HttpURLConnection) {
            try {
                return ((HttpURLConnection) conn).getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    public static void setMethod(URLConnection conn, String method) {
        if (conn instanceof HttpURLConnection) {
            try {
                ((HttpURLConnection) conn).setRequestMethod(method);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connect timeout is 30 seconds and read timeout 15 * 60000 ms, i.e. 15 minutes; the
     * Authorization header takes the rest client's current access token, which doWork syncs before
     * any batch opens a connection.
     */
    public static URLConnection openConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        URLConnection urlconnection = url.openConnection();
        urlconnection.setUseCaches(false);
        urlconnection.setConnectTimeout(30000);
        urlconnection.setReadTimeout(15 * 60000);

        String access_token = App.getRestClient().getAccessToken();
        urlconnection.setRequestProperty("Authorization", access_token);
        urlconnection.setRequestProperty("X-API-Version", "1.4");

        urlconnection.setRequestProperty("Content-Type", "application/json");
        return urlconnection;
    }

    /**
     * A null body sends nothing; otherwise input and output are enabled before the stream is
     * opened, and the stream is closed after writing.
     */
    public static void sendBody(URLConnection connection, String body) throws IOException {
        if (body != null) {
            connection.setDoInput(true);
            connection.setDoOutput(true);

            DataOutputStream printout = new DataOutputStream(connection.getOutputStream());
            printout.writeBytes(body);
            printout.flush();
            printout.close();
        }
    }

    /**
     * Each line is followed by '\r', so the original line breaks are normalised; this only changes
     * whitespace between JSON tokens.
     */
    public static String readResponse(InputStream is) throws IOException {
        final BufferedReader in = new BufferedReader(new InputStreamReader(is));
        final StringBuilder stringBuilder = new StringBuilder();
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
            stringBuilder.append(inputLine);
            stringBuilder.append('\r');
        }
        in.close();
        return stringBuilder.toString();
    }

    /**
     * Submits one batch and records its future under the key; a resubmission from onError uses the
     * same key and replaces the old entry.
     */
    private void executePartialTask(String key, String[] urns, OnResultListener listener) {
        if (mPartialExecutor != null && !mPartialExecutor.isTerminated()) {
            final Future task = mPartialExecutor.submit(new GetPartiesService(listener, key, urns));
            mActiveTasks.put(key, task);
        }
    }

    /**
     * Posts one batch of URNs and reports the outcome; the cancel checks between steps let a
     * cancelled job stop before its next network call.
     */
    public final class GetPartiesService implements Runnable {
        public final OnResultListener mListener;
        public final String[] mURNs;
        public final String mKey;


        public final Gson mGson = new Gson();

        public GetPartiesService(OnResultListener listener, String key, String[] urns) {
            this.mListener = listener;
            this.mURNs = urns;
            this.mKey = key;
        }

        @Override
        public void run() {
            if (isJobCanceled()) {
                mListener.onCanceled(mKey);
                return;
            }

            mListener.onStarted(mKey);
            URLConnection conn = null;
            try {
                conn = openConnection(CommonUrls.url_get_airport_documents);
            } catch (IOException e) {
                LOGE(TAG, e.getMessage());
                closeConnection(null);
                // A failure to open is reported as an ordinary error, so the listener may retry
                // this batch.
                mListener.onError(mKey, mURNs, ERROR_MESSAGE_CAN_T_FETCH_DOCUMENTS);
                return;
            }

            if (isJobCanceled()) {
                mListener.onCanceled(mKey);
                return;
            }
            setMethod(conn, "POST");
            if (isJobCanceled()) {
                mListener.onCanceled(mKey);
                return;
            }
            // The request body is the Gson JSON of the URN array wrapper.
            ApiRequestAirportDocumentsByUrns documentsRequest = new ApiRequestAirportDocumentsByUrns(mURNs);
            try {
                sendBody(conn, mGson.toJson(documentsRequest));
            } catch (IOException e) {
                LOGE(TAG, e.getMessage());
                closeConnection(conn);
                // A write failure is treated as lost connectivity, which cancels the whole job
                // instead of retrying this batch.
                mListener.onLostConnection(mKey, mURNs);
                return;
            }

            if (isJobCanceled()) {
                mListener.onCanceled(mKey);
                return;
            }

            // A 0 from getResponseCode falls into the error branch below.
            int responseCode = getResponseCode(conn);
            if (responseCode == 200) {
                try {
                    String responseContent = readResponse(conn.getInputStream());
                    ApiResponseAirportDocs data = mGson.fromJson(responseContent, ApiResponseAirportDocs.class);
                    LOGD(TAG, "onFinish: " + data);
                    mListener.onFinish(mKey, data);
                } catch (IOException e) {
                    closeConnection(conn);
                    LOGE(TAG, e.getMessage());
                    mListener.onError(mKey, mURNs, ERROR_MESSAGE_CAN_T_FETCH_DOCUMENTS);
                }
            } else {
                closeConnection(conn);
                mListener.onError(mKey, mURNs, ERROR_MESSAGE_CAN_T_FETCH_DOCUMENTS);
            }
        }

        private void closeConnection(URLConnection connection) {
            if (connection != null && connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * Submits every batch, blocks until the latch reaches zero, then builds one successful
     * response from the collected documents; result2 and errorTasks are written from pool threads,
     * so both are concurrent collections.
     */
    private ApiResponseAirportDocs executeGettingDocumentsPartially(CountUpAndDownLatch countDownLatch,
                                                                    List<String> countriesUrns,
                                                                    int partitionsCount,
                                                                    int partitionCount) {
        final CopyOnWriteArrayList<ApiAirportDocumentWrapper> result2 = new CopyOnWriteArrayList<>();
        final ConcurrentHashMap<String, Integer> errorTasks = new ConcurrentHashMap<>();
        final int howManyUrns = countriesUrns.size();

        final OnResultListener listener = new OnResultListener() {
            @Override
            public void onStarted(String key) {
                LOGD(TAG, "onStarted: " + key);
            }

            @Override
            public void onFinish(String key, ApiResponseAirportDocs data) {
                LOGD(TAG, "onFinish: " + key);
                // Unsuccessful or empty payloads are dropped but still count the batch as done.
                if (data != null && data.getStatus() != null && data.getStatus().isSuccess() && data.getDocuments() != null) {
                    result2.addAll(data.getDocuments());
                }
                mActiveTasks.remove(key);
                mCountDownLatch.countDown();
                sendProgressEvent(howManyUrns, mCountDownLatch.getCount(), partitionCount);
            }

            @Override
            public void onError(String key, String[] urns, String error) {
                LOGE(TAG, error);
                mActiveTasks.remove(key);
                // errorTasks counts failures per key: the first error stores 1 and resubmits, and
                // the second stores 2 and counts the latch down, so only a count above
                // MAX_NUMBER_OF_RETRIES is final.
                Integer count = errorTasks.get(key) == null ? 0 : errorTasks.get(key);
                if (!isJobCanceled() && count < MAX_NUMBER_OF_RETRIES) {
                    errorTasks.put(key, count + 1);
                    executePartialTask(key, urns, this);
                } else {
                    errorTasks.put(key, count + 1);
                    mCountDownLatch.countDown();
                }
            }

            @Override
            public void onCanceled(String key) {
                LOGD(TAG, "onCanceled");
                mActiveTasks.remove(key);
                mCountDownLatch.countDown();
            }

            @Override
            public void onLostConnection(String key, String[] urns) {
                LOGE(TAG, "onLostConnection");
                // Clears the bookkeeping, reports no internet and cancels the job; countDownAll
                // releases the waiting thread, which then sees the job as cancelled and returns
                // null.
                mActiveTasks.clear();
                errorTasks.clear();
                sendNoInternetEvent();
                onCancel(CancelReason.CANCELLED_WHILE_RUNNING, null);
                mCountDownLatch.countDownAll();
            }
        };

        int batches = 0;
        // With 250 URNs, partitionsCount is 2 and partitionCount 100, giving batches 0-100,
        // 100-200 and 200-250; with exactly 200 the second condition stops the loop at i = 2, so
        // no empty batch is made.
        for (int i = 0; i <= partitionsCount && i * partitionCount < howManyUrns; i++) {
            batches++;
            final int start = i * partitionCount;
            final int end = (i + 1) * partitionCount;
            // Clamps the last batch's end to the list size.
            final int size = end > howManyUrns ? howManyUrns : end;
            final List<String> subUrns = countriesUrns.subList(start, size);
            final String[] urns = subUrns.toArray(new String[subUrns.size()]);
            // The batch key is the string form of its URN array.
            executePartialTask(Arrays.toString(urns), urns, listener);
        }

        try {
            // An interrupt ends the wait early, and the method goes on with whatever has been
            // collected.
            countDownLatch.await();
        } catch (InterruptedException e) {
            LOGE(TAG, e.getMessage());
        }
        mPartialExecutor.shutdown();

        // Cancellation wins over any collected results.
        if (isJobCanceled()) {
            return null;
        }

        int failedBatches = 0;
        for (Integer count : errorTasks.values()) {
            if (count > MAX_NUMBER_OF_RETRIES) {
                failedBatches++;
            }
        }
        // Throws only when every batch has used up its retries; with partial failures the
        // documents that did arrive are returned, and doWork pads the missing URNs.
        if (failedBatches == batches) {
            throw new IllegalStateException(ERROR_MESSAGE_CAN_T_FETCH_DOCUMENTS);
        }

        ApiResponseAirportDocs documents = new ApiResponseAirportDocs();
        documents.setDocuments(result2);
        // Code 200 lets doWork pass its status check and go on to handleResponseAirportDocs.
        documents.getStatus().setCode(HttpURLConnection.HTTP_OK);
        documents.getStatus().setSuccess(true);
        return documents;
    }

    private ApiResponseAirportDocs getDocumentsByParties(@NonNull List<String> countriesUrns) {
        final int howManyUrns = countriesUrns.size();
        // For 250 URNs: partitionsCount 2, remainder 50 so partitionsMaxCount 3, threadsCount 3,
        // partitionCount 100. For 40 URNs: partitionsCount 0, partitionsMaxCount 1 and
        // partitionCount 40, so one batch holds them all.
        final int partitionsCount = howManyUrns / PARTIAL_COUNT;

        final boolean isRemainder = howManyUrns % PARTIAL_COUNT > 0;
        final int partitionsMaxCount = (isRemainder ? partitionsCount + 1 : partitionsCount);

        final int threadsCount = partitionsMaxCount < MAXIMUM_COUNT_OF_THREADS ? partitionsMaxCount : MAXIMUM_COUNT_OF_THREADS;
        final int partitionCount = howManyUrns > PARTIAL_COUNT ? PARTIAL_COUNT : howManyUrns;

        // The latch starts at the number of batches the loop will submit.
        mCountDownLatch = new CountUpAndDownLatch(partitionsMaxCount);
        mPartialExecutor = Executors.newFixedThreadPool(threadsCount);

        return executeGettingDocumentsPartially(mCountDownLatch, countriesUrns, partitionsCount, partitionCount);
    }

    /**
     * Maps each airport URN, in response order, to its locally loaded state, keeping airports not
     * yet downloaded or downloaded with entries in the all-documents section; wrappers with no
     * URN, sections or airport are skipped, and each entry costs one LoadAirportDocsJob.doWork
     * call.
     */
    @NonNull
    public static Map<String, AirportStateInfo> getAirportStateInfoMap(@NonNull String email,
                                                                       @NonNull ApiResponseAirportDocs airportDocsResponse,
                                                                       @NonNull List<Integer> states) {
        if (TextUtils.isEmpty(email) || airportDocsResponse == null || states == null || airportDocsResponse.getDocuments() == null) {
            throw new IllegalArgumentException("Please pass valid parameters!");
        }
        final Map<String, AirportStateInfo> outdatedAirportsDocs = new LinkedHashMap<>();

        for (int i = 0; i < airportDocsResponse.getDocuments().size(); i++) {
            ApiAirportDocumentWrapper wrapper = airportDocsResponse.getDocuments().get(i);
            if (wrapper == null || TextUtils.isEmpty(wrapper.getAirportUrn())) {
                continue;
            }
            String airportUrn = wrapper.getAirportUrn();
            AirportStateInfo airportInfo = LoadAirportDocsJob.doWork(email, airportUrn, states);
            Map<String, List<DocumentListItem>> sections = airportInfo.getDocuments();
            if (sections == null) {
                continue;
            }
            List<DocumentListItem> allDocs = sections.get(KEY_SECTION_ALL_DOCUMENTS);
            AirportListItem airport = airportInfo.getAirport();
            if (airport == null) {
                continue;
            }
            // Reads as: not downloaded, or downloaded with at least one document in the all
            // section.
            if (!airport.isDownloaded() || airport.isDownloaded() && allDocs != null && allDocs.size() > 0) {
                outdatedAirportsDocs.put(airportUrn, airportInfo);
            }
        }
        return outdatedAirportsDocs;
    }

    /**
     * Appends a wrapper with null documents for each requested URN missing from the response, so
     * callers see every URN; requesting A, B and C and receiving A gives A plus placeholders for B
     * and C. A null response or empty request list is returned unchanged.
     */
    @Nullable
    public static ApiResponseAirportDocs handleResponseAirportDocs(@NonNull List<String> requestedUrns,
                                                                   @NonNull ApiResponseAirportDocs responseAirportDocs) {
        if (responseAirportDocs == null || requestedUrns == null || requestedUrns.size() == 0) {
            return responseAirportDocs;
        }

        final List<ApiAirportDocumentWrapper> wrappers = responseAirportDocs.getDocuments() == null ? new ArrayList<>() : new ArrayList<>(responseAirportDocs.getDocuments());

        final List<String> receivedUrns = new ArrayList<>();
        for (int i = 0; i < wrappers.size(); i++) {
            receivedUrns.add(wrappers.get(i).getAirportUrn());
        }

        final List<String> uncompleted = new ArrayList<>(requestedUrns);
        // removeAll drops every occurrence, so a URN requested twice and received once gets no
        // placeholder.
        uncompleted.removeAll(receivedUrns);

        int size = uncompleted.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ApiAirportDocumentWrapper wrapper = new ApiAirportDocumentWrapper(uncompleted.get(i), null);
                wrappers.add(wrapper);
            }
        }
        responseAirportDocs.setDocuments(wrappers);
        return responseAirportDocs;
    }

    @NonNull
    private ApiResponseAirportDocs sendNoInternetEvent() {
        LOGD(TAG, "ping end point is not reachable");
        ApiResponseAirportDocs response = new ApiResponseAirportDocs();
        response.getStatus().setMessage("ping end point is not reachable");
        onJobStatusUpdate(STATUS_NO_INTERNET, response, "ping end point is not reachable");
        return response;
    }

    /**
     * Progress is maxCount minus partialCount times the batches still outstanding: with 250 URNs
     * and 100 per batch, a count of 2 gives 50 and a count of 1 gives 150. Nothing is sent once
     * the count is 0.
     */
    private void sendProgressEvent(int maxCount, int countDownValue, int partialCount) {
        if (countDownValue == 0) {
            return;
        }
        final ApiResponseAirportDocs response = new ApiResponseAirportDocs();
        response.setProgress(new ApiResponseAirportDocs.FetchingProgress(maxCount, maxCount - (partialCount * countDownValue)));
        onJobStatusUpdate(STATUS_ON_PROGRESS, response, null);
    }

    @Override
    public ApiResponseAirportDocs onExecuteRequest() throws Exception {
        return doWork();
    }

    @NonNull
    public ApiResponseAirportDocs doWork() {
        // If the ping host is unreachable, no request is made and the no-internet response is
        // returned.
        if (!ConnectionDetector.isReachablePingHost()) {
            return sendNoInternetEvent();
        }

        final List<String> airportUrns = getAirportUrns();

        final int countries = airportUrns.size();
        // No URNs means success with no documents and no network calls.
        if (countries == 0) {
            ApiResponseAirportDocs empty = new ApiResponseAirportDocs();
            empty.getStatus().setSuccess(true);
            return empty;
        }

        final ApiResponseAirportDocs response = new ApiResponseAirportDocs();
        response.setProgress(new ApiResponseAirportDocs.FetchingProgress(countries, 0));
        // Initial progress is 0 out of the URN count.
        onJobStatusUpdate(STATUS_ON_PROGRESS, response, null);

        // Refreshes the access token that openConnection reads for every batch.
        LoginTokenJob.httpTokenSync(App.getRestClient().getRefreshToken());

        final ApiResponseAirportDocs responseAirportDocs = getDocumentsByParties(airportUrns);
        // A null result from a cancelled job skips this check and is returned as is by
        // handleResponseAirportDocs.
        if (responseAirportDocs != null && responseAirportDocs.getStatus().getCode() != HttpURLConnection.HTTP_OK) {
            postJobStatus(STATUS_ON_ERROR, null, ERROR_MESSAGE_CAN_T_FETCH_DOCUMENTS);
            return responseAirportDocs;
        }
        return handleResponseAirportDocs(airportUrns, responseAirportDocs);
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable t) {
        LOGD(TAG, "onCancel");
        super.onCancel(cancelReason, t);

        // Interrupts running batches, stops the pool and releases the latch, so a thread waiting
        // in executeGettingDocumentsPartially returns; the null checks cover a cancel that arrives
        // before getDocumentsByParties has run.
        if (mActiveTasks != null && mActiveTasks.size() > 0) {
            final Set<String> tasks = mActiveTasks.keySet();
            for (String taskKey : tasks) {
                final Future future = mActiveTasks.get(taskKey);
                if (future != null) {
                    future.cancel(true);
                }
            }
            mActiveTasks.clear();
        }

        if (mPartialExecutor != null) {
            mPartialExecutor.shutdown();
        }
        if (mCountDownLatch != null) {
            mCountDownLatch.countDownAll();
        }
    }
}
