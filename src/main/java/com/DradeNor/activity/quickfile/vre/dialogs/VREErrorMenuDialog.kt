/*
 * Dialog for a route part that offers only edit and delete. The title is built from the clicked
 * part, and a click on either row forwards that part to the listener and closes the dialog.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.view.View
import com.DradeNor.R
import com.DradeNor.activity.quickfile.vre.dialogs.title.TitleBuilder
import unnamed.RoutePart

class VREErrorMenuDialog : VREBaseDialog() {

    companion object {
        @JvmField
        val TAG: String = VREErrorMenuDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(part: RoutePart, listener: VREBaseDialogActionListener): VREBaseDialog {
            val result = VREErrorMenuDialog()
            result.actionListener = listener
            result.clickedPart = part
            return result
        }
    }

    override fun initView(view: View) {
        TitleBuilder().init(view, clickedPart).build()

        hideInsertAction()
        showEditAction(this)
        hideMoveAction()
        showDeleteAction(this)
        hideStayAction()
        hideSpeedAltitudeAction()
    }

    /**
     * Both ids pass the same clickedPart set by newInstance; dismiss runs after the callback,
     * whichever row was clicked.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.frg_dlg_vre_delete -> actionListener.onActionDelete(clickedPart)
            R.id.frg_dlg_vre_edit -> actionListener.onActionEdit(clickedPart)
        }
        dialog?.dismiss()
    }

}
