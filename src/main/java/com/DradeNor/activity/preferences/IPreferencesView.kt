/*
 * Callbacks a view implements so its PIC control can be shown, hidden, enabled or disabled.
 */
package com.DradeNor.activity.preferences

interface IPreferencesView {
    fun onEnablePIC()
    fun onDisablePIC()

    fun onHidePIC()
    fun onShowPIC()
}
