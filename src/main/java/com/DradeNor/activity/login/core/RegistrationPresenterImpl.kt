/*
 * Validates a registration form field by field, then either queues a RegistrationJob or, when the
 * iFly value marks a business account, passes the contact details to
 * DisallowBusinessAccountRegistrationPresenter instead. It also runs airport searches as
 * SearchAirportsJob, cancelling tagged search jobs when the previous one is still known, and
 * forwards their results to the view. Job results arrive through EventBus and are posted onto the
 * handler of the constructing thread before they touch the view. onStart registers with EventBus,
 * checks the job whose id the companion's sRegistrationJobId holds and starts the helper
 * presenter; onStop reverses this and reports cancellation to the view.
 */
package com.DradeNor.activity.login.core

import lorrevio.App
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import apinew.JobManagerRR
import apinew.jobs.RegistrationJob
import apinew.model.Status
import apinew.model.UserData
import com.DradeNor.R
import com.DradeNor.SearchAirportsJob
import com.DradeNor.activity.login.core.business.DisallowBusinessAccountRegistrationPresenter
import com.DradeNor.activity.login.core.business.DisallowBusinessAccountRegistrationPresenterImpl
import com.DradeNor.activity.login.utils.EmailUtils
import com.DradeNor.activity.login.utils.LoginHistory
import com.DradeNor.activity.restore.PasswordValidator
import com.DradeNor.database.model.Airport
import com.birbit.android.jobqueue.CancelResult
import com.birbit.android.jobqueue.JobStatus
import com.birbit.android.jobqueue.TagConstraint
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import utils.ConnectionDetector
import utils.LogUtils

class RegistrationPresenterImpl(context: Context, private val registrationView: RegistrationView) : RegistrationPresenter {

    /**
     * The same handler is given to the business-account helper, so its view callbacks run on this
     * thread too.
     */
    private val handler = Handler()
    private val applicationContext: Context = context.applicationContext
    /**
     * Id of the latest search job; it is empty until the first search, so the first status query
     * in searchHomeAirport uses an empty id.
     */
    private var searchJobId: String
    private val disallowBusinessAccountRegistrationPresenter: DisallowBusinessAccountRegistrationPresenter

    init {
        searchJobId = ""
        // Built in init, after handler and applicationContext, because property initializers and
        // init blocks run in declaration order.
        disallowBusinessAccountRegistrationPresenter = DisallowBusinessAccountRegistrationPresenterImpl(applicationContext, handler, registrationView)
    }

    private fun checkIfRegistrationJobIsRunning() {
        isRegistrationJobIsRunning(object : JobManagerRR.JobStatusListener {
            override fun onJobStatus(status: JobStatus) {
                // UNKNOWN means no known registration job, so the view stays idle; any other
                // status shows progress.
                if (status == JobStatus.UNKNOWN) {
                    return
                }
                registrationView.onRegistrationInProgress()
            }
        })
    }

    private fun isRegistrationJobIsRunning(listener: JobManagerRR.JobStatusListener) {
        // An empty id means no registration job has been started since the class was loaded, so
        // the job manager is not queried.
        if (sRegistrationJobId == LOGIN_JOB_NONE_ID) {
            listener.onJobStatus(JobStatus.UNKNOWN)
        } else {
            App.getJobManager().getJobStatus(sRegistrationJobId, listener)
        }
    }

    private fun startRegistrationProcess(iFly: String, login: String, password: String, homeAirport: Airport?) {
        // No connectivity check here; actionRegister does it before calling.
        val registrationJob = RegistrationJob(login, password, iFly, homeAirport)
        // Kept in the companion so that a later presenter instance can find this job in onStart.
        sRegistrationJobId = registrationJob.id
        App.getJobManager().addJobInBackground(registrationJob)
    }

    fun startSearchJob(search: String) {
        LogUtils.LOGD(TAG, "startSearchJob: " + search)
        val job = SearchAirportsJob(search, null)
        // Recorded so that the next searchHomeAirport call can tell whether this search is still
        // known to the job manager.
        searchJobId = job.id
        App.getJobManager().addJobInBackground(job)
    }

    private fun validateParameters(iFly: String, login: String, firstName: String, lastName: String,
                                   phoneNumber: String, password: String, password2: String, homeAirport: Airport?, agreedTerms: Boolean): Boolean {
        // Every check runs even after a failure, so the view gets an error or a valid callback for
        // each field at once; an empty login plus a missing airport produces both
        // onErrorEmptyLogin and onErrorNotSelectedHomeAirport.
        var valid = true
        // The first entry of the i_fly_array resource is treated the same as an empty value, i.e.
        // as nothing selected.
        if (TextUtils.isEmpty(iFly) || TextUtils.equals(iFly, applicationContext.resources.getStringArray(R.array.i_fly_array)[0])) {
            LogUtils.LOGD(TAG, "Not selected I Fly")
            registrationView.onErrorShowNotSelectedIFly()
            valid = false
        } else {
            registrationView.onValidFly()
        }
        if (!EmailUtils.isValid(login)) {
            LogUtils.LOGD(TAG, "Login is not valid")
            valid = false
            if (TextUtils.isEmpty(login)) {
                registrationView.onErrorEmptyLogin()
            } else {
                registrationView.onErrorNotValidLogin()
            }
        } else {
            registrationView.onValidLogin()
        }
        // Strength is checked first and a mismatch is only reported when the password itself
        // passes; the two booleans tell the view which of the two cases applies.
        if (!PasswordValidator.isValid(password)) {
            LogUtils.LOGD(TAG, "Password is not valid")
            registrationView.onErrorPasswordsAreNotValid(false, true)
            valid = false
        } else if (!PasswordValidator.isEqual(password, password2)) {
            LogUtils.LOGD(TAG, "Passwords are not valid")
            registrationView.onErrorPasswordsAreNotValid(true, false)
            valid = false
        } else {
            registrationView.onValidPasswords()
        }
        if (null == homeAirport) {
            LogUtils.LOGD(TAG, "Not selected HomeAirport")
            registrationView.onErrorNotSelectedHomeAirport()
            valid = false
        } else {
            registrationView.onValidHomeAirport()
        }
        // Name and phone fields are checked only for business accounts; otherwise they get neither
        // an error nor a valid callback.
        if (disallowBusinessAccountRegistrationPresenter.isBusinessAccount(iFly)) {
            if (TextUtils.isEmpty(firstName.trim())) {
                registrationView.onErrorEmptyFirstName()
                valid = false
            } else if (firstName.length >= MAX_USER_NAME_LENGTH) {
                registrationView.onErrorFirstNameTooLong()
                valid = false
            } else {
                registrationView.onValidFirstName()
            }
            if (TextUtils.isEmpty(lastName.trim())) {
                registrationView.onErrorEmptyLastName()
                valid = false
            } else if (lastName.length >= MAX_USER_NAME_LENGTH) {
                registrationView.onErrorLastNameTooLong()
                valid = false
            } else {
                registrationView.onValidLastName()
            }
            // The phone number is optional: empty passes, while a non-empty value shorter than 6
            // characters fails, so "12345" fails and "123456" passes; no format is checked.
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length < 6) {
                registrationView.onErrorNotValidPhoneNumber()
                valid = false
            } else {
                registrationView.onValidPhoneNumber()
            }
        }
        // The terms flag only has an error callback, with no matching valid callback.
        if (!agreedTerms) {
            LogUtils.LOGD(TAG, "Not agreed Terms of use")
            registrationView.onErrorNotAgreedTerms()
            valid = false
        }
        return valid
    }

    override fun actionRegister(iFly: String, login: String, firstName: String, lastName: String,
                                phoneNumber: String, password: String, password2: String, homeAirport: Airport?, agreedTerms: Boolean) {
        val valid = validateParameters(iFly, login, firstName, lastName, phoneNumber, password, password2, homeAirport, agreedTerms)
        if (!valid) {
            LogUtils.LOGD(TAG, "Can't process registration, parameters are not valid.")
            return
        }
        // Connectivity is checked only after the whole form has validated.
        if (!ConnectionDetector.isConnectedToInternet()) {
            LogUtils.LOGD(TAG, "No internet connection")
            registrationView.onErrorNoInternetConnection()
        } else if (!disallowBusinessAccountRegistrationPresenter.isBusinessAccount(iFly)) {
            // Characters up to and including space are trimmed from both ends of iFly before it is
            // sent, while validation and the business-account check above used the untrimmed
            // value.
            startRegistrationProcess(iFly.trim { it <= ' ' }, login, password, homeAirport)
        } else {
            LogUtils.LOGD(TAG, "Business account registration is not allowed in the app. Sending user's contact details")
            // homeAirport cannot be null here, because validateParameters returned true, and that
            // requires a non-null airport.
            disallowBusinessAccountRegistrationPresenter.actionCreateLead(login, firstName, lastName, phoneNumber, homeAirport!!.icao, iFly)
        }
    }

    override fun isBusinessAccount(iFly: String): Boolean {
        return disallowBusinessAccountRegistrationPresenter.isBusinessAccount(iFly)
    }

    @Subscribe
    fun onEvent(result: SearchAirportsJob.SearchResultEvent) {
        handler.post {
            registrationView.onSearchResultChange(result.mResults, result.mSearch)
        }
    }

    override fun onStart() {
        EventBus.getDefault().register(this)
        checkIfRegistrationJobIsRunning()
        // The helper is started after this presenter has registered and checked its own job.
        disallowBusinessAccountRegistrationPresenter.onStart()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        disallowBusinessAccountRegistrationPresenter.onStop()
        // The view is told that registration was canceled on every stop, although the queued job
        // itself is not cancelled here.
        registrationView.onRegistrationCanceled()
    }

    override fun searchHomeAirport(search: String) {
        // Below 2 characters the results are cleared with an empty list and no job is started; "L"
        // gives an empty list, "LO" starts a search.
        if (search.length < MIN_SEARCH_STRING_LENGTH) {
            registrationView.onSearchResultChange(ArrayList(), search)
            return
        }
        App.getJobManager().getJobStatus(searchJobId, object : JobManagerRR.JobStatusListener {
            override fun onJobStatus(status: JobStatus) {
                // Any status other than UNKNOWN means the previous search is still known, so all
                // jobs tagged SearchAirportsJob.TAG are cancelled and the new search starts only
                // in the cancel callback.
                if (status != JobStatus.UNKNOWN) {
                    App.getJobManager().cancelJobsInBackground(object : CancelResult.AsyncCancelCallback {
                        override fun onCancelled(cancelResult: CancelResult) {
                            startSearchJob(search)
                        }
                    }, TagConstraint.ANY, SearchAirportsJob.TAG)
                    // Logged when the cancel request is issued, before the callback reports that
                    // it has completed.
                    LogUtils.LOGD(TAG, "Search job canceled")
                } else {
                    startSearchJob(search)
                }
            }
        })
    }

    @Subscribe
    fun onEvent(result: RegistrationJob.ResultEvent) {
        handler.post {
            // Status 0 means started, 1 in progress, 2 carries the server response, 3 canceled, 4
            // the job's error message and 5 no connection; any other value is ignored.
            when (result.status) {
                0 -> registrationView.onRegistrationStarted()
                1 -> registrationView.onRegistrationInProgress()
                2 -> if (null != result.response) {
                    if (null != result.response.status) {
                        val userdata: UserData? = result.response.userdata
                        val status: Status = result.response.status
                        // A success does not log the user in; the email, if userdata is present,
                        // goes to login history and the view is asked for email confirmation.
                        if (status.isSuccess) {
                            userdata?.let {
                                LoginHistory.addLoginToHistory(
                                        applicationContext,
                                        userdata.email)
                            }

                            registrationView.onConfirmEmailRequired()
                        } else {
                            if (result.response.status.code == 422) {
                                registrationView.onErrorLoginAlreadyInUse()
                            } else if (result.response.status.code == 4221) {
                                registrationView.onConfirmEmailRequired()
                            } else {
                                // Falls back to generic text when the server sends an empty
                                // message.
                                val message = if (!TextUtils.isEmpty(result.response.status.message)) result.response.status.message else "Error during registration process"
                                registrationView.onRegistrationError(message)
                                // Non-empty email and password values from the failed response's
                                // userdata are handed to the view as per-field errors, in addition
                                // to the general message.
                                userdata?.let {
                                    if (!TextUtils.isEmpty(userdata.email)) {
                                        registrationView.onRegistrationErrorEmail(userdata.email)
                                    }
                                    if (!TextUtils.isEmpty(userdata.password)) {
                                        registrationView.onRegistrationErrorPassword(userdata.password)
                                    }
                                }
                            }
                        }
                    } else {
                        registrationView.onRegistrationError(applicationContext.getString(R.string.error_server))
                    }
                } else {
                    registrationView.onRegistrationError("empty response")
                }
                4 -> {
                    val error = result.errorMessage
                    registrationView.onRegistrationError(error)
                }
                3 -> registrationView.onRegistrationCanceled()
                5 -> registrationView.onErrorNoInternetConnection()
                else -> {
                }
            }
        }
    }

    companion object {
        @JvmField
        val TAG: String = RegistrationPresenterImpl::class.java.simpleName

        const val LOGIN_JOB_NONE_ID = ""

        /**
         * Names must be shorter than this many characters; see the >= checks in
         * validateParameters.
         */
        const val MAX_USER_NAME_LENGTH = 70

        /**
         * Search strings shorter than this clear the results instead of starting a job.
         */
        const val MIN_SEARCH_STRING_LENGTH = 2

        @JvmField
        var sRegistrationJobId: String = LOGIN_JOB_NONE_ID
    }
}
