package com.DradeNor.activity.quickfile.root.route.editor.pick

/**
 * UI part of [EditPointOnMapPresenter]
 */
interface EditPointOnMapView {
    /**
     * Activate Edit MODE on Mapview
     */
    fun activateEditPointOnMapMode()

    /**
     * Deactivate Edit MODE on Mapview
     */
    fun deactivateEditPointOnMapMode()
}
