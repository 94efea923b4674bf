/*
 * Shows a menu for a stay instruction with only edit and delete, built like
 * VREInstructionMenuDialog. The title comes from VREStayInstructionTitleBuilder, which keeps the
 * default subtitle handling. newInstance stores the listener and the part as given, without
 * unwrapping, and initView and onClick read them.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.view.View
import com.DradeNor.R
import unnamed.RoutePart

class VREStayInstructionMenuDialog : VREBaseDialog() {

    override fun initView(view: View) {
        titleBuilder.init(view = view, part = clickedPart).build()
        hideInsertAction()
        showEditAction(listener = this)
        hideMoveAction()
        showDeleteAction(listener = this)
        hideStayAction()
        hideSpeedAltitudeAction()
    }

    /**
     * The listener gets clickedPart for edit or delete, and every click, matched or not, dismisses
     * the dialog.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.frg_dlg_vre_edit -> {
                actionListener.onActionEdit(clickedPart)
            }
            R.id.frg_dlg_vre_delete -> {
                actionListener.onActionDelete(clickedPart)
            }
        }
        dialog?.dismiss()
    }

    private val titleBuilder = VREStayInstructionTitleBuilder()

    companion object {
        @JvmField
        val TAG = VREStayInstructionMenuDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(
            part: RoutePart,
            listener: VREBaseDialogActionListener
        ): VREBaseDialog {
            val dialog = VREStayInstructionMenuDialog()
            dialog.actionListener = listener
            dialog.clickedPart = part
            return dialog
        }
    }
}
