/*
 * Loads one airport's documents for a single category page, passes results and download progress
 * to the view, and handles open, refresh and delete actions. Job results arrive as event-bus
 * events from background threads; each is filtered by airport urn and posted to mUIHandler before
 * it touches the view. A download-manager listener for airport-document tasks updates single rows
 * and hides the delete-all footer when the airport's own task starts. subscribeOnEvents and
 * unSubscribeFromEvents attach and detach both the listener and the event-bus registration, and
 * the view calls them in step with its lifecycle.
 */
package com.DradeNor.activity.airport.details.page;

import lorrevio.App;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import apinew.jobs.ResultStatus;

import com.DradeNor.R;
import com.DradeNor.activity.airport.DeleteAirportDocsJob;
import com.DradeNor.activity.airport.details.jobs.GetAirportDocsJob;
import com.DradeNor.activity.airport.details.jobs.LoadAirportDocsJob;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.Document;
import com.DradeNor.database.model.airports.DocumentListItem;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.downloadmanager.DM;
import com.DradeNor.downloadmanager.client.DownloadListener;
import com.DradeNor.downloadmanager.client.SimpleDownloadListener;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.radaee.reader.FileInfo;
import com.radaee.reader.PDFViewActRR;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;
import utils.Utils;

public class AirportDetailsPagePresenterImpl implements AirportDetailsPagePresenter {

    public static final String TAG = "AirportDetailsPagePresenterImpl";
    public static final String PDF_FILE_SUFFIX = ".pdf";

    public final Context mContext;
    public final AirportDetailsPageView mView;
    /**
     * A Handler created with no arguments is bound to the looper of the thread that builds the
     * presenter, here the fragment's onCreate on the main thread, so posted runnables can touch
     * views.
     */
    public final Handler mUIHandler = new Handler();
    public final AirportDetailsPage mPage;
    public final AirportListItem mAirport;
    public final String mAirportUrn;
    public final String mAirportName;

    /**
     * Progress and finish both send the state holder to the view, which updates the matching row.
     */
    public final DownloadListener mDownloadListener = new SimpleDownloadListener() {

        @Override
        public void onFinished(StateHolder stateHolder) {
            super.onFinished(stateHolder);
            mView.onDocumentDownloaded(stateHolder);
        }

        @Override
        public void onProgress(StateHolder stateHolder) {
            super.onProgress(stateHolder);
            mView.onDocumentDownloaded(stateHolder);
        }

        @Override
        public void onStarted(StateHolder stateHolder) {
            // Only the task whose id equals the airport's unique id, not a per-document task,
            // hides the delete-all footer while it runs.
            if (stateHolder.getTaskId() == mAirport.getUniqueId()) {
                mView.hideDeleteAllItem();
            }
        }
    };

    public AirportDetailsPagePresenterImpl(Context context,
                                           AirportDetailsPageView view,
                                           AirportDetailsPage page,
                                           AirportListItem airport) {
        mContext = context;
        mView = view;
        mPage = page;
        mAirport = airport;
        mAirportUrn = airport.getUrn();
        // Placeholders stand in for empty codes: ICAO "EGLL" with no IATA code gives "EGLL / ---",
        // and both empty give "ZZZZ / ---".
        mAirportName = (TextUtils.isEmpty(mAirport.getIcao()) ? "ZZZZ" : mAirport.getIcao())
                + " / "
                + (TextUtils.isEmpty(mAirport.getIata()) ? "---" : mAirport.getIata());
    }

    private void canShowDeleteAirport(boolean condition) {
        if (condition) {
            mView.showDeleteAllItem();
        } else {
            mView.hideDeleteAllItem();
        }
    }

    /**
     * Builds the local file path from the storage root, the plates directory, the document id and
     * ".pdf"; the same rule is used for the opened file and for every file in the reader list.
     */
    private String getPath(String docid) {
        return Utils.getStorage() + CommonUrls.localPathPlates + docid + PDF_FILE_SUFFIX;
    }

    private void shouldHideLoadingIndicator(int mark) {
        LogUtils.LOGD(TAG, "shouldHideLoadingIndicator: " + mPage);

        // A mark of 1 or less leaves the spinner as it is; only a mark above 1 clears it.
        if (mark > 1) {
            mView.showLoadingProgress(false);
        }
    }

    private void shouldShowLoadingIndicator(int mark) {
        // Same mark threshold as for hiding, so a load with a mark of 1 or less never turns the
        // spinner on.
        if (mark > 1) {
            mView.showLoadingProgress(true);
        }

    }

    @Override
    public void actionDeleteAirport() {
        mView.showDeleteAirportDialog(mAirportName, new OnActionClickListener() {
            @Override
            public void onPositiveButtonClick() {
                UserInfo userInfo = UserInfo.getInstance();
                // The delete job runs on the app's job manager with the current user's email and
                // this airport's urn; cancelling the dialog does nothing.
                App.getImportantJobManager().addJobInBackground(
                        new DeleteAirportDocsJob(null, userInfo.getEmail(), mAirportUrn));
            }

            @Override
            public void onNegativeButtonClick() {
            }
        });
    }

    @Override
    public void actionOpenDocument(@NonNull Collection<DocumentListItem> documentsItems, @NonNull Document document) {
        String filename = getPath(document.getDocid());
        // Only the chosen document is checked on disk; the reader also receives paths for every
        // item in the collection, whether or not those files exist.
        if ((new File(filename)).exists()) {
            ArrayList<FileInfo> fileInfos = new ArrayList<>();
            for (DocumentListItem documentListItem : documentsItems) {
                String file = getPath(documentListItem.getDocid());
                fileInfos.add(new FileInfo(file, false));
            }
            Intent intent = new Intent(mContext, PDFViewActRR.class);
            intent.putExtra("PDF_FILE_PATH", filename);
            intent.putExtra("PDF_FILE_INFO_LIST", fileInfos);
            mContext.startActivity(intent);
        } else {
            mView.onFileNotExist(mContext.getString(R.string.file_not_downloaded));
        }
    }

    @Override
    public void onActionRefresh() {
        // When offline a dialog is shown, but the job is still queued and the spinner turned on;
        // the job's no-internet status then clears the spinner through the GetAirportDocsEvent
        // handler.
        if (!ConnectionDetector.isConnectedToInternet()) {
            mView.showNoInternetConnectionDialog();
        }
        App.getImportantJobManager().addJobInBackground(
                new GetAirportDocsJob(LoadAirportDocsJob.MARK_PULL_DOWN, UserInfo.getInstance().getEmail(), mAirportUrn));
        mView.showLoadingProgress(true);
    }

    @Subscribe
    public void onEvent(final LoadAirportDocsJob.LoadAirportDocsEvent event) {
        if (event == null) {
            return;
        }

        // Several pages and screens share the event bus, so events for other airports are dropped
        // before any UI work.
        if (!mAirportUrn.equals(event.getAirportUrn())) {
            return;
        }

        // Connectivity is sampled on the posting thread when the event arrives, and that value
        // decides later whether the no-data subtitle is shown.
        final boolean isOnlineNow = ConnectionDetector.isConnectedToInternet();
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                int mark = event.getMark();
                switch (event.getStatus()) {
                    case ResultStatus.STATUS_ON_STARTED:
                        shouldShowLoadingIndicator(mark);
                        break;
                    case ResultStatus.STATUS_ON_FINISHED:
                        Map<String, Map<Long, Integer>> mapAirportDocs = event.getMapPositionUuid();
                        Map<String, List<DocumentListItem>> airportDocs = event.getResponse();
                        LogUtils.LOGD(TAG, "PAGE: " + mPage);
                        // Results are grouped by upper-cased page label, so this page takes its
                        // own list and position map out of the shared response.
                        String key = mPage.getLabel().toUpperCase();
                        List<DocumentListItem> data = airportDocs.get(key);
                        Map<Long, Integer> mapPositions = mapAirportDocs.get(key);
                        if (data != null && data.size() > 0) {
                            mView.swapData(mapPositions, data);
                        } else {
                            mView.showNoDataMessage(isOnlineNow);
                        }
                        shouldHideLoadingIndicator(mark);
                        // Only the all-documents page controls the delete-all footer: it stays
                        // hidden while the download manager still runs this airport's download as
                        // a child of its country task.
                        if (AirportDetailsPage.PAGE_ALL.equals(mPage)) {
                            int airportId = UUID.generateId(mAirport.getCountry());
                            int documentId = UUID.generateId(mAirportUrn);
                            boolean isPendingAirportDownload =
                                    DM.isRunningChildTask(airportId, documentId);
                            if (isPendingAirportDownload) {
                                canShowDeleteAirport(false);
                            } else {
                                // With no running download, a mark of at least 1 and an airport in
                                // the event, the footer is shown exactly when that airport reports
                                // it is downloaded.
                                if (mark >= 1) {
                                    AirportListItem airport = event.getAirport();
                                    if (airport != null) {
                                        canShowDeleteAirport(airport.isDownloaded());
                                    }
                                }
                            }
                        }
                        break;
                    case ResultStatus.STATUS_ON_CANCELED:
                    case ResultStatus.STATUS_ON_ERROR:
                    case ResultStatus.STATUS_NO_INTERNET:
                        LogUtils.LOGD(TAG, event.getErrorMessage());
                        // The warning is visible only when the list is empty; the spinner is
                        // cleared whatever the mark.
                        mView.showNoInternetWarning();
                        mView.showLoadingProgress(false);
                        break;
                }
            }
        });
    }

    @Override
    public void subscribeOnEvents() {
        DM.subscribeOnTaskTypeEvents(mContext, TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS, mDownloadListener);
        // EventBus register throws if this object is already registered, and subscribeOnEvents is
        // called from both onCreate and onStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unSubscribeFromEvents() {
        DM.unSubscribeFromTaskTypeEvents(mContext, TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS, mDownloadListener);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(final GetAirportDocsJob.GetAirportDocsEvent event) {
        if (event == null) {
            return;
        }

        if (!mAirportUrn.equals(event.getAirportUrn())) {
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only failure outcomes of the fetch job are handled here; any other status is
                // ignored.
                switch (event.getStatus()) {
                    case ResultStatus.STATUS_ON_CANCELED:
                    case ResultStatus.STATUS_ON_ERROR:
                        LogUtils.LOGD(TAG, event.getErrorMessage());
                        mView.showLoadingProgress(false);
                        break;
                    case ResultStatus.STATUS_NO_INTERNET:
                        mView.showLoadingProgress(false);
                        mView.showNoInternetWarning();
                        break;
                }
            }
        });

    }
}
