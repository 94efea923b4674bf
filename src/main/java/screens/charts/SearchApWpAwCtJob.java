/*
 * Runs a database search for a Location on the job queue and delivers the rows as a
 * LocationSearchResultEvent on the default EventBus. onRun reads _id, name and typeId from each
 * cursor row into a SearchResult. It checks isCancelled before reading, on every row and before
 * posting. A cancelled job posts nothing and closes the cursor on each exit path, while a null
 * cursor still posts an empty list.
 */
package screens.charts;

import android.database.Cursor;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.SearchResult;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class SearchApWpAwCtJob extends Job {
    public static final String TAG = SearchApWpAwCtJob.class.getSimpleName();
    public static final String SINGLE_INSTANCE_ID = SearchApWpAwCtJob.class.getSimpleName();

    public final Location mLocation;

    public SearchApWpAwCtJob(Location location) {
        // Priority 5, tagged with TAG; singleInstanceBy makes the queue keep at most one waiting
        // job with this id.
        super(new Params(5).addTags(TAG).singleInstanceBy(SINGLE_INSTANCE_ID));
        mLocation = location;
    }

    @Override
    public void onAdded() {
        LogUtils.LOGD("Job", TAG + " Added");
    }

    @Override
    public void onRun() {
        LogUtils.LOGD("Job", TAG + " Run");
        final ArrayList<SearchResult> results = new ArrayList<>();

        // The cursor may be null; the list then stays empty and is still posted unless the job is
        // cancelled.
        final Cursor airportSearchSQLCursor = Db.getAirportSearchSQL().getSearchApWpAwCtUwpCursor(mLocation);
        if (isCancelled()) {
            if (airportSearchSQLCursor != null) {
                airportSearchSQLCursor.close();
            }
            return;
        }

        if (airportSearchSQLCursor != null) {
            if (airportSearchSQLCursor.moveToFirst()) {
                do {
                    if (isCancelled()) {
                        airportSearchSQLCursor.close();
                        return;
                    }

                    // The cursor must expose the columns _id, name and typeId.
                    int id = airportSearchSQLCursor.getInt(airportSearchSQLCursor.getColumnIndex("_id"));
                    String name = airportSearchSQLCursor.getString(airportSearchSQLCursor.getColumnIndex("name"));
                    int type = airportSearchSQLCursor.getInt(airportSearchSQLCursor.getColumnIndex("typeId"));

                    // The last two constructor arguments are always 0.0 here.
                    SearchResult searchResult = new SearchResult(id, name, type, 0.0, 0.0);

                    results.add(searchResult);
                } while (airportSearchSQLCursor.moveToNext());
            }
            airportSearchSQLCursor.close();
        }

        if (isCancelled()) {
            return;
        }
        LocationSearchResultEvent event = new LocationSearchResultEvent(results);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {
        LogUtils.LOGD("Job", TAG + " Cancel");
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    /**
     * Carries the result list; getResults returns the same list reference the job built.
     */
    public static class LocationSearchResultEvent {
        public final ArrayList<SearchResult> mResults;

        public LocationSearchResultEvent(ArrayList<SearchResult> results) {
            mResults = results;
        }

        public ArrayList<SearchResult> getResults() {
            return mResults;
        }
    }
}
