/*
 * Background job that loads the airport list for a page, merges in the state of running download
 * tasks, and posts the result on the EventBus. onExecuteRequest reads a pair from the database, an
 * id-to-index BiMap and the row list. It attaches running task states to the matching rows and,
 * when a country is expanded, stores that country's row index in mScrollPos. onJobStatusUpdate
 * wraps the status, items, page, that index and the scroll flag in a LoadJobEvent, so subscribers
 * receive the position computed during execution.
 */
package com.DradeNor.activity.airport.list.page;

import android.text.TextUtils;
import android.util.Pair;

import androidx.collection.LongSparseArray;

import apinew.jobs.BaseCommunicationRRJob;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.downloadmanager.service.AbstractDownloadService;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.DradeNor.downloadmanager.tasks.TaskTypes;
import com.birbit.android.jobqueue.Params;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import com.google.common.collect.BiMap;

public class LoadAirportsByCountriesJob extends BaseCommunicationRRJob<Pair<BiMap<Long, Integer>, List<ListItemWrapper>>> {
    public static final String TAG = LoadAirportsByCountriesJob.class.getSimpleName();
    public final AirportsPage mPage;
    public final String mExpandedCountry;
    public final boolean mNeedScrollToCountry;
    /**
     * -1 means no scroll target; it stays -1 when the query returns null, no country is expanded,
     * or the expanded country's id is not in the index map.
     */
    public int mScrollPos = -1;

    public LoadAirportsByCountriesJob(AirportsPage page, String expandedCountry, boolean needScrollToCountry) {
        // Priority 10; grouping by TAG puts every instance of this job into one job-queue group,
        // so they run one at a time.
        super(TAG, new Params(10).groupBy(TAG));
        mPage = page;
        mExpandedCountry = expandedCountry;
        mNeedScrollToCountry = needScrollToCountry;
    }

    @Override
    public Pair<BiMap<Long, Integer>, List<ListItemWrapper>> onExecuteRequest() throws Exception {
        // Both halves describe the same rows, so indices taken from the map are used directly as
        // list positions below.
        final Pair<BiMap<Long, Integer>, List<ListItemWrapper>> items =
                Db.getAirportDocsSQL().getAirportsList(mExpandedCountry, mPage);

        final int type = TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS;

        if (items != null) {
            // Running tasks are keyed by row id; a row whose id has a running task takes that
            // TaskState as its state holder.
            LongSparseArray<TaskState> states = AbstractDownloadService.getRunningTasks(type);
            final BiMap<Long, Integer> indexMap = items.first;
            final List<ListItemWrapper> airportListItems = items.second;

            for (Long id : indexMap.keySet()) {
                if (id != null) {
                    TaskState state = states.get(id);
                    if (state != null) {
                        // Unboxing cannot hit null here, because id comes from the map's own key
                        // set.
                        final int pos = indexMap.get(id);
                        final ListItemWrapper listItemWrapper = airportListItems.get(pos);
                        listItemWrapper.setStateHolder(state);
                    }
                }
            }

            // Child tasks are known only by id, so each matching row gets a new TaskState marked
            // in progress; the int id is widened to long to match the map's keys. A row matched by
            // both loops keeps this in-progress state, because this loop runs second.
            List<Integer> chStates = AbstractDownloadService.getRunningChildTasks(type);
            for (int i = 0; i < chStates.size(); i++) {
                int id = chStates.get(i);
                final Integer pos = indexMap.get((long) id);
                if (pos != null) {
                    final ListItemWrapper listItemWrapper = airportListItems.get(pos);
                    if (listItemWrapper != null) {
                        final TaskState taskState = new TaskState(id);
                        taskState.setStateCode(TaskStateConstants.STATE_IN_PROGRESS);
                        listItemWrapper.setStateHolder(taskState);
                    }
                }
            }
            // This check runs once after the child-task loop, whether or not child tasks run.
            if (!TextUtils.isEmpty(mExpandedCountry)) {
                // The expanded country is looked up by the id that UUID.generateId derives from
                // its name; if that id maps to index 12, mScrollPos becomes 12.
                long idByCountry = UUID.generateId(mExpandedCountry);
                if (items.first.containsKey(idByCountry)) {
                    // IMPORTANT: this is the position
                    mScrollPos = (items.first.get(idByCountry));
                }
            }
        }

        // A null query result is returned as is, with no state merged and mScrollPos still -1.
        return items;
    }

    @Override
    public void onHandleResponse(Pair<BiMap<Long, Integer>, List<ListItemWrapper>> response) {
    }

    @Override
    public void onJobStatusUpdate(int status, Pair<BiMap<Long, Integer>, List<ListItemWrapper>> response, String arg) {
        // Each status update posts a new event, even when response is null; it carries mScrollPos
        // as last set by onExecuteRequest, or -1 before that.
        EventBus.getDefault().post(new LoadJobEvent(status, response, mPage, mScrollPos, mNeedScrollToCountry));
    }

    /**
     * Immutable snapshot of one status update; the constructor's expandedPos is stored as
     * mScrollPos and returned by getExpandedPos.
     */
    public static class LoadJobEvent {

        public final Pair<BiMap<Long, Integer>, List<ListItemWrapper>> mItems;
        public final int mStatus;
        public final AirportsPage mPage;
        public final int mScrollPos;
        public final boolean mNeedScrollToCountry;

        public LoadJobEvent(int status, Pair<BiMap<Long, Integer>, List<ListItemWrapper>> items, AirportsPage page, int expandedPos, boolean needScrollToCountry) {
            mStatus = status;
            mItems = items;
            mPage = page;
            mScrollPos = expandedPos;
            mNeedScrollToCountry = needScrollToCountry;
        }

        public int getExpandedPos() {
            return mScrollPos;
        }

        public Pair<BiMap<Long, Integer>, List<ListItemWrapper>> getItems() {
            return mItems;
        }

        public AirportsPage getPage() {
            return mPage;
        }

        public int getStatus() {
            return mStatus;
        }

        public boolean isNeedScrollToCountry() {
            return mNeedScrollToCountry;
        }
    }
}
