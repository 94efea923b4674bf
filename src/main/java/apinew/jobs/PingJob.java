/*
 * Sends a ping once a network is available and posts the response in a PingEvent on the default
 * EventBus, logging when the job is added, run and cancelled. It extends the queue's Job directly,
 * so it does not use the request and response steps of the other jobs. If httpPing throws, onRun
 * stops before posting, and no event is sent for that run.
 */
package apinew.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiResponse;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;

/**
 * Our ping job
 */
public class PingJob extends Job {
	public static final String TAG = PingJob.class.getSimpleName();

	public PingJob() {
		// The class name is both group and tag, so pings run one at a time and can be addressed
		// together.
		super(new Params(20).requireNetwork().groupBy(TAG).addTags(TAG));
	}

	@Override
	public void onAdded() {
		LogUtils.LOGD(TAG, TAG + " Job Added");
	}

	@Override
	public void onRun() throws Throwable {
		LogUtils.LOGD(TAG, TAG + " Job executing");
		ApiResponse apiResponse = HttpWrapper.httpPing();
		EventBus.getDefault().post(new PingEvent(apiResponse));
		LogUtils.LOGD(TAG, TAG + " Job executed");
	}

	@Override
	public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
		return null;
	}

	@Override
	public void onCancel(int cancelReason, @Nullable Throwable throwable) {
		LogUtils.LOGD(TAG, TAG + "  Job Cancelled");
	}

	/**
	 * Bus Event related to this job
	 */
	public static class PingEvent {
		public final ApiResponse resp;

		public PingEvent(ApiResponse resp) {
			this.resp = resp;
		}

		public ApiResponse getResponse() {
			return resp;
		}
	}

}
