/*
 * Shows a context menu for an instruction part of a route that offers only edit and delete;
 * initView hides every other VREBaseDialog action. newInstance stores the listener and the clicked
 * part, and initView and onClick both read them later. A tap on either action passes clickedPart
 * to the matching listener call before the dialog closes. The title comes from an anonymous
 * TitleBuilder that fills the first subtitle with instruction 1 of the point and the second with a
 * fixed label.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.view.View
import android.widget.TextView
import com.DradeNor.R
import com.DradeNor.activity.quickfile.vre.dialogs.title.TitleBuilder
import com.DradeNor.activity.quickfile.vre.dialogs.title.TitleData
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

class VREInstructionMenuDialog : VREBaseDialog() {

    override fun initView(view: View) {
        titleBuilder.init(view=view, part = clickedPart).build()
        hideInsertAction()
        showEditAction(listener = this)
        hideMoveAction()
        showDeleteAction(listener = this)
        hideStayAction()
        hideSpeedAltitudeAction()
    }

    /**
     * The listener is called before dismissal, and any other view id still closes the dialog
     * without calling the listener.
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

    /**
     * Text of instruction 1 on the clicked point. It is an empty string when the part is not a
     * IRoutePoint or has no such instruction.
     */
    private fun getInstruction(): String {
        val point = clickedPart as? IRoutePoint
        var text = ""
        if (point != null) {
            // Index 1 is read only after hasInstruction(1) confirms it exists, so a point without
            // that instruction yields an empty string rather than a lookup.
            val instruction = if (point.hasInstruction(1)) {
                point.instructions.get(1).toString()
            } else {
                ""
            }
            text = instruction
        }
        return text
    }

    /**
     * Both subtitle overrides ignore the text passed in. A part that is not an IRoutePoint gets an
     * empty first subtitle, and the view is left visible rather than hidden as
     * VREPointMenuTitleBuilder does.
     */
    private val titleBuilder = object : TitleBuilder() {
        override fun setTitle(titleTextView: TextView, titleData: TitleData) {
            // A placeholder title is replaced by the alternate title
            titleTextView.text = if (titleData.title == "---- / ---") {
                titleData.alternateTitle
            } else {
                titleData.title
            }
        }
        override fun setSubTitle1(subTitle1TextView: TextView, subTitle1: String) {
            subTitle1TextView.text = getInstruction()
        }

        // This always shows the same string resource, whatever the part holds.
        override fun setSubTitle2(subTitle2TextView: TextView, subTitle2: String) {
            subTitle2TextView.setText(R.string.lbl_dlg_vre_edit_speed_altitude_subtitle)
        }
    }

    companion object {
        @JvmField
        val TAG = VREInstructionMenuDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(
            part: RoutePart,
            listener: VREBaseDialogActionListener
        ): VREBaseDialog {
            val dialog = VREInstructionMenuDialog()
            dialog.actionListener = listener
            dialog.clickedPart = part
            return dialog
        }
    }
}
