package com.DradeNor.activity.login.core.business

/**
 * Business accounts are not registered in the app: their contact details are sent as a lead.
 */
interface DisallowBusinessAccountRegistrationPresenter {
    fun onStart()

    fun onStop()

    fun isBusinessAccount(iFly: String): Boolean

    fun actionCreateLead(email: String, firstName: String, lastName: String, phoneNumber: String,
                         homeAirfield: String, iFly: String)
}
