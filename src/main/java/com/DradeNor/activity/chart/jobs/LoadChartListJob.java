/*
 * Background job that loads chart shop items with their download state, can narrow them to fully
 * downloaded ones, and posts the result with a display mode on the default EventBus. The result
 * pairs a BiMap keyed by product id (as Long) with the item list. Every item dropped from the list
 * is also removed from the map under its product id, so both stay in step. The mode is chosen
 * after filtering, and a non-empty search outranks the downloaded-only view.
 */
package com.DradeNor.activity.chart.jobs;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.chart.model.ShopItemState;
import com.DradeNor.database.Db;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import com.google.common.collect.BiMap;
import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class LoadChartListJob extends Job {

    public static final String TAG = LoadChartListJob.class.getSimpleName();
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_DELETE = 1;
    public static final int MODE_SEARCH = 2;
    public final boolean mOnlyDownloaded;
    public final String mSearch;
    public final boolean mOnlyPurchased;
    public final boolean mShowExpired;
    /**
     * Assigned in onRun, not in the constructor, so it is meaningful only after the job has run.
     */
    public int mMode;

    public LoadChartListJob(final boolean onlyPurchased, final boolean onlyDownloaded, final boolean showExpired, @Nullable String search) {
        super(new Params(5).addTags(TAG));
        mOnlyDownloaded = onlyDownloaded;
        mSearch = search;
        // Downloaded-only implies purchased-only, so the query is narrowed too whenever
        // onlyDownloaded is true.
        mOnlyPurchased = onlyDownloaded ? true : onlyPurchased;
        mShowExpired = showExpired;
    }

    @Override
    public void onAdded() {
        LogUtils.LOGD("Job", TAG + " Added");
    }

    @Override
    public void onRun() throws Throwable {
        long startTime = Calendar.getInstance().getTimeInMillis();
        LogUtils.LOGD("Job", TAG + " Run");
        // Cancellation is checked before and after the query, so a job cancelled at either point
        // posts no result.
        if (isCancelled()) {
            return;
        }
        Pair<BiMap<Long, Integer>, List<ShopItemState>> list = Db.getShopItemsSQL().getShopItemsChartsWithState(mOnlyPurchased, mShowExpired, true, mSearch);

        if (isCancelled()) {
            return;
        }
        if (mOnlyDownloaded) {
            // An explicit iterator is used so items can be removed while walking the list;
            // removing through the list inside a for-each would throw
            // ConcurrentModificationException.
            for (Iterator<ShopItemState> iter = list.second.iterator(); iter.hasNext(); ) {
                ShopItemState item = iter.next();
                if (item.isDownloaded()) {
                    // drop items whose download is still in progress or just started
                    if (item.getStateCode() == TaskStateConstants.STATE_IN_PROGRESS || item.getStateCode() == TaskStateConstants.STATE_STARTED) {
                        list.first.remove(Long.valueOf(item.getProductId()));
                        iter.remove();
                        continue;
                    }
                } else {
                    list.first.remove(Long.valueOf(item.getProductId()));
                    iter.remove();
                    continue;
                }

               // product 999014 is never listed among downloaded charts
               if(item.getProductCode().equals("999014")) {
                   list.first.remove(Long.valueOf(item.getProductId()));
                   iter.remove();
               }
            }
        }
        final long spentTime = Calendar.getInstance().getTimeInMillis() - startTime;
        // Example: search "abc" with onlyDownloaded true gives MODE_SEARCH; an empty or null
        // search with onlyDownloaded true gives MODE_DELETE; an empty search without it gives
        // MODE_DEFAULT.
        if (!TextUtils.isEmpty(mSearch)) {
            mMode = MODE_SEARCH;
        } else if (mOnlyDownloaded) {
            mMode = MODE_DELETE;
        } else {
            mMode = MODE_DEFAULT;
        }
        LogUtils.LOGD("Job", TAG + " Finished in " + spentTime + "ms");
        EventBus.getDefault().post(new ResultEvent(list, mMode));
    }

    @Override
    public void onCancel(int i, @Nullable Throwable throwable) {
        LogUtils.LOGD("Job", TAG + " Cancel");
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    /**
     * Carries the same pair object the job filtered, together with the mode that was chosen for
     * it.
     */
    public static class ResultEvent {
        public final Pair<BiMap<Long, Integer>, List<ShopItemState>> mList;
        public final int mMode;

        public ResultEvent(Pair<BiMap<Long, Integer>, List<ShopItemState>> list, int mode) {
            mList = list;
            mMode = mode;
        }

        public Pair<BiMap<Long, Integer>, List<ShopItemState>> getList() {
            return mList;
        }

        public int getMode() {
            return mMode;
        }
    }
}
