/*
 * Maps the brief-only and CIS flags onto the view's PIC callbacks, in each branch calling
 * visibility first and enablement second. CIS mode hides and disables the control whatever
 * brief-only is. Without CIS, brief-only mode shows it disabled and normal mode shows it enabled.
 */
package com.DradeNor.activity.preferences

class ShowPICManager(val preferencesView: IPreferencesView) : IShowPICManager {

    override fun managePICInfo(briefOnlyMode: Boolean, cisMode: Boolean) {
        if (!briefOnlyMode) {
            if (cisMode) {
                preferencesView.onHidePIC()
                preferencesView.onDisablePIC()
            } else if (!cisMode) {
                preferencesView.onShowPIC()
                preferencesView.onEnablePIC()
            }
        } else if (briefOnlyMode) {
            if (cisMode) {
                preferencesView.onHidePIC()
                preferencesView.onDisablePIC()
            } else if (!cisMode) {
                //Show the button but disable it.
                preferencesView.onShowPIC()
                preferencesView.onDisablePIC()
            }
        }
    }
}
