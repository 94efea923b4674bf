/*
 * Declares a registration presenter: lifecycle hooks, submitting the registration form with an
 * optional home airport and a terms flag, text search for airports, and a business-account check
 * on the chosen iFly value.
 */
package com.DradeNor.activity.login.core

import com.DradeNor.database.model.Airport

interface RegistrationPresenter {
    fun onStart()

    fun onStop()

    fun actionRegister(iFly: String, login: String, firstName: String, lastName: String,
                       phoneNumber: String, password: String, password2: String, homeAirport: Airport?,
                       agreedTerms: Boolean)

    fun searchHomeAirport(search: String)

    fun isBusinessAccount(iFly: String): Boolean
}
