/*
 * Callbacks through which a presenter reports a registration or business-lead attempt: started, in
 * progress, canceled, failed or finished, plus one result per form field, either an error or
 * valid. Implementations only render these states.
 * DisallowBusinessAccountRegistrationPresenterImpl posts its lead callbacks through a Handler
 * before calling them.
 */
package com.DradeNor.activity.login.core

import com.DradeNor.database.model.AirportSearch

/**
 * Registration screen as the registration and business-lead presenters drive it.
 */
interface RegistrationView {
    fun onRegistrationStarted()
    fun onRegistrationInProgress()
    fun onRegistrationCanceled()
    fun onRegistrationError(message: String?)
    fun onRegistrationErrorEmail(message: String?)
    fun onRegistrationErrorPassword(message: String?)
    fun onRegistrationFinished()
    fun onConfirmEmailRequired()

    fun onCreatingLeadStarted()
    fun onCreatingLeadInProgress()
    fun onCreatingLeadCanceled()
    fun onCreatingLeadError(error: String?)
    fun onShowBusinessAccountRegistrationNotPossible()

    fun onErrorShowNotSelectedIFly()
    fun onErrorEmptyLogin()
    fun onErrorNotValidLogin()
    fun onErrorLoginAlreadyInUse()
    /**
     * Each flag tells whether one of the two password entries passed, so the view can mark either
     * field on its own.
     */
    fun onErrorPasswordsAreNotValid(validPassword1: Boolean, validPassword2: Boolean)
    fun onErrorNotSelectedHomeAirport()
    fun onErrorEmptyFirstName()
    fun onErrorFirstNameTooLong()
    fun onErrorEmptyLastName()
    fun onErrorLastNameTooLong()
    fun onErrorNotValidPhoneNumber()
    fun onErrorNotAgreedTerms()
    fun onErrorNoInternetConnection()

    fun onValidFly()
    fun onValidLogin()
    fun onValidPasswords()
    fun onValidHomeAirport()
    fun onValidFirstName()
    fun onValidLastName()
    fun onValidPhoneNumber()

    /**
     * Delivers the airport matches for the typed search text; either argument may be null.
     */
    fun onSearchResultChange(results: ArrayList<AirportSearch>?, search: String?)
}
