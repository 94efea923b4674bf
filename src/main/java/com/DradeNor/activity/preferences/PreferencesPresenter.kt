/*
 * Presenter that builds a ShowPICManager around the given view at construction and hands every PIC
 * request straight to it, so the manager alone decides what the view shows.
 */
package com.DradeNor.activity.preferences

class PreferencesPresenter(preferencesView: IPreferencesView) : IPreferencesPresenter {

    private var showPICManager: IShowPICManager = ShowPICManager(preferencesView)

    override fun managePICInfo(briefOnlyMode: Boolean, cisMode: Boolean) {
        showPICManager.managePICInfo(briefOnlyMode, cisMode)
    }
}
