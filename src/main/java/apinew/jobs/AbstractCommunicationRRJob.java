/*
 * Puts an internet check in front of the shared job flow: when the device is offline, executeJob
 * reports STATUS_NO_INTERNET with a localized message and skips the request; otherwise it runs the
 * base flow. logJobStatus adds an error log line for that status, which the base switch has no
 * case for.
 */
package apinew.jobs;

import apinew.LogoutException;

import com.DradeNor.R;
import com.birbit.android.jobqueue.Params;

import utils.ConnectionDetector;
import utils.LogUtils;

public abstract class AbstractCommunicationRRJob<T> extends BaseCommunicationRRJob<T> {

    /**
     * Set from resources only in onAdded, so a job run through executeJob without being added to
     * the queue keeps this null.
     */
    public String mNoInternetConnection;

    public AbstractCommunicationRRJob(final String tag, final Params params) {
        super(tag, params);
    }

    @Override
    public void executeJob() throws LogoutException {
        if (!ConnectionDetector.isConnectedToInternet()) {
            // status 5: no internet connection
            postJobStatus(STATUS_NO_INTERNET, null, mNoInternetConnection);
            return;
        }
        super.executeJob();
    }


    @Override
    public void logJobStatus(final int status, final String tag, final String response) {
        if (status == STATUS_NO_INTERNET) {
            LogUtils.LOGE("Job", tag + ": " + mNoInternetConnection);
        }
        super.logJobStatus(status, tag, response);
    }

    @Override
    public void onAdded() {
        super.onAdded();
        mNoInternetConnection = getApplicationContext().getString(R.string.msg_communication_job_error_no_internet_connection);
    }
}
