/*
 * Shared request flow for REST jobs. executeJob reports STARTED, calls the subclass's
 * onExecuteRequest, passes the result to onHandleResponse and reports FINISHED. It checks for
 * cancellation between steps and reports CANCELED or ERROR wherever a step stops the flow. An
 * HttpException403 from either step calls repeatJob, which refreshes the access token under a lock
 * shared by all jobs and then runs the whole flow once more. Every status goes through
 * postJobStatus, which logs it and then passes it to the subclass's onJobStatusUpdate, and queue
 * runs enter through onRun.
 */
package apinew.jobs;

import lorrevio.App;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import apinew.HttpException403;
import apinew.LogoutException;
import apinew.events.LoginTokenEvent;
import apinew.rest.model.ApiResponseAuth;

import com.DradeNor.R;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.birbit.android.jobqueue.TagConstraint;

import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;
import utils.UserInfo;

public abstract class BaseCommunicationRRJob<T> extends BaseRRJob implements ResultStatus {

    /**
     * Number of retries each job instance gets after a 403; repeatJob compares mJobRunCounter
     * against this value.
     */
    public static final int MAX_JOB_RUN = 1;
    /**
     * Static, so token refreshes from all job instances run one at a time.
     */
    public static final Object mLock = new Object();
    /**
     * Static time of the last successful token refresh, starting at class load. Each job compares
     * the time of its own 403 with this value to see whether another job has already refreshed the
     * token.
     */
    public static final AtomicLong timeJobLastLoginSuccess = new AtomicLong(System.currentTimeMillis());

    public final String mTag;
    public String mCanceled;
    public boolean mIsCancelled;

    /**
     * Kept per instance, so each job object gets its own single retry.
     */
    public int mJobRunCounter = 0;
    public long timeJobGot403Error;

    public BaseCommunicationRRJob(final String tag, final Params params) {
        super(params);
        mTag = tag;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    public void executeJob() throws LogoutException {
        postJobStatus(STATUS_ON_STARTED, null, null);
        if (isJobCanceled()) {
            postJobStatus(STATUS_ON_CANCELED, null, mCanceled);
            return;
        }
        T response = null;
        try {
            response = onExecuteRequest();
        } catch (HttpException403 t) {
            timeJobGot403Error = System.currentTimeMillis();
            // When no retry is made, response stays null and the flow continues to the cancel
            // check and then to onHandleResponse with null.
            if (repeatJob()) return;
        } catch (Exception e) {
            postJobStatus(STATUS_ON_ERROR, null, e.getMessage());
            return;
        }

        // Checked again after the request so that a job cancelled during the request does not
        // process its response.
        if (isJobCanceled()) {
            postJobStatus(STATUS_ON_CANCELED, null, mCanceled);
            return;
        }

        try {
            onHandleResponse(response);
        } catch (HttpException403 t) {
            timeJobGot403Error = System.currentTimeMillis();
            // A true result means the nested run has already posted its own statuses, so nothing
            // more is reported here.
            if (repeatJob()) return;
            postJobStatus(STATUS_ON_ERROR, null, t.getMessage());
            return;
        } catch (Exception e) {
            postJobStatus(STATUS_ON_ERROR, null, e.getMessage());
            return;
        }

        if (isJobCanceled()) {
            postJobStatus(STATUS_ON_CANCELED, null, mCanceled);
            return;
        }
        // This is the only call that passes a non-null response to postJobStatus.
        postJobStatus(STATUS_ON_FINISHED, response, null);
    }

    /**
     * Refreshes the access token after a 403 and runs the job once more,
     * or cancels the jobs with this tag if the login did not succeed.
     * Returns true when the job ran once more, which reported its own statuses.
     */
    private boolean repeatJob() throws LogoutException {
        synchronized (mLock) {
            // The counter is post-incremented. The first 403 sees 0 < 1 and goes on, which sets
            // the counter to 1; a second 403 in the same instance sees 1 < 1 and returns false.
            if (mJobRunCounter++ < MAX_JOB_RUN) {
                // Refreshes only if no login has succeeded since this job's 403; if another job
                // refreshed in the meantime, this job just reruns with the new token.
                if (timeJobLastLoginSuccess.get() < timeJobGot403Error) {
                    ApiResponseAuth response = LoginTokenJob.httpTokenSync(App.getRestClient().getRefreshToken());
                    // The tokens are stored on the REST client and in UserInfo only when the
                    // response has login data with a non-empty refresh token.
                    if (response.getLoginData() != null && !TextUtils.isEmpty(response.getLoginData().getRefreshToken())) {
                        App.getRestClient().setAccessToken(response.getLoginData().getAccessToken());
                        App.getRestClient().setRefreshToken(response.getLoginData().getRefreshToken());
                        UserInfo.getInstance().setAccessToken(response.getLoginData().getAccessToken());
                        UserInfo.getInstance().setRefreshToken(response.getLoginData().getRefreshToken());
                    }
                    LogUtils.LOGD(mTag, "Called to login. Result: " + response.status.isSuccess());
                    // A success records the login time. A 403 or 422 from the refresh itself posts
                    // LoginTokenEvent and throws LogoutException, which leaves the lock and
                    // reaches onRun or the sync caller.
                    if (response.status.isSuccess()) {
                        timeJobLastLoginSuccess.set(System.currentTimeMillis());
                    } else if (response.status.code == HTTP_CODE_403 || response.status.code == HTTP_CODE_422) {
                        EventBus.getDefault().post(new LoginTokenEvent(HTTP_CODE_403));
                        throw new LogoutException("Login result is: " + response.status.code + " error occurs. App must be log out.");
                    }
                }
                // Reruns only when a login is newer than the 403. For example, a 403 at t=1000 and
                // a refresh at t=1200 give 1200 > 1000, so the job reruns. The nested executeJob
                // re-enters this monitor on the same thread, which Java's reentrant locks allow.
                if (timeJobLastLoginSuccess.get() > timeJobGot403Error) {
                    executeJob();
                    return true;
                } else {
                    // Reached when the refresh failed with a code other than 403 or 422: all jobs
                    // with this tag are cancelled in the background, and false is returned.
                    App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, mTag);
                }
            }
        }
        return false;
    }

    public boolean isJobCanceled() {
        // Combines the queue's own cancel flag with mIsCancelled, which onCancel sets.
        return super.isCancelled() || mIsCancelled;
    }

    public abstract T onExecuteRequest() throws Exception;

    public abstract void onHandleResponse(T response) throws HttpException403;

    @Override
    public void onAdded() {
        super.onAdded();
        mCanceled = getApplicationContext().getString(R.string.msg_communication_job_error_canceled);
    }

    @Override
    public void onRun() throws Throwable {
        // A LogoutException is rethrown as HttpException403, so the queue's shouldReRunOnThrowable
        // decides whether the job runs again.
        super.onRun();
        try {
            executeJob();
        } catch (LogoutException e) {
            LogUtils.LOGE(mTag, "got exception: " + e.getMessage());
            throw new HttpException403();
        }
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(final Throwable throwable,
                                                  final int runCount, final int maxRunCount) {
        // Runs 1 to 3 (MAX_JOB_RETRY) are retried with exponential backoff that starts from 100
        // (PRIORITY_100); later runs are not repeated.
        if (runCount <= MAX_JOB_RETRY) {
            return RetryConstraint.createExponentialBackoff(runCount, PRIORITY_100);
        }
        return new RetryConstraint(false);
    }

    @Override
    public void onCancel(final int cancelReason, @Nullable final Throwable throwable) {
        super.onCancel(cancelReason, throwable);
        mIsCancelled = true;
    }

    public abstract void onJobStatusUpdate(@JobStatus int status, @Nullable T response, @Nullable String errorReason);

    public void postJobStatus(final int status, final
    @Nullable T response, final @Nullable String errorReason) {
        // Logging comes before the subclass hook, so the log line is written even if the hook
        // throws.
        logJobStatus(status, mTag, errorReason);
        onJobStatusUpdate(status, response, errorReason);
    }

    public void logJobStatus(final int status, final String tag, final String response) {
        // STATUS_ON_PROGRESS is logged at error level. Statuses with no case here, such as
        // STATUS_NO_INTERNET, are left to subclasses like AbstractCommunicationRRJob.
        switch (status) {
            case STATUS_ON_STARTED:
                LogUtils.LOGD("Job", tag + ": started");
                break;
            case STATUS_ON_PROGRESS:
                LogUtils.LOGE("Job", tag + ": on progress");
                break;
            case STATUS_ON_FINISHED:
                LogUtils.LOGD("Job", tag + ": successfully finished");
                break;
            case STATUS_ON_CANCELED:
                LogUtils.LOGD("Job", tag + ": " + mCanceled);
                break;
            case STATUS_ON_ERROR:
                LogUtils.LOGE("Job", tag + ": on error: " + response);
                break;
        }
    }
}
