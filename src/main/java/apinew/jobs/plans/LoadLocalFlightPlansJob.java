/*
 * Reads a user's plans of one type from the local database, optionally narrowed by a search
 * string, and posts them as a LoadLocalFlightPlansEvent. doWork chooses the query. With no search
 * text it runs the plain type query. On Lollipop or later it runs a database-side search.
 * Otherwise it loads every plan and filters them in memory with performSearch, which keeps an item
 * when any of the five filters from createFilters matches the upper-cased text. The job makes no
 * network call, and onHandleResponse does nothing. The after-fetch flag is only passed through to
 * the event.
 */
package apinew.jobs.plans;

import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.jobs.BaseCommunicationRRJob;
import apinew.jobs.plans.filter.AdepFilter;
import apinew.jobs.plans.filter.AdepNameFilter;
import apinew.jobs.plans.filter.AdesFilter;
import apinew.jobs.plans.filter.AdesNameFilter;
import apinew.jobs.plans.filter.Filter;
import apinew.jobs.plans.filter.FlightLabelFilter;

import com.DradeNor.activity.plans.model.PlanDataWithHeader;
import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoadLocalFlightPlansJob extends BaseCommunicationRRJob<List<PlanDataWithHeader>> {

    public static final String TAG = LoadLocalFlightPlansJob.class.getSimpleName();

    /**
     * Keys run 0 to 4 with no gaps, so performSearch can treat its loop index as the key in
     * get(j). A new filter must take the next consecutive key.
     */
    public static SparseArray<Filter<PlanDataWithHeader, String>> createFilters() {
        final SparseArray<Filter<PlanDataWithHeader, String>> filters = new SparseArray<>();
        filters.put(0, new AdepFilter());
        filters.put(1, new AdesFilter());
        filters.put(2, new AdepNameFilter());
        filters.put(3, new AdesNameFilter());
        filters.put(4, new FlightLabelFilter());
        return filters;
    }

    public final String mUserEmail;
    public final AbstractPlansJob.Type mType;
    public final String mSearchString;
    /**
     * Not final. Only the boolean constructor sets it, after delegating; the search constructor
     * leaves it false.
     */
    public boolean mIsExecutedAfterFetch;

    public LoadLocalFlightPlansJob(String userEmail, AbstractPlansJob.Type type, boolean isExecutedAfterFetch) {
        // A null search string makes doWork take the unfiltered query.
        this(userEmail, type, null);
        mIsExecutedAfterFetch = isExecutedAfterFetch;
    }

    public LoadLocalFlightPlansJob(String userEmail, AbstractPlansJob.Type type, String searchString) {
        // All instances share one group, so they run in the order they were queued and their
        // events arrive in that order.
        super(TAG, new Params(PRIORITY_100)
                .groupBy(TAG));

        mUserEmail = userEmail;
        mType = type;
        mSearchString = searchString;
    }

    @Nullable
    public static List<PlanDataWithHeader> doWork(AbstractPlansJob.Type type, String userEmail, String searchString) {
        // Both null and empty search text count as "no search".
        if (TextUtils.isEmpty(searchString)) {
            return Db.getFlightsListSQL().getFlightsByType(type, userEmail);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Db.getFlightsListSQL().getFlightsByTypeAndSearch(type, userEmail, searchString);
        }

        return performSearch(Db.getFlightsListSQL().getFlightsByType(type, userEmail), searchString);
    }

    /**
     * searchText must be non-null because it is upper-cased first. The filters receive the
     * upper-cased text, so matching depends on how each filter compares the item's fields. The
     * break after the first match adds each item at most once and keeps the input order. A header
     * entry survives only if some filter matches it.
     */
    public static List<PlanDataWithHeader> performSearch(List<PlanDataWithHeader> items, String searchText) {
        final String search = searchText.toUpperCase();
        final List<PlanDataWithHeader> result = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            final PlanDataWithHeader item = items.get(i);

            // A fresh set of filters is created for every item rather than once per search.
            final SparseArray<Filter<PlanDataWithHeader, String>> filters = createFilters();
            for (int j = 0; j < filters.size(); j++) {
                final Filter<PlanDataWithHeader, String> current = filters.get(j);
                if (current.hasMatch(item, search)) {
                    result.add(item);
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public List<PlanDataWithHeader> onExecuteRequest() throws Exception {
        return doWork(mType, mUserEmail, mSearchString);
    }

    @Override
    public void onHandleResponse(List<PlanDataWithHeader> response) {
        // do nothing
    }

    @Override
    public void onJobStatusUpdate(int status, List<PlanDataWithHeader> response, String errorMessage) {
        // The list, search text and flag are passed through as they are, so subscribers can tell a
        // plain load from a search and from a load that follows a server fetch.
        EventBus.getDefault().post(new LoadLocalFlightPlansEvent(status, mType, response, mSearchString, mIsExecutedAfterFetch));
    }

    public static class LoadLocalFlightPlansEvent {
        public final int mStatus;
        public final AbstractPlansJob.Type mType;
        public final List<PlanDataWithHeader> mItems;
        public final String mSearch;
        public final boolean mIsExecutedAfterFetch;

        public LoadLocalFlightPlansEvent(int status, AbstractPlansJob.Type type, @NonNull List<PlanDataWithHeader> items, String searchText, boolean isExecutedAfterFetch) {
            mStatus = status;
            mItems = items;
            mType = type;
            mSearch = searchText;
            mIsExecutedAfterFetch = isExecutedAfterFetch;
        }

        public List<PlanDataWithHeader> getItems() {
            return mItems;
        }

        public String getSearchText() {
            return mSearch;
        }

        public int getStatus() {
            return mStatus;
        }

        public AbstractPlansJob.Type getType() {
            return mType;
        }

        public boolean isExecutedAfterFetch() {
            return mIsExecutedAfterFetch;
        }

        /**
         * Search mode means the search text was non-empty, matching the test doWork uses to decide
         * whether to filter.
         */
        public boolean isSearchMode() {
            return !TextUtils.isEmpty(mSearch);
        }
    }
}
