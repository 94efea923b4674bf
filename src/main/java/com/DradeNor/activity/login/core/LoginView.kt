/*
 * Callbacks through which a login presenter reports validation errors, progress, results and,
 * through NoConnectionView, a missing connection to the UI.
 */
package com.DradeNor.activity.login.core

import com.DradeNor.activity.NoConnectionView

interface LoginView : NoConnectionView {
    fun onLoginStart()

    fun onLoginSuccess()

    fun onLoginError(error: String?)

    fun onIncorrectLogin(incorrectValue: String?)

    fun onIncorrectPassword(incorrectValue: String?)

    fun onLoginInProgress()
}
