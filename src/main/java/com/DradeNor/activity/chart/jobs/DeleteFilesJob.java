/*
 * Background job-queue task that deletes the local .mbtiles file of each chart document belonging
 * to the given product ids. It removes the chart's database row only when that file existed and
 * was actually deleted. onRun times doWork and then posts an empty ResultEvent on the default
 * EventBus, so subscribers learn that the pass ended but must re-query to see what changed.
 */
package com.DradeNor.activity.chart.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.database.Db;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import utils.CommonUrls;
import utils.LogUtils;
import utils.Utils;

public class DeleteFilesJob extends Job {

    public static final String TAG = "DeleteFilesJob";
    public final Integer[] mProductsId;


    public DeleteFilesJob(Integer... productsId) {
        // Priority 5, tagged with TAG so the queue can find or cancel these jobs by tag.
        super(new Params(5).addTags(TAG));
        mProductsId = productsId;
    }

    public void doWork() {
        // Product ids are resolved to chart document ids first; each id becomes a file name under
        // the maps folder of storage.
        for (String chartId : Db.getChartsSQL().getDocumentsIdsByProductId(mProductsId)) {
            try {
                String path = Utils.getStorage() + CommonUrls.localPathMaps + chartId + ".mbtiles";
                LogUtils.LOGD("Job", "DeleteFilesJob delete file: " + path);
                File file = new File(path);
                // A missing or undeletable file leaves its row in place, so the database never
                // loses a chart whose file is still on disk. Exceptions are swallowed per chart,
                // so one failure does not stop the loop.
                if (file.exists() && file.delete()) {
                    Db.getChartsSQL().deleteChart(chartId);
                }
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onAdded() {
        LogUtils.LOGD("Job", "DeleteFilesJob  Added");
    }

    @Override
    public void onRun() throws Throwable {
        long startTime = Calendar.getInstance().getTimeInMillis();
        LogUtils.LOGD("Job", "DeleteFilesJob Run");
        doWork();

        LogUtils.LOGD("Job", "DeleteFilesJob Finished in " + (Calendar.getInstance().getTimeInMillis() - startTime) + "ms");
        // Posted only after every chart has been tried, whether or not anything was deleted.
        EventBus.getDefault().post(new ResultEvent());
    }

    @Override
    public void onCancel(int i, @Nullable Throwable throwable) {
        LogUtils.LOGD("Job", "DeleteFilesJob Cancel");
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    public static class ResultEvent {

    }

}
