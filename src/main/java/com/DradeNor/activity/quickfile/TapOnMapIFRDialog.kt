/*
 * Variant of the tap-on-map dialog that keeps all of its behaviour but inflates the IFR layout.
 * Its own factory fills the same three fields, so that the instance created is a TapOnMapIFRDialog
 * and its layout override applies.
 */
package com.DradeNor.activity.quickfile

import android.location.Location

import com.DradeNor.R
import unnamed.RoutePart

class TapOnMapIFRDialog : TapOnMapDialog() {

    companion object {
        @JvmField
        val TAG: String = TapOnMapIFRDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(
                _point: RoutePart,
                _tapLocation: Location,
                _onActionChooseListener: TapOnMapDialog.OnActionChooseListener
        ) = TapOnMapIFRDialog().apply {
            onActionChooseListener = _onActionChooseListener
            tapLocation = _tapLocation
            point = _point
        }
    }

    override fun getLayoutResId(): Int = R.layout.frg_dlg_tap_on_map_ifr_dialog
}
