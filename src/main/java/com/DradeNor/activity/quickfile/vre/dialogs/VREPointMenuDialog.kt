/*
 * Shows the full menu for a route point: insert, edit, move, delete, stay, speed/altitude, and a
 * direct-to tap on the title. newInstance stores the listener, the point (unwrapped from a
 * BaseStayPoint) in clickedPart, and an optional related part in iRoutePart. initView labels the
 * stay row from iRoutePart and the speed/altitude row from instruction 1 of the point. onClick
 * sends clickedPart to the listener call matching the tapped id and then dismisses. Subclasses
 * reuse initStayActionMenuItem and titleBuilder.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.view.View
import android.widget.TextView
import com.DradeNor.R
import unnamed.BaseStayPoint
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.StayPart

open class VREPointMenuDialog : VREBaseDialog() {
    /**
     * If iRoutePart is a StayPart, that stay is edited; any other value, null included, asks the
     * listener to add a stay to clickedPart.
     */
    private fun actionClickStayEdit() {
        val stayPart = iRoutePart as? StayPart
        if (stayPart != null) {
            actionListener.onActionEditStay(clickedPart, stayPart)
        } else {
            actionListener.onActionAddStay(clickedPart)
        }
    }

    /**
     * For a StayPart the info line reads remark and duration joined by " / "; otherwise both rows
     * get the fixed add-stay strings. A view missing from the layout is skipped because each
     * lookup is null-checked.
     */
    fun initStayActionMenuItem(view: View) {

        val stayPart = iRoutePart
        val isStayPoint = stayPart is StayPart

        if (isStayPoint) {
            view.findViewById<TextView>(R.id.frg_dlg_vre_stay_edit)?.run {
                text = getString(R.string.lbl_dlg_vre_stay_edit)
            }

            view.findViewById<TextView>(R.id.frg_dlg_vre_stay_info)?.run {
                // The explicit cast is needed because the type check was stored in isStayPoint,
                // which gives no smart cast here.
                text = "${(stayPart as StayPart).remark} / ${stayPart.duration}"
            }

        } else if (!isStayPoint) {
            view.findViewById<TextView>(R.id.frg_dlg_vre_stay_edit)?.run {
                text = getString(R.string.lbl_dlg_vre_stay_edit_add)
            }
            view.findViewById<TextView>(R.id.frg_dlg_vre_stay_info)?.run {
                text = getString(R.string.lbl_dlg_vre_stay_edit_info)
            }
        }
    }

    /**
     * Instruction 1 is shown only when clickedPart is an IRoutePoint that has it; every other case
     * shows a hint string.
     */
    private fun initSpeedAltitudeMenuItem(view: View) {
        val part = clickedPart
        view.findViewById<TextView>(R.id.frg_dlg_vre_speed_altitude)?.run {
            text = if (part is IRoutePoint && part.hasInstruction(1)) {
                part.instructions.get(1).toString()
            } else {
                getString(R.string.lbl_dlg_vre_spd_alt_info)
            }
        }
    }

    override fun initView(view: View) {
        titleBuilder.init(
            view = view,
            part = clickedPart,
            directToClickListener = directToClickListener
        ).build()
        showInsertAction(listener = this)
        showEditAction(listener = this)
        showMoveAction(listener = this)
        showDeleteAction(listener = this)
        showStayAction(listener = this)
        initStayActionMenuItem(view = view)
        showSpeedAltitudeAction(listener = this)
        initSpeedAltitudeMenuItem(view = view)
    }

    /**
     * Stay and speed/altitude respond to their whole row layout ids, while the other actions
     * respond to their item ids.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.frg_dlg_vre_insert -> {
                actionListener.onActionInsert(clickedPart)
            }
            R.id.frg_dlg_vre_edit -> {
                actionListener.onActionEdit(clickedPart)
            }
            R.id.frg_dlg_vre_move -> {
                actionListener.onActionMove(clickedPart)
            }
            R.id.frg_dlg_vre_delete -> {
                actionListener.onActionDelete(clickedPart)
            }
            R.id.frg_dlg_vre_layout_stay_edit -> {
                actionClickStayEdit()
            }
            R.id.frg_dlg_vre_layout_speed_altitude -> {
                actionListener.onActionSpeedAltitudeChange(clickedPart)
            }
        }
        dialog?.dismiss()
    }

    /**
     * Handed to the title builder for the direct-to tap. After informing the listener, it
     * dismisses the fragment itself.
     */
    private val directToClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            actionListener.onActionDirectTo(clickedPart)
            dismiss()
        }
    }

    /**
     * Protected so that subclasses build the same title. It is created with the fragment, before
     * initView uses it.
     */
    protected val titleBuilder = VREPointMenuTitleBuilder()

    companion object {
        @JvmField
        val TAG = VREPointMenuDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(
            part: RoutePart,
            iRoutePart: RoutePart?,
            listener: VREBaseDialogActionListener
        ): VREBaseDialog {
            val dialog = VREPointMenuDialog()
            dialog.actionListener = listener
            dialog.clickedPart = if (part is BaseStayPoint) part.point else part
            dialog.iRoutePart = iRoutePart
            return dialog
        }
    }
}
