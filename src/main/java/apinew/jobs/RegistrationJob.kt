/*
 * Registers a new account with email, password, app key and segment, then logs the returned user
 * into the local database. On a valid response it also stores the chosen home airport as the saved
 * home location. Every status update is posted to EventBus as a ResultEvent. A response whose code
 * equals CONFIRM_REGISTRATION_CODE also posts EventEmailConfirmationRequired, with a message that
 * names the email.
 */
package apinew.jobs

import lorrevio.App

import android.location.Location

import apinew.rest.HttpWrapper
import apinew.rest.model.ApiResponseRegister

import com.DradeNor.R
import com.DradeNor.activity.login.confirm.EventEmailConfirmationRequired
import com.DradeNor.database.Db
import com.DradeNor.database.model.Airport
import com.DradeNor.library.preferences.SharedPreferenceConstants
import com.DradeNor.library.preferences.SharedPreferencesManager
import com.birbit.android.jobqueue.Params

import screens.Flights.ZZZZ_EX

import unnamed.LocationUtils
import org.greenrobot.eventbus.EventBus
import utils.LogUtils
import utils.Utils

/**
 * The job uses priority 10 and its own group but does not call requireNetwork, so the queue may
 * start it while offline.
 */
class RegistrationJob(
    @JvmField val email: String, @JvmField val password: String,
    @JvmField val segment: String,
    @JvmField val homeAirport: Airport?
) : AbstractCommunicationRRJob<ApiResponseRegister>
    (TAG, Params(10).groupBy(TAG).addTags(TAG)) {

    @JvmField
    val appKey = "YOUR_APP_KEY"

    override fun onExecuteRequest(): ApiResponseRegister {
        return HttpWrapper.httpRegister(email, password, appKey, segment)
    }

    override fun onHandleResponse(response: ApiResponseRegister?) {
        // Both status and userdata must be present; otherwise nothing is stored and only
        // onJobStatusUpdate reports the result.
        if (response?.status != null && response.userdata != null) {
            Db.getUserSQL().loginUser(response.userdata)

            // save the home airport chosen at registration
            try {
                // A latitude or longitude of exactly 0.0 counts as unset, so an airport at lat 0.0
                // is not saved as home.
                if (homeAirport != null && homeAirport.lat != 0.0 && homeAirport.lon != 0.0) {
                    val name = homeAirport.name
                    val icao = homeAirport.icao
                    val loc = Location("")
                    LocationUtils.setCoordinates(loc, homeAirport.lat, homeAirport.lon)
                    // ZZZZ_EX wraps the airport name, coordinates and ICAO code, and is written
                    // under HOME_LOCATION_PREFERENCE_ID.
                    Utils.saveHomeLocation(
                        ZZZZ_EX(name, loc, icao),
                        SharedPreferencesManager.getInstance(App.getAppContext())
                            .getPreference(SharedPreferenceConstants.HOME_LOCATION_PREFERENCE_ID)
                    )
                }
            } catch (e: Exception) {
                // A failure while saving the home location is only logged, so the user stays
                // logged in from the step above.
                LogUtils.LOGD(TAG, e.message)
            }
        }
    }

    override fun onJobStatusUpdate(
        @ResultStatus.JobStatus status: Int,
        response: ApiResponseRegister?,
        errorMessage: String?
    ) {
        EventBus.getDefault().post(ResultEvent(status, response, errorMessage))

        // This check runs after ResultEvent, so subscribers get the general result first and the
        // email confirmation prompt second.
        if (response?.status != null
            && response.status.code == CONFIRM_REGISTRATION_CODE
        ) {
            EventBus.getDefault().post(
                EventEmailConfirmationRequired(
                    App.getAppContext().getString(
                        R.string.message_verify_email, email
                    )
                )
            )
        }
    }

    /**
     * Carries the status, the response and the error message to EventBus subscribers as they
     * arrived.
     */
    class ResultEvent(
        val status: Int,
        val response: ApiResponseRegister?,
        val errorMessage: String?
    )

    companion object {

        const val ERROR_CODE_EMAIL_ALREADY_IN_USE = 422

        const val CONFIRM_REGISTRATION_CODE = 4221

        @JvmField
        val TAG: String = RegistrationJob::class.java.simpleName
    }
}
