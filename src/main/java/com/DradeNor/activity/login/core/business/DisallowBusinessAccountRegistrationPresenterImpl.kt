package com.DradeNor.activity.login.core.business

import android.content.Context
import android.os.Handler
import apinew.jobs.CreateLeadForBusinessAccountJob
import com.DradeNor.R
import com.DradeNor.activity.login.core.RegistrationView
import lorrevio.App
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DisallowBusinessAccountRegistrationPresenterImpl(
    context: Context,
    private val handler: Handler,
    private val view: RegistrationView
) : DisallowBusinessAccountRegistrationPresenter {

    /**
     * The "I fly" values that count as a business account, from R.array.i_fly_business_array.
     */
    private val businessValues: Set<String> =
        context.resources.getStringArray(R.array.i_fly_business_array).map { it.trim() }.toSet()

    override fun onStart() {
        EventBus.getDefault().register(this)
    }

    /**
     * After unregistering, no further job events arrive, so the view is told that the lead attempt
     * is canceled.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        view.onCreatingLeadCanceled()
    }

    /**
     * Both sides are trimmed, so a choice with stray spaces still matches its array entry.
     */
    override fun isBusinessAccount(iFly: String): Boolean = businessValues.contains(iFly.trim())

    override fun actionCreateLead(email: String, firstName: String, lastName: String, phoneNumber: String,
                                  homeAirfield: String, iFly: String) {
        App.getJobManager().addJobInBackground(
            CreateLeadForBusinessAccountJob(email, firstName.trim(), lastName.trim(), phoneNumber, homeAirfield, iFly.trim()))
    }

    @Subscribe
    fun onEvent(result: CreateLeadForBusinessAccountJob.ResultEvent) {
        // EventBus calls this on the thread that posted the event, so posting moves the view calls
        // onto the handler's thread.
        handler.post {
            // Status codes outside 0 to 5 are ignored.
            when (result.jobStatus) {
                0 -> view.onCreatingLeadStarted()
                1 -> view.onCreatingLeadInProgress()
                2 -> view.onShowBusinessAccountRegistrationNotPossible()
                3 -> view.onCreatingLeadCanceled()
                4 -> view.onCreatingLeadError(result.errorMessage)
                5 -> view.onErrorNoInternetConnection()
            }
        }
    }
}
