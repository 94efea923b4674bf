/*
 * Validates a login and password, queues a LoginJob on the app's job manager, and relays the job's
 * ResultEvent from EventBus back to the LoginView. onStart registers with EventBus and asks the
 * job manager whether the job whose id is kept in the companion's sLoginJobId is still known, so a
 * newly created presenter can show progress for a job started earlier; onStop unregisters. Every
 * view callback from onEvent is posted through a Handler bound to the constructing thread's
 * looper, so the presenter must be created on a looper thread. On success the email is added to
 * login history and scratchpad files are copied before the view hears of it.
 */
package com.DradeNor.activity.login.core

import lorrevio.App
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import apinew.JobManagerRR
import apinew.jobs.LoginJob
import apinew.model.Status
import com.DradeNor.R
import com.DradeNor.activity.login.utils.EmailUtils
import com.DradeNor.activity.login.utils.LoginHistory
import com.DradeNor.files.utils.StorageUtils
import com.birbit.android.jobqueue.JobStatus
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import utils.ConnectionDetector
import utils.LogUtils

class LoginPresenterImpl(context: Context, private val loginView: LoginView) : LoginPresenter {

    private val applicationContext: Context = context.applicationContext

    private val handler = Handler()

    override fun getBuildVersion(): String {
        return "v. 7.7.1 (3430)"
    }

    private fun checkIfLoginJobIsRunning() {
        isLoginJobIsRunning(object : JobManagerRR.JobStatusListener {
            override fun onJobStatus(status: JobStatus) {
                // UNKNOWN covers both "no job started" and a job id the manager no longer knows;
                // in either case the view is left idle, while any other status shows progress.
                if (status == JobStatus.UNKNOWN) {
                    return
                }
                loginView.onLoginInProgress()
            }
        })
    }

    private fun startLoginProcess(login: String, password: String) {
        if (ConnectionDetector.isConnectedToInternet()) {
            loginView.onLoginStart()
            val loginJob = LoginJob(login, password, true)
            // Kept in the companion rather than the instance, so a later presenter can find this
            // job again in onStart.
            sLoginJobId = loginJob.id
            App.getJobManager().addJobInBackground(loginJob)
        } else {
            loginView.onShowNoInternetConnection()
        }
    }

    private fun isValidLogin(login: String): Boolean {
        return EmailUtils.isValidWithPipe(login)
    }

    private fun isValidPassword(password: String): Boolean {
        return !TextUtils.isEmpty(password)
    }

    override fun actionLogin(login: String, password: String) {
        LogUtils.LOGD(TAG, "actionLogin")
        // Only input that passes validation reaches the connectivity check and the job; a failure
        // has already been reported to the view.
        val validated = validateLoginParameters(login, password)
        if (validated) {
            startLoginProcess(login, password)
        } else {
            LogUtils.LOGD(TAG, "actionLogin FAILED; login parameters are not valid.")
        }
    }

    /**
     * The login is checked before the password and the method returns on the first failure, so at
     * most one error callback fires; an invalid login with an empty password only triggers
     * onIncorrectLogin.
     */
    private fun validateLoginParameters(login: String, password: String): Boolean {
        if (!isValidLogin(login)) {
            loginView.onIncorrectLogin(login)
            return false
        }

        if (!isValidPassword(password)) {
            loginView.onIncorrectPassword(password)
            return false
        }

        return true
    }

    override fun getLoginHistory(): Set<String> {
        return LoginHistory.getLoginHistory(applicationContext)
    }

    @Subscribe
    fun onEvent(result: LoginJob.ResultEvent) {
        handler.post {
            // Status 0 shows the start state again, 2 carries the server response, 3 reports an
            // empty error, 4 passes on the job's error message and 5 reports no connection; 1 and
            // any other value are ignored.
            when (result.status) {
                0 -> loginView.onLoginStart()
                2 -> {
                    if (null != result.response) {
                        if (null != result.response.status) {
                            val status: Status = result.response.status
                            if (status.isSuccess) {

                                // A success status without an email is still treated as a failure,
                                // which also ensures the non-null assertion in onLoginSuccess
                                // holds.
                                val email = if (result.response.data != null) result.response.data.email else null

                                if (TextUtils.isEmpty(email)) {
                                    loginView.onLoginError("Error while logging in")
                                } else {
                                    onLoginSuccess(result)
                                }
                            } else {
                                loginView.onLoginError(applicationContext.getString(R.string.lbl_error_incorrect_password_and_email))
                            }
                        } else {
                            loginView.onLoginError(applicationContext.getString(R.string.error_server))
                        }
                    } else {
                        loginView.onLoginError("empty response")
                    }
                }
                3 -> loginView.onLoginError("")
                4 -> {
                    val error = result.errorMessage
                    loginView.onLoginError(error)
                }
                5 -> loginView.onShowNoInternetConnection()
                else -> {
                }
            }
        }
    }

    private fun onLoginSuccess(result: LoginJob.ResultEvent) {
        // Safe to dereference because onEvent only calls this after finding a non-empty email in
        // the response data.
        LoginHistory.addLoginToHistory(applicationContext, result.response!!.data.email)

        StorageUtils.copyScratchpadFilesToUserFolder()

        loginView.onLoginSuccess()
    }

    override fun onStart() {
        // Registering before the status check means a result posted while the status query is
        // pending still reaches onEvent.
        EventBus.getDefault().register(this)

        checkIfLoginJobIsRunning()
    }

    override fun onStop() {
        // A job that finishes after this no longer reaches this instance; its id stays in
        // sLoginJobId for the next onStart.
        EventBus.getDefault().unregister(this)
    }

    private fun isLoginJobIsRunning(listener: JobManagerRR.JobStatusListener) {
        // An empty id means no login job has been started since the class was loaded, so the job
        // manager is not queried.
        if (sLoginJobId == LOGIN_JOB_NONE_ID) {
            listener.onJobStatus(JobStatus.UNKNOWN)
        } else {
            App.getJobManager().getJobStatus(sLoginJobId, listener)
        }
    }

    companion object {
        @JvmField
        val TAG: String = LoginPresenter::class.java.simpleName

        /**
         * Sentinel id meaning that no login job has been started.
         */
        const val LOGIN_JOB_NONE_ID = ""

        @JvmField
        var sLoginJobId = LOGIN_JOB_NONE_ID
    }
}
