/*
 * Presents one airports list page. It keeps a selection of airports with per-country counts and
 * starts background jobs to load, delete and favourite airports. It also runs a per-country
 * document fetch that ends in a confirm-and-download flow. EventBus results are filtered by page
 * and posted to mUIHandler before they touch the view, while download-manager callbacks are
 * forwarded to the view directly. subscribeOnEvents has to run before any results can arrive, and
 * unSubscribeFromEvents is its pair. mRxScheduler and mTaskManager are filled by injection in the
 * constructor. A sticky fetch event links actionCheckJobState to a running fetch until
 * handleOnFinishFetchingByCountry removes it.
 */
package com.DradeNor.activity.airport.list.page;

import lorrevio.App;
import lorrevio.rx.RxScheduler;
import lorrevio.tasks.TaskManager;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import apinew.jobs.ResultStatus;
import apinew.rest.model.ApiResponseAirportDocs;

import com.DradeNor.Utils;
import com.DradeNor.activity.airport.AirportsUtils;
import com.DradeNor.activity.airport.DeleteAirportDocsJob;
import com.DradeNor.activity.airport.details.jobs.AirportStateInfo;
import com.DradeNor.activity.airport.details.page.AirportDetailsPage;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.LoadAirportsCountsJob;
import com.DradeNor.activity.airport.list.jobs.GetAirportsDocsToUpdateByCountryJob;
import com.DradeNor.activity.airport.list.page.dialogs.AirportDownloadUpdateCountryDialogFragment;
import com.DradeNor.activity.airport.list.tasks.GetAirportDocsByCountryTask;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.Country;
import com.DradeNor.database.model.airports.DocumentListItem;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.downloadmanager.DM;
import com.DradeNor.downloadmanager.client.DownloadListener;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.DradeNor.files.utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.Subscribe;
import com.google.common.collect.BiMap;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;

public class AirportsPagePresenterImpl implements AirportsPagePresenter, DownloadListener {
    public static final String TAG = AirportsPagePresenterImpl.class.getSimpleName();
    /**
     * Upper-cased label of the all-documents page. handleResults reads each airport's document map
     * under this key, so only documents in that section are counted and sized.
     */
    public static final String KEY_SECTION_ALL_DOCUMENTS = AirportDetailsPage.PAGE_ALL.getLabel().toUpperCase();
    public final AirportsPage mPage;
    public final AirportsPageView mView;
    public final Handler mUIHandler;
    public RxScheduler mRxScheduler;
    public TaskManager mTaskManager;
    public final Context mContext;
    /**
     * Name of the country whose airports are shown expanded, or null when none is.
     * onActionCountyOpen toggles it, and every list reload passes it to
     * LoadAirportsByCountriesJob.
     */
    public String mExpandedCountry;
    /**
     * Unique id of the last opened country, used by setExpandedCountry to find the country's row
     * index. It is set on both expand and collapse.
     */
    public long mExpandedCountryUUID;
    /**
     * Selected airports keyed by airport unique id. actionDeleteSelectedItems reads the values to
     * collect URNs for deletion.
     */
    public final LongSparseArray<AirportListItem> mSelectedAirportList = new LongSparseArray<>();
    /**
     * Number of selected airports per country unique id. isSelectedCountry treats a country as
     * selected when this count equals its installed airports count.
     */
    public final LongSparseArray<Integer> mSelectedCountryList = new LongSparseArray<>();
    /**
     * Id of the running fetch task, or empty when none is running. cancelGetDocumentsByCountryJob
     * passes it to the task manager.
     */
    public String mGetDocumentsByCountryTaskId = "";
    @SuppressWarnings("FieldCanBeLocal")
    public final DialogInterface.OnCancelListener mOnCancelUpdateDocumentsListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelGetDocumentsByCountryJob();
        }
    };

    public AirportsPagePresenterImpl(Context context, AirportsPageView view, AirportsPage page) {
        mContext = context;
        mView = view;
        mPage = page;
        // The no-argument Handler binds to the looper of the calling thread, so the presenter must
        // be built on the main thread for posted view updates to run there.
        mUIHandler = new Handler();
        // Fills mRxScheduler and mTaskManager, which actionCheckDocuments and
        // cancelGetDocumentsByCountryJob depend on.
        App.getAirportsComponent().inject(this);
    }

    /**
     * @param response - response from server
     * @param listener - callback receiving the result
     */
    public static void handleResults(Map<String, AirportStateInfo> response, OnHandleListener listener) {
        // Sums the number and file sizes of the documents in each airport's all-documents section.
        // airportCount is the map size, so an entry with null info still counts as an airport. For
        // example, two airports with 2 and 3 documents give airportCount 2 and allDocumentsCount
        // 5.
        int allDocumentsCount = 0;
        long allDocumentsSize = 0;
        int airportCount = 0;
        if (response != null && response.size() > 0) {
            airportCount = response.size();
            for (String airportUrn : response.keySet()) {
                AirportStateInfo push = response.get(airportUrn);
                if (push != null) {
                    Map<String, List<DocumentListItem>> airportDocuments = push.getDocuments();
                    if (airportDocuments != null && airportDocuments.containsKey(KEY_SECTION_ALL_DOCUMENTS)) {
                        List<DocumentListItem> documents = airportDocuments.get(KEY_SECTION_ALL_DOCUMENTS);
                        if (documents != null && documents.size() > 0) {
                            allDocumentsCount += documents.size();
                            for (DocumentListItem item : documents) {
                                allDocumentsSize += item.getFileSize();
                            }
                        }
                    }
                }
            }
        }
        // A null or empty response goes to onNothingToUpdate. Otherwise the listener gets the
        // counts, the total size from Utils.readableFileSizeInMBNoUnit, free storage in MB as
        // text, and the unit "MB".
        if (airportCount == 0) {
            listener.onNothingToUpdate();
        } else {
            listener.onDownload(airportCount, allDocumentsCount, Utils.readableFileSizeInMBNoUnit(allDocumentsSize),
                    String.valueOf(StorageUtils.getAvailableSpaceWithCacheMB(utils.Utils.getStorage())), "MB");
        }
    }

    /**
     * Update airport docs
     *
     * @param context  - app context
     * @param response - response from server
     */
    public static void updateAirports(Context context, int airportCount, Map<String, AirportStateInfo> response) {
        // Groups airport URNs by country name. Entries whose info has no Airport are skipped.
        final Map<String, List<String>> infos = new HashMap<>();
        for (String airportUrn : response.keySet()) {
            AirportStateInfo info = response.get(airportUrn);
            String country;
            Airport airport = info.getAirport();
            if (airport != null) {
                country = airport.getCountry();
                if (!infos.containsKey(country)) {
                    infos.put(country, new ArrayList<String>());
                }
                infos.get(country).add(airport.getUrn());
            }
        }
        // Starts one download per country, keyed by UUID.generateId of the country name. For
        // example, two airports in one country and one in another start two downloads, the first
        // carrying both URNs.
        for (String country : infos.keySet()) {
            List<String> list = infos.get(country);
            if (list != null && list.size() > 0) {
                DM.executeDownloadAirports(context, country, UUID.generateId(country), list.toArray(new String[list.size()]));
            }
        }
    }

    private void actionCheckDocuments(@DownloadingOptions.DownloadingMode int downloadingModeId, @NonNull Country country) {
        LogUtils.LOGD(TAG, "actionCheckDocuments: " + mPage);
        // The task id is the task class name, the same for every fetch. It is kept so that the
        // cancel listener can stop the task.
        mGetDocumentsByCountryTaskId = GetAirportDocsByCountryTask.class.getSimpleName();
        // The task works on the internet scheduler and delivers its results on the main thread,
        // for the given country, page and downloading mode.
        final GetAirportDocsByCountryTask getDocsTask = new GetAirportDocsByCountryTask(mGetDocumentsByCountryTaskId,
                mRxScheduler.internet(),
                AndroidSchedulers.mainThread(),
                country,
                mPage,
                downloadingModeId);
        mTaskManager.startTask(mGetDocumentsByCountryTaskId, getDocsTask);
    }

    @Override
    public void actionCheckJobState() {
        LogUtils.LOGD(TAG, "actionCheckJobState: " + mPage);
        // Replays the last sticky fetch event through onEvent when it belongs to this page, so the
        // view shows the fetch state again. Otherwise the progress display is hidden.
        GetAirportsDocsToUpdateByCountryJob.GetAirportDocsByCountryEvent event = EventBus.getDefault()
                .getStickyEvent(GetAirportsDocsToUpdateByCountryJob.GetAirportDocsByCountryEvent.class);
        if (event != null && event.getPage().equals(mPage)) {
            onEvent(event);
        } else {
            mView.onStoppedFetchingData(mPage.getLabel());
        }
    }

    @Override
    public void actionClearSelectedList() {
        // Clears both maps together so the per-country counts stay in step with the airport
        // selection.
        mSelectedAirportList.clear();
        mSelectedCountryList.clear();
        mView.onSelectedChanged(mSelectedAirportList.size());
    }

    @Override
    public void actionDeleteSelectedItems() {
        // With nothing selected, the view shows a notice and no dialog.
        int selectedItemsCount = mSelectedAirportList.size();
        if (selectedItemsCount == 0) {
            mView.showOnDeleteNoSelectedItems();
        } else {
            mView.showDeleteAirportsDialog(selectedItemsCount, new OnActionClickListener() {
                @Override
                public void onPositiveButtonClick() {
                    List<String> airportDocUrnList = new ArrayList<>();
                    // Iterates over a clone because unSelectAirportItem removes entries from the
                    // live array during the loop.
                    LongSparseArray<AirportListItem> cloneSelected = mSelectedAirportList.clone();
                    for (int i = 0; i < cloneSelected.size(); i++) {
                        final AirportListItem item = cloneSelected.valueAt(i);
                        // Only airport rows are deleted. Each is unselected here before the delete
                        // job runs, and the job's DeleteJobEvent later reloads the list.
                        if (item != null && item.isAirport()) {
                            airportDocUrnList.add(item.getUrn());
                            unSelectAirportItem(item.getUniqueId(), UUID.generateId(item.getCountry()));
                        }
                    }
                    final String[] urns = airportDocUrnList.toArray(new String[airportDocUrnList.size()]);
                    // Deletion runs as a background job tagged with this page and the user's
                    // email.
                    App.getImportantJobManager().addJobInBackground(new DeleteAirportDocsJob(mPage, UserInfo.getInstance().getEmail(), urns));
                }

                @Override
                public void onNegativeButtonClick() {

                }
            });
        }
    }

    @Override
    public void actionSelectAirportItem(int uniqueId, @NonNull AirportListItem item) {
        // Country counts are keyed by UUID.generateId of the country name, the same key that
        // updateAirports and the downloads use.
        int countryUniqueId = UUID.generateId(item.getCountry());
        // Toggles the airport: a selected airport is unselected, otherwise it is selected.
        if (!isSelectedAirport(uniqueId)) {
            selectAirport(uniqueId, item, countryUniqueId);
        } else {
            unSelectAirportItem(uniqueId, countryUniqueId);
        }
    }

    @Override
    public void actionSelectCountry(int countryUniqueId, @NonNull Country item) {
        // If the country is not fully selected, only its still unselected airports are added. A
        // fully selected country is cleared instead.
        boolean isSelectedCountry = isSelectedCountry(countryUniqueId, item);
        if (!isSelectedCountry) {
            // Reads the country's airports for this page from the database, querying once for the
            // null check and again for the items.
            if (Db.getAirportDocsSQL().getAirportsList(item.getCountryName(), mPage) != null) {
                List<ListItemWrapper> airports = Db.getAirportDocsSQL().getAirportsList(item.getCountryName(), mPage).second;
                if (airports != null && airports.size() > 0) {
                    for (int i = 0; i < airports.size(); i++) {
                        ListItemWrapper airport = airports.get(i);
                        // Only airport rows are selected; any other rows in the list are skipped.
                        if (airport.isAirport()) {
                            int airportUniqueId = airport.getUniqueId();
                            if (!isSelectedAirport(airportUniqueId)) {
                                selectAirport(airportUniqueId, ((AirportListItem) airport), countryUniqueId);
                            }
                        }
                    }
                }
            }
        } else {
            // Iterates over a clone for the same reason as in deletion. Airports are matched to
            // the country by name.
            LongSparseArray<AirportListItem> cloneSelected = mSelectedAirportList.clone();
            for (int i = 0; i < cloneSelected.size(); i++) {
                AirportListItem airport = cloneSelected.valueAt(i);
                if (TextUtils.equals(item.getCountryName(), airport.getCountry())) {
                    int airportUniqueId = airport.getUniqueId();
                    unSelectAirportItem(airportUniqueId, countryUniqueId);
                }
            }
        }
    }

    @Override
    public void subscribeOnEvents() {
        // Events from airport document download tasks reach this presenter through the
        // DownloadListener methods below.
        DM.subscribeOnTaskTypeEvents(mContext, TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS, this);
        // EventBus throws if an already registered subscriber registers again, so registration is
        // checked first. Unsubscribing checks the same way.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unSubscribeFromEvents() {
        DM.unSubscribeFromTaskTypeEvents(mContext, TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS, this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public AirportsPage getPage() {
        return mPage;
    }

    @Override
    public boolean isSelectedAirport(int uniqueId) {
        return mSelectedAirportList.get(uniqueId) != null;
    }

    @Override
    public boolean isSelectedCountry(int uniqueId, @NonNull Country item) {
        // A country counts as selected only when its selected count equals its installed airports
        // count. For example, 3 selected of 3 installed is selected, but 2 of 3 is not.
        return mSelectedCountryList.get(uniqueId) != null
                && mSelectedCountryList.get(uniqueId) == item.getInstalledAirportsCount();
    }

    @Override
    public void onActionAirportDownload(AirportListItem item) {
        // Downloads a single airport under its country's task id, together with the airport's
        // unique id. No request is made while offline.
        if (ConnectionDetector.isConnectedToInternet()) {
            DM.executeDownloadAirports(mContext,
                    item.getCountry(),
                    UUID.generateId(item.getCountry()),
                    item.getUrn(),
                    item.getUniqueId());
        } else {
            mView.onNoInternetConnection();
        }
    }

    @Override
    public void onActionAirportFavourite(AirportListItem item) {
        // Persists the favourite change and flips the in-memory flag, then refreshes the view, the
        // counts and the list.
        Db.getAirportDocsSQL().setAirportFavourite(item);
        item.triggerFavourite();
        mView.notifyListChanged();
        reloadAirportCount();
        onActionLoadList();
    }

    @Override
    public void onActionCountryReDownload(@NonNull final Country country) {
        LogUtils.LOGD(TAG, "onActionCountryReDownload: " + country);
        // The option id picked in the dialog becomes the downloading mode of the fetch.
        mView.showReDownloadCountry(country, new AirportDownloadUpdateCountryDialogFragment.OnOptionClickListener() {
            @Override
            public void onClick(int optionId) {
                actionCheckDocuments(optionId, country);
            }
        });
    }

    @Override
    public void onActionCountyDownload(@NonNull Country country) {
        if (ConnectionDetector.isConnectedToInternet()) {
            // A full country download goes through the same fetch-and-confirm flow as a
            // re-download, using OPTION_ID_DOWNLOAD_ALL.
            actionCheckDocuments(DownloadingOptions.OPTION_ID_DOWNLOAD_ALL, country);
        } else {
            mView.onNoInternetConnection();
        }
    }

    @Override
    public void onActionCountyOpen(Country country) {
        // Opening the already expanded country collapses it to null; any other country becomes the
        // only expanded one. The scroll flag is true only when a country is being expanded.
        mExpandedCountry = TextUtils.equals(mExpandedCountry, country.getCountryName()) ? null : country.getCountryName();
        mExpandedCountryUUID = country.getUniqueId();
        final LoadAirportsByCountriesJob job = new LoadAirportsByCountriesJob(mPage, mExpandedCountry, !TextUtils.isEmpty(mExpandedCountry));
        App.getImportantJobManager().addJobInBackground(job);
    }

    @Override
    public void onActionLoadList() {
        // Reloads the list, keeping the current expansion, without scrolling.
        final LoadAirportsByCountriesJob job = new LoadAirportsByCountriesJob(mPage, mExpandedCountry, false);
        App.getImportantJobManager().addJobInBackground(job);
    }

    @Override
    public void onActionNewLocation(Location location) {

    }

    @Override
    public void onActionSearch(String filter) {

    }

    @Override
    public void onActionStopAirportDownload(AirportListItem item) {
        // Stops one airport inside its country's task, using the same ids as
        // onActionAirportDownload.
        DM.stopChildTask(mContext, UUID.generateId(item.getCountry()), item.getUniqueId());
    }

    @Override
    public void onActionStopCountyDownload(Country item) {
        DM.stopTask(mContext, item.getUniqueId());
    }

    @Override
    public void onCanceled(StateHolder stateHolder) {
        mView.onCanceled(stateHolder);
    }

    @Override
    public void onClickAirportOpenDocs(AirportListItem item) {
        mView.onOpenAirportDetails(item.getUrn());
    }

    @Override
    public void onError(StateHolder stateHolder) {
        LogUtils.LOGD(TAG, "DownloadListener|onError: " + stateHolder.getTaskId());
        // Only the free-space message, compared ignoring case, reaches the view. Other download
        // errors are only logged.
        if ("not enough free space".equalsIgnoreCase(stateHolder.getInfo())) {
            mView.onNotEnoughSpaceWarning();
        }
    }

    @Override
    public void onFinished(StateHolder stateHolder) {
        mView.onFinished(stateHolder);
    }

    @Override
    public void onPaused(StateHolder stateHolder) {
        mView.onPaused(stateHolder);
    }

    @Override
    public void onProgress(StateHolder stateHolder) {
        mView.onProgress(stateHolder);
    }

    @Override
    public void onRejected(StateHolder stateHolder) {
        mView.onRejected(stateHolder);
    }

    @Override
    public void onStarted(StateHolder stateHolder) {
        mView.onStarted(stateHolder);
    }

    @Override
    public void onStopped(StateHolder stateHolder) {
        mView.onStopped(stateHolder);
    }

    /**
     * Shows the loaded airports list of this page
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(final LoadAirportsByCountriesJob.LoadJobEvent event) {
        // Events for other pages are ignored. Handling is posted to the UI handler because a plain
        // @Subscribe method runs on the posting thread.
        if (event != null && event.getPage() == mPage) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    final int status = event.getStatus();
                    switch (status) {
                        case ResultStatus.STATUS_ON_FINISHED:
                            // Marks the expanded country row before the list reaches the view.
                            // Only the finished status is handled.
                            setExpandedCountry(event.getItems(), mExpandedCountry);
                            // An empty item list shows the empty message instead of updating the
                            // list.
                            if (event.getItems().second.size() > 0) {
                                mView.updateList(event.getItems());
                                int expandedPos = event.getExpandedPos();
                                if (event.isNeedScrollToCountry()) {
                                    mView.scrollToPosition(expandedPos);
                                }
                            } else {
                                mView.showEmptyListMsg();
                            }
                            break;
                    }
                }
            });
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(final DeleteAirportDocsJob.DeleteJobEvent event) {
        if (event != null && event.getPage() == mPage) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    final int status = event.getStatus();
                    switch (status) {
                        case ResultStatus.STATUS_ON_FINISHED:
                        case ResultStatus.STATUS_ON_CANCELED:
                        case ResultStatus.STATUS_ON_ERROR:
                            // Any end of a delete, successful or not, reloads the list.
                            onActionLoadList();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Handles progress and results of fetching airport documents of a country
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(final GetAirportsDocsToUpdateByCountryJob.GetAirportDocsByCountryEvent event) {
        if (event == null) {
            return;
        }
        // Fetch events for other pages are ignored.
        if (!mPage.equals(event.getPage())) {
            return;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                int status = event.getStatus();
                switch (status) {
                    case ResultStatus.STATUS_ON_STARTED:
                        // Shows the progress display with the cancel listener and a display name
                        // built from the event's country name.
                        mView.onStartedFetchingData(mPage.getLabel(), mOnCancelUpdateDocumentsListener,
                                AirportsUtils.createCountryName(event.getCountryName()));
                        break;
                    case ResultStatus.STATUS_ON_PROGRESS:
                        ApiResponseAirportDocs.FetchingProgress progress = event.getFetchingProgress();
                        if (progress != null) {
                            mView.onUpdateFetchingData(mPage.getLabel(), progress.getTotalAirportsCount(),
                                    progress.getReceivedAirportsCount());
                        }
                        break;
                    case ResultStatus.STATUS_NO_INTERNET:
                        handleOnFinishFetchingByCountry();
                        mView.onNoInternetConnection();
                        break;
                    case ResultStatus.STATUS_ON_ERROR:
                        handleOnFinishFetchingByCountry();
                        mView.onErrorDuringFetchingDocuments(event.getErrorMessage());
                        // falls through
                    case ResultStatus.STATUS_ON_CANCELED:
                        handleOnFinishFetchingByCountry();
                        break;
                    case ResultStatus.STATUS_ON_FINISHED:
                        // Every terminal status first hides the progress, clears the task id and
                        // removes the sticky event.
                        handleOnFinishFetchingByCountry();
                        final Map<String, AirportStateInfo> airportStateInfoMap = event.getResponse();
                        // A null response shows the up-to-date dialog. An empty map reaches the
                        // same dialog through onNothingToUpdate.
                        if (airportStateInfoMap == null) {
                            mView.onShowAirportDocumentsUpToDateDialog();
                        } else {
                            handleResults(airportStateInfoMap, new OnHandleListener() {
                                @Override
                                public void onDownload(final int airportCount, final int allDocumentsCount,
                                                       final String selectedDocumentsSize,
                                                       final String freeSpace,
                                                       final String sizeUntil) {
                                    // The mode chosen when the fetch started, carried in the
                                    // event.
                                    final int downloadingModeId = event.getDownloadingModeId();
                                    mView.onShowDownloadingDocumentsDialog(downloadingModeId, new OnActionClickListener() {
                                        @Override
                                        public void onPositiveButtonClick() {
                                            // Space is checked only when the user confirms, by
                                            // comparing the selected size with free space as
                                            // parsed integers.
                                            if (!enoughSpace(selectedDocumentsSize, freeSpace)) {
                                                mView.onNotEnoughSpaceWarning();
                                            } else {
                                                // Both update and download-all start downloads
                                                // grouped by country; any other mode does nothing
                                                // here.
                                                switch (downloadingModeId) {
                                                    case DownloadingOptions.OPTION_ID_UPDATE:
                                                    case DownloadingOptions.OPTION_ID_DOWNLOAD_ALL:
                                                        updateAirports(mContext, airportCount, airportStateInfoMap);
                                                        break;
                                                }
                                            }
                                        }

                                        @Override
                                        public void onNegativeButtonClick() {
                                        }
                                    }, airportCount, allDocumentsCount, selectedDocumentsSize, freeSpace, sizeUntil);
                                }

                                @Override
                                public void onNothingToUpdate() {
                                    mView.onShowAirportDocumentsUpToDateDialog();
                                }
                            });
                        }
                        break;

                }
            }
        });
    }

    private void handleOnFinishFetchingByCountry() {
        LogUtils.LOGD(TAG, "hide in progress pop-up");
        mView.onStoppedFetchingData(mPage.getLabel());
        mGetDocumentsByCountryTaskId = "";
        // Removing the sticky event keeps actionCheckJobState from replaying a finished fetch.
        EventBus.getDefault().removeStickyEvent(GetAirportsDocsToUpdateByCountryJob.GetAirportDocsByCountryEvent.class);
    }

    private boolean enoughSpace(String availableSpace, String usedDiskSpace) {
        // Called with (selected size, free space), it returns true when the selected size is
        // strictly below free space. For example, "120" and "500" give true, while "500" and "500"
        // give false. If either string is not a plain integer, such as "1.5", the result is true.
        try {
            int availableDiskSpaceInt = Integer.parseInt(usedDiskSpace);
            int availableSpaceInt = Integer.parseInt(availableSpace);

            return availableSpaceInt < availableDiskSpaceInt;
        } catch (NumberFormatException e) {
            // unparsable sizes are treated as enough space
        }
        return true;
    }


    private void selectAirport(int uniqueId, AirportListItem airport, int countryUniqueId) {
        // Selecting an already selected airport would count it twice for its country, so callers
        // check isSelectedAirport first.
        mSelectedAirportList.put(uniqueId, airport);
        // increment country
        Integer countSelectedAirports = mSelectedCountryList.get(countryUniqueId);
        // A missing entry becomes 1; for example, an existing 2 becomes 3.
        mSelectedCountryList.put(countryUniqueId, countSelectedAirports == null ? 1 : ++countSelectedAirports);
        mView.onSelectedChanged(mSelectedAirportList.size());
    }

    private void unSelectAirportItem(int uniqueId, int countryUniqueId) {
        mSelectedAirportList.remove(uniqueId);
        // decrement country
        Integer counSelected = mSelectedCountryList.get(countryUniqueId);
        // A count of 1 becomes 0 and stays as an entry. The entry is removed only when it is
        // already 0 or missing.
        if (counSelected != null && counSelected > 0) {
            mSelectedCountryList.put(countryUniqueId, --counSelected);
        } else {
            mSelectedCountryList.remove(countryUniqueId);
        }
        mView.onSelectedChanged(mSelectedAirportList.size());
    }

    private void reloadAirportCount() {
        App.getImportantJobManager().addJobInBackground(new LoadAirportsCountsJob());
    }

    /**
     * Sets the expanded flag on the country row whose index data.first maps from
     * mExpandedCountryUUID. It runs only when a country name is set and both parts of the pair
     * have the same size, and the row at that index is cast to Country.
     */
    private void setExpandedCountry(@NonNull final Pair<BiMap<Long, Integer>, List<ListItemWrapper>> data, String country) {
        if (!TextUtils.isEmpty(country) && data.first != null && data.second != null && data.first.size() == data.second.size()) {
            final Integer countryIndex = data.first.get(mExpandedCountryUUID);
            if (countryIndex != null) {
                final Country c =  ((Country) data.second.get(countryIndex));
                c.setExpanded(true);
            } else {
                LogUtils.LOGD(TAG, "No expanded country");
            }
        }
    }

    public void cancelGetDocumentsByCountryJob() {
        // The id is empty when no fetch is running.
        mTaskManager.cancelTask(mGetDocumentsByCountryTaskId);
    }

    /**
     * Receives the result of handleResults: onDownload with the counts, size, free space and unit,
     * or onNothingToUpdate for an empty response.
     */
    public interface OnHandleListener {
        void onDownload(int airportCount, int allDocumentsCount, String location, String freeSpace, String sizeUntil);

        void onNothingToUpdate();
    }
}
