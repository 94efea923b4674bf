/*
 * Presenter contract that passes the brief-only and CIS flags on to set the PIC control's state.
 */
package com.DradeNor.activity.preferences

interface IPreferencesPresenter {
    fun managePICInfo(briefOnlyMode: Boolean = false, cisMode: Boolean = false)
}
