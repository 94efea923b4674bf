/*
 * A point menu with its own IFR layout that keeps all of VREPointMenuDialog's actions. After the
 * parent's setup it shows delete and stay again and relabels the stay row. newInstance unwraps a
 * BaseStayPoint so that actions target the plain point.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.view.View
import com.DradeNor.R
import unnamed.BaseStayPoint
import unnamed.RoutePart

class VREPointIFRMenuDialog : VREPointMenuDialog() {
    override fun getLayoutRes(): Int {
        return R.layout.frg_dlg_vre_ifr_dialog
    }

    override fun initView(view: View) {
        // The parent setup runs first, so the calls below act last on the same views.
        super.initView(view)
        showDeleteAction(listener = this)
        showStayAction(listener = this)
        initStayActionMenuItem(view = view)
    }

    companion object {
        @JvmField
        val TAG = VREPointIFRMenuDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(
            part: RoutePart,
            clickedIRoutePart: RoutePart?,
            listener: VREBaseDialogActionListener
        ): VREBaseDialog {
            val dialog = VREPointIFRMenuDialog()
            dialog.actionListener = listener
            // The stay wrapper is dropped from clickedPart, while iRoutePart keeps the separate
            // part that later decides between editing and adding a stay.
            dialog.clickedPart = if (part is BaseStayPoint) {
                part.point
            } else {
                part
            }
            dialog.iRoutePart = clickedIRoutePart
            return dialog
        }
    }
}
