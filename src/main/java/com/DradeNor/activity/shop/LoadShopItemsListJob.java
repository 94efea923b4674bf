/*
 * Background job that loads the shop items for one Pages tab from the local database and posts
 * them, with the page, as a ResultEvent on the default EventBus. onRun records a start time, and
 * finishJob turns it into the elapsed time, logs it and posts the result. A job cancelled before
 * the query still posts a ResultEvent, with an empty list, so subscribers always get a result for
 * the page.
 */
package com.DradeNor.activity.shop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.ShopItem;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class LoadShopItemsListJob extends Job {

    public static final String TAG = LoadShopItemsListJob.class.getSimpleName();

    public final Pages mPage;

    /**
     * Holds the start timestamp during onRun, then the elapsed milliseconds after finishJob. For
     * example, a start of 1000 and a finish of 1250 leave 250.
     */
    public long mTime;

    public LoadShopItemsListJob(Pages page) {
        // Priority 5, tagged with TAG so that ShopFragment.onStop can cancel every queued job of
        // this type by that tag.
        super(new Params(5).addTags(TAG));
        mPage = page;
    }

    private void finishJob(ArrayList<ShopItem> data) {
        // Converts the stored start time into a duration, so finishJob must run only after onRun
        // has set mTime.
        mTime = Calendar.getInstance().getTimeInMillis() - mTime;
        LogUtils.LOGD("Job", TAG + " Finished in " + mTime + "ms; items count:" + data.size());
        EventBus.getDefault().post(new ResultEvent(mPage, data));
    }

    @Override
    public void onAdded() {
        LogUtils.LOGD("Job", TAG + " Added");
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {
        LogUtils.LOGD("Job", TAG + " Cancel");
    }

    @Override
    public void onRun() throws Throwable {
        mTime = Calendar.getInstance().getTimeInMillis();
        LogUtils.LOGD("Job", TAG + " Run");


        ArrayList<ShopItem> list = new ArrayList<>();

        // Checked once, before the database query, so a cancellation that arrives during the query
        // does not stop the result from being posted.
        if (isCancelled()) {
            finishJob(list);
            return;
        }

        finishJob(Db.getShopItemsSQL().getShopItems(mPage));
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    /**
     * EventBus payload that pairs the loaded list with the page it belongs to, so subscribers can
     * route it to the matching tab.
     */
    public static class ResultEvent {

        public final Pages mPage;
        public final ArrayList<ShopItem> mList;

        public ResultEvent(Pages page, ArrayList<ShopItem> list) {
            mPage = page;
            mList = list;
        }

        public ArrayList<ShopItem> getList() {
            return mList;
        }

        public Pages getPage() {
            return mPage;
        }
    }
}
