/*
 * View callbacks driven by the activation presenter; NoConnectionView supplies
 * onShowNoInternetConnection, which is called for status 5.
 */
package com.DradeNor.activity.login.activate

import com.DradeNor.activity.NoConnectionView

interface ActivateEmailView : NoConnectionView {
    fun onActivationIdle()
    fun onActivationInProgress()
    fun onActivationSuccessful()
    fun onActivationSuccessfulAutoLoginError()
    fun onActivationCodeInvalid(code: String?)
    fun onActivationError()
}
