/*
 * Background job that, when the job queue runs it, posts an AddPointEvent carrying its track id on
 * the default EventBus, so that subscribers do the actual point handling. A negative id is only
 * logged as an error.
 */
package utils.track;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

public class AddPointJob extends Job {

    public final String TAG = "AddPointJob";
    public final long trackId;

    public AddPointJob(long trackId) {
        // Priority 5. Jobs that share the group name run one after another in the queue, so posted
        // point events never overlap.
        super(new Params(5)
                .groupBy("AddPointJob"));
        this.trackId = trackId;
    }

    @Override
    public void onAdded() {
        LogUtils.LOGD(TAG, "AddPoint Job Added");
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {
        LogUtils.LOGD(TAG, "AddPoint Job Cancelled");
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    @Override
    public void onRun() throws Throwable {
        LogUtils.LOGD(TAG, "AddPoint Job executing");
        if (isCancelled()) {
            LogUtils.LOGD(TAG, "Job is cancelled");
        } else {
            LogUtils.LOGD(TAG, "AddPoint Job executed");
            // Ids below zero get an error log and no event. Zero is accepted.
            if(trackId >= 0) {
                EventBus.getDefault().post(new AddPointEvent(trackId));
            } else {
                LogUtils.LOGE(TAG, "AddPoint Job executed with trackId < 0: " + trackId);
            }
        }
    }
}
