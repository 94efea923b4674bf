/*
 * Declares presenter operations for logging in, reading the build version and past logins, and
 * start/stop lifecycle hooks.
 */
package com.DradeNor.activity.login.core

interface LoginPresenter {
    fun actionLogin(login: String, password: String)

    fun getBuildVersion(): String

    fun getLoginHistory(): Set<String>

    fun onStart()

    fun onStop()
}
