/*
 * Drives email activation by reading a confirmation code from a Uri, queuing a ConfirmEmailJob and
 * remembering its id. Progress arrives as ConfirmEmailJob.EventConfirmEmail on the default
 * EventBus. This presenter receives those events only between onStart and onStop, and replays each
 * one on the main thread as ActivateEmailView callbacks. On onStart it also asks the job manager
 * for the remembered job's status, so a view recreated mid-job shows the in-progress state again.
 */
package com.DradeNor.activity.login.activate

import lorrevio.App
import android.net.Uri
import android.os.Handler
import android.os.Looper
import apinew.JobManagerRR
import com.DradeNor.activity.login.confirm.ConfirmEmailJob
import com.birbit.android.jobqueue.JobStatus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
class ActivateEmailPresenterImpl(val view: ActivateEmailView) : ActivateEmailPresenter {
    /**
     * Events may be delivered off the main thread, so every view call is posted through this
     * main-looper handler.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Holds JOB_NONE_ID until a job is queued; isLoginJobIsRunning then reports UNKNOWN without
     * asking the job manager.
     */
    private var jobId = JOB_NONE_ID

    private fun checkIfJobIsRunning() {
        isLoginJobIsRunning(object : JobManagerRR.JobStatusListener {
            override fun onJobStatus(status: JobStatus) {
                // UNKNOWN, whether reported locally or by the job manager, leaves the view
                // unchanged; any other status is shown as in progress.
                if (status == JobStatus.UNKNOWN) {
                    return
                }
                view.onActivationInProgress()
            }
        })
    }

    private fun isLoginJobIsRunning(listener: JobManagerRR.JobStatusListener) {
        if (jobId == JOB_NONE_ID) {
            listener.onJobStatus(JobStatus.UNKNOWN)
        } else {
            App.getJobManager().getJobStatus(jobId, listener)
        }
    }

    override fun actionValidateEmail(data: Uri?) {
        // A null Uri, or one without a non-empty code query parameter, is ignored and produces no
        // view callback.
        if (data != null && !data.getQueryParameter(CONFIRMATION_CODE_PARAMETER).isNullOrEmpty()) {
            var confirmationCode: String? = data.getQueryParameter(CONFIRMATION_CODE_PARAMETER)
            if (confirmationCode.isNullOrEmpty()) {
                view.onActivationCodeInvalid(confirmationCode)
            } else {
                val job = ConfirmEmailJob(confirmationCode, null)
                // The id is stored before queuing so that a later onStart can look up this job's
                // status.
                jobId = job.id
                App.getJobManager().addJobInBackground(job)
            }
        }
    }

    override fun onStart() {
        // Guarded because onStart can run again while still registered, and EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        checkIfJobIsRunning()
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: ConfirmEmailJob.EventConfirmEmail) {
        uiHandler.post {
            // Statuses 2 to 5 first return the view to idle, then report the outcome. For status
            // 4, success with an auto-login error is shown only when the response code equals
            // CODE_AUTOLOGIN_ERROR, which ConfirmEmailJob posts itself; otherwise it is shown as a
            // plain error.
            when (event.status) {
                0, 1 -> view.onActivationInProgress()
                2 -> {
                    view.onActivationIdle()
                    if (event.response!!.status!!.isSuccess) {
                        view.onActivationSuccessful()
                    } else {
                        view.onActivationError()
                    }
                }
                3 -> view.onActivationIdle()
                4 -> {
                    view.onActivationIdle()
                    if (event.response != null
                            && event.response.status != null
                            && event.response.status.code == ConfirmEmailJob.CODE_AUTOLOGIN_ERROR) {
                        view.onActivationSuccessfulAutoLoginError()
                    } else {
                        view.onActivationError()
                    }
                }
                5 -> {
                    view.onActivationIdle()
                    view.onShowNoInternetConnection()
                }
            }
        }
    }

    companion object {
        const val CONFIRMATION_CODE_PARAMETER = "code"
        const val JOB_NONE_ID = ""
    }
}
