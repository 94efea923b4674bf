/*
 * Background job that reconciles one airport's stored plate documents with the PDF files on disk
 * and reports the result on the EventBus. onExecuteRequest runs doWork, which loads the user's
 * documents from the database and passes them through checkFiles. checkFiles deletes stale files
 * and computes an overall download state, then processData groups the documents by section. The
 * job echoes back the caller's mark and airport URN, and onJobStatusUpdate wraps them with the
 * computed state into a LoadAirportDocsEvent for subscribers. Jobs of this type share one queue
 * group, so the job queue runs them one at a time.
 */
package com.DradeNor.activity.airport.details.jobs;

import lorrevio.App;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import apinew.HttpException403;
import apinew.jobs.BaseCommunicationRRJob;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.database.Db;
import com.DradeNor.database.SQL.AirportDocsSQL;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.DocumentListItem;
import com.DradeNor.database.model.airports.DocumentStateUtil;
import com.birbit.android.jobqueue.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.EventBus;

import utils.CommonUrls;
import utils.LogUtils;
import utils.Utils;

public class LoadAirportDocsJob extends BaseCommunicationRRJob<AirportStateInfo> {
    public static final String TAG = LoadAirportDocsJob.class.getSimpleName();

    /**
     * Caller-chosen tag copied unchanged into LoadAirportDocsEvent.mMark, letting subscribers tell
     * which action started this load; the job itself never branches on it.
     */
    public static final int MARK_UPDATE_DOCUMENT_LIST = 0;
    public static final int MARK_IS_AIRPORT_DOWNLOADED = 1;
    public static final int MARK_JUST_SYNCED = 2;
    public static final int MARK_PULL_DOWN = 3;

    /**
     * Overall airport state carried in the event: UNKNOWN is used only when the job produced no
     * AirportStateInfo, and checkFiles chooses among the other three.
     */
    public static final int AIRPORT_DOWNLOADING_STATE_UNKNOWN = 400;
    public static final int AIRPORT_DOWNLOADING_STATE_DOCUMENTS_DOWNLOADED = 100;
    public static final int AIRPORT_DOWNLOADING_STATE_NO_DOCUMENTS_DOWNLOADED = 300;
    public static final int AIRPORT_DOWNLOADING_STATE_DOCUMENTS_DOWNLOADED_PARTIALLY = 200;
    public static final String PDF_FILE_SUFFIX = ".pdf";


    /**
     * Always AirportDocsSQL.ALL_VALID_STATES; passed to getDocuments as the state filter.
     */
    public final List<Integer> mDocumentStates;
    public final String mAirportUrn;
    public final String mUserEmail;
    public final int mMark;

    public LoadAirportDocsJob(final int mark, final String userEmail, final String airportUrn) {
        // Priority 10; grouping by TAG makes the job queue run these jobs one after another, so
        // two of them never run their file checks at the same time.
        super(TAG, new Params(10)
                .groupBy(TAG).addTags(TAG));
        mAirportUrn = airportUrn;
        mUserEmail = userEmail;
        mMark = mark;
        mDocumentStates = AirportDocsSQL.ALL_VALID_STATES;
    }

    /**
     * Checks availability of the downloaded plates of this airport.
     * <p/>
     * Files of documents in a not valid state are deleted and their downloaded mark is cleared.
     * If every document is downloaded, the airport is marked as installed.
     *
     * @param documents  airport related docs
     * @param userEmail  current user email
     * @param airportUrn current airport urn
     * @return new airport state and airport related docs
     */
    public static Pair<Integer, List<DocumentListItem>> checkFiles(final List<DocumentListItem> documents,
                                                                   final String userEmail, final String airportUrn) {

        // Plates sit directly under storage root plus localPathPlates, one file per document named
        // docid plus ".pdf"; the directory is created when missing and the mkdirs result is not
        // checked.
        final String downloadPlatesPath = Utils.getStorage() + CommonUrls.localPathPlates;
        final File directory = new File(downloadPlatesPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        int index = 0;
        // Despite its name this counts the documents found valid in the first step, and it is
        // compared against the list size below.
        int airportDownloadedState = 0;

        // first step: count valid downloaded documents, delete files of not valid ones
        for (index = 0; index < documents.size(); index++) {
            final DocumentListItem doc = documents.get(index);
            final String docUrn = doc.getDocid();

            final boolean isFileExists = new File(downloadPlatesPath + docUrn + PDF_FILE_SUFFIX).exists();
            // A document counts as downloaded only when it belongs to this user, its stored state
            // is STATE_DOWNLOADED and its PDF is on disk; a missing file or another user's email
            // sends it to the switch below.
            final boolean isDocValid = TextUtils.equals(userEmail, doc.getUserEmail())
                    && doc.getDocumentState() == DocumentStateUtil.STATE_DOWNLOADED
                    && isFileExists;

            if (isDocValid) {
                airportDownloadedState = airportDownloadedState + 1;
                continue;
            }

            // Invalid documents in the first five states lose their file, and only a successful
            // delete resets the item to STATE_NOT_DOWNLOADED in memory and in the database, so a
            // document with no file on disk is left unchanged. Downloaded or has-update documents
            // that failed the check keep their file and are only logged; any other state does
            // nothing.
            switch (doc.getDocumentState()) {
                case DocumentStateUtil.STATE_UNKNOWN:
                case DocumentStateUtil.STATE_UNKNOWN_EFFECTIVE_DATE:
                case DocumentStateUtil.STATE_EFFECTIVE_DATE_IN_THE_FUTURE:
                case DocumentStateUtil.STATE_EXPIRED:
                case DocumentStateUtil.STATE_NOT_DOWNLOADED:
                boolean isDocumentFileDeleted = new File(downloadPlatesPath + docUrn + PDF_FILE_SUFFIX).delete();
                if (isDocumentFileDeleted) {
                    doc.includeInstalledDocument(DocumentStateUtil.STATE_NOT_DOWNLOADED, null);
                    Db.getAirportDocsSQL().clearDocumentDownloaded(userEmail, airportUrn, docUrn);
                }

                LogUtils.LOGD(TAG, "checkFiles: Deleted not valid doc: " + docUrn + ", : " + isDocumentFileDeleted);
                break;
                case DocumentStateUtil.STATE_DOWNLOADED:
                case DocumentStateUtil.STATE_DOWNLOADED_HAS_UPDATE:
                LogUtils.LOGD(TAG, "checkFiles: " + docUrn + "; downloaded or has update");
                break;
            }
        }

        // second step
        // check airport state (local documents). Maybe airport was `installed`.
        int fullDownloadState;
        // Worked cases: 5 documents all valid gives DOCUMENTS_DOWNLOADED and rewrites the
        // installed record. 2 of 5 valid gives PARTIALLY and 0 of 5 gives NO_DOCUMENTS, unless the
        // airport is already marked installed, which yields DOCUMENTS_DOWNLOADED anyway. An empty
        // list always takes this branch, so it reports NO_DOCUMENTS or, if installed,
        // DOCUMENTS_DOWNLOADED.
        if (documents.size() <= 0 || airportDownloadedState != documents.size()) {
            if (!Db.getAirportDocsSQL().isAirportInstalled(userEmail, airportUrn)) {
                fullDownloadState = (airportDownloadedState == 0)
                        ? AIRPORT_DOWNLOADING_STATE_NO_DOCUMENTS_DOWNLOADED
                        : AIRPORT_DOWNLOADING_STATE_DOCUMENTS_DOWNLOADED_PARTIALLY;
            } else {
                fullDownloadState = AIRPORT_DOWNLOADING_STATE_DOCUMENTS_DOWNLOADED;
            }
        } else {
            fullDownloadState = AIRPORT_DOWNLOADING_STATE_DOCUMENTS_DOWNLOADED;
            // Any existing installed record is removed before a new one is set, so the airport
            // ends with a freshly written installed record.
            Db.getAirportDocsSQL().removeAirportInstalled(userEmail, airportUrn);
            Db.getAirportDocsSQL().setAirportInstalled(userEmail, airportUrn);
        }

        // Returns the same list it was given, with items whose file was deleted now holding
        // STATE_NOT_DOWNLOADED.
        return new Pair<>(fullDownloadState, documents);
    }

    @Override
    public AirportStateInfo onExecuteRequest() throws Exception {
        // Runs the whole pipeline on the job thread with the values fixed at construction.
        return doWork(mUserEmail, mAirportUrn, mDocumentStates);
    }

    /**
     * Does nothing; this job hands its result to subscribers only through onJobStatusUpdate.
     */
    @Override
    public void onHandleResponse(final AirportStateInfo airportStateInfo)
            throws HttpException403 {
    }

    @Override
    public void onJobStatusUpdate(final int status, final AirportStateInfo airportStateInfo,
                                  final String errorMessage) {
        // Defaults used when no AirportStateInfo arrives: state UNKNOWN and a null airport and
        // null maps. The status and error message still go out, so subscribers learn of the
        // outcome.
        int airportDownloadingState = AIRPORT_DOWNLOADING_STATE_UNKNOWN;
        Map<String, List<DocumentListItem>> response = null;
        Map<String, Map<Long, Integer>> mapPositionUuid = null;
        AirportListItem airport = null;
        if (airportStateInfo != null) {
            airportDownloadingState = airportStateInfo.getDocumentsState();
            response = airportStateInfo.getDocuments();
            mapPositionUuid = airportStateInfo.getMapPositionUUID();
            airport = airportStateInfo.getAirport();
        }

        final LoadAirportDocsEvent loadAirportDocs = new LoadAirportDocsEvent(status, mMark, airport,
                airportDownloadingState, mapPositionUuid, response, errorMessage, mAirportUrn);
        // Posted on the default EventBus from the calling thread, so subscribers that touch views
        // must switch to the UI thread themselves.
        EventBus.getDefault().post(loadAirportDocs);
    }

    @NonNull
    public static AirportStateInfo doWork(final String userEmail, final String airportUrn,
                                          final List<Integer> documentStates) {
        // Reference time for the document query, in milliseconds: the last server date saved by
        // the app, or the device clock when none is saved yet.
        Date date = App.getLastSavedServerDate() != null
                ? App.getLastSavedServerDate() : new Date();
        long lastUpdateDate = date.getTime();

        // update local airport documents states ...
        int docState = checkFiles(Db.getAirportDocsSQL().getDocuments(lastUpdateDate, userEmail, documentStates, airportUrn), userEmail, airportUrn).first;
        List<DocumentListItem> airportDocs = checkFiles(Db.getAirportDocsSQL().getDocuments(lastUpdateDate, userEmail, documentStates, airportUrn), userEmail, airportUrn).second;

        AirportListItem airport = Db.getAirportDocsSQL().getAirportByUrn(airportUrn);
        // processData yields the position maps first and the section lists second;
        // AirportStateInfo takes them in that order, followed by the state.
        Pair<Map<String, Map<Long, Integer>>, Map<String, List<DocumentListItem>>> processedData = processData(airportDocs);
        return new AirportStateInfo(airport, processedData.first, processedData.second, docState);
    }

    /**
     * Each of '[', ',' and ']' is a separate delimiter and empty tokens are skipped, so "[A, B C]"
     * gives {"A", "B C"} and "[]" gives an empty array; only the ends of each token are trimmed.
     */
    @VisibleForTesting
    public static String[] getTokens(String str) {
        // splits a bracketed, comma separated list into trimmed tokens
        final StringTokenizer parser = new StringTokenizer(str, "[,]");
        // Sized up front by countTokens, so the loop fills it exactly.
        String[] tokens = new String[parser.countTokens()];
        int i = 0;
        while (parser.hasMoreTokens()) {
            tokens[i++] = parser.nextToken().trim();
        }
        return tokens;
    }

    /**
     * Builds two maps keyed alike: one list of documents per key and one uuid-to-position map per
     * key. Every document goes under the uppercased PAGE_ALL label with its index in the input
     * list, and also under each section token, kept in the case written. Example: d0 with "[A]"
     * and d1 with "[A,B]" give ALL {d0:0, d1:1}, A {d0:0, d1:1}, B {d1:0}.
     */
    public static Pair<Map<String, Map<Long, Integer>>, Map<String, List<DocumentListItem>>> processData(final List<DocumentListItem> documents) {
        Map<String, List<DocumentListItem>> response = new HashMap<>();
        Map<String, Map<Long, Integer>> mapPositionUuid = new HashMap<>();

        String allTypesString = AirportsPage.PAGE_ALL.getLabel().toUpperCase();
        // The all key is seeded before the loop, so it exists even when the document list is
        // empty.
        response.put(allTypesString, new ArrayList<DocumentListItem>());
        mapPositionUuid.put(allTypesString, new HashMap<Long, Integer>());

        for (int index = 0; index < documents.size(); index++) {
            DocumentListItem airportDocument = documents.get(index);

            response.get(allTypesString).add(airportDocument);
            mapPositionUuid.get(allTypesString).put((long) airportDocument.getUuid(), index);

            LogUtils.LOGD(TAG, airportDocument.getSections());
            final String[] tokens = getTokens(airportDocument.getSections());
            for (int currentPosition = 0; currentPosition < tokens.length; currentPosition++) {
                final String key = tokens[currentPosition];

                List<DocumentListItem> valueList = response.get(key);
                if (valueList == null) {
                    valueList = new ArrayList<>();
                    response.put(key, valueList);
                }
                valueList.add(airportDocument);

                Map<Long, Integer> items = mapPositionUuid.get(key);
                if (items == null) {
                    items = new HashMap<>();
                    mapPositionUuid.put(key, items);
                }
                // Position is the map size before insertion, which equals the document's index in
                // valueList as long as the uuids under one key are distinct.
                items.put((long) airportDocument.getUuid(), items.size());
            }
        }

        return new Pair<>(mapPositionUuid, response);
    }

    /**
     * Immutable result posted by onJobStatusUpdate; when the job produced no AirportStateInfo,
     * mAirport, mResponse and mMapPositionUuid are null and the state is UNKNOWN.
     */
    public static final class LoadAirportDocsEvent {
        public final int mStatus;
        public final int mMark;
        @Nullable
        public final AirportListItem mAirport;
        public final int mAirportDownloadingState;
        @Nullable
        public final Map<String, List<DocumentListItem>> mResponse;
        /**
         * Can be null too, in the same case as mResponse, although it carries no annotation.
         */
        public final Map<String, Map<Long, Integer>> mMapPositionUuid;
        @Nullable
        public final String mErrorMessage;
        @NonNull
        public final String mAirportUrn;

        public LoadAirportDocsEvent(final int status, final int mark, @Nullable final AirportListItem airport,
                                    final int airportDownloadingState,
                                    final Map<String, Map<Long, Integer>> mapPositionUuid,
                                    @Nullable final Map<String, List<DocumentListItem>> response,
                                    @Nullable final String errorMessage, @NonNull final String airportUrn) {
            mStatus = status;
            mMark = mark;
            mAirport = airport;
            mAirportDownloadingState = airportDownloadingState;
            mMapPositionUuid = mapPositionUuid;
            mResponse = response;
            mErrorMessage = errorMessage;
            mAirportUrn = airportUrn;
        }

        public int getStatus() {
            return mStatus;
        }

        @Nullable
        public AirportListItem getAirport() {
            return mAirport;
        }

        public int getMark() {
            return mMark;
        }

        @Nullable
        public Map<String, List<DocumentListItem>> getResponse() {
            return mResponse;
        }

        public int getAirportDownloadingState() {
            return mAirportDownloadingState;
        }

        public Map<String, Map<Long, Integer>> getMapPositionUuid() {
            return mMapPositionUuid;
        }

        @Nullable
        public String getErrorMessage() {
            return mErrorMessage;
        }

        @NonNull
        public String getAirportUrn() {
            return mAirportUrn;
        }
    }
}
