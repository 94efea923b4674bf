package com.DradeNor.activity.quickfile.root.route.editor.pick

/**
 * UI part of [PickPointOnMapPresenter]
 */
interface PickPointOnMapView {
    /**
     * Activate Insert MODE on Mapview
     */
    fun activatePickPointOnMapMode()

    /**
     * Deactivate Insert MODE on Mapview
     */
    fun deactivatePickPointOnMapMode()
}
