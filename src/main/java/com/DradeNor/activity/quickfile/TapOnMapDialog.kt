/*
 * Dialog shown after a tap on the map that offers actions for the tapped route point: set
 * departure or destination, insert it, add a stay, or go direct to it. The factory must fill the
 * point, tap location and listener before the dialog is shown, and onCreate closes a copy the
 * system recreates without them. onCreateDialog inflates the layout chosen by getLayoutResId,
 * fills the title through titleBuilder, wires the action rows to onClick and labels the stay row.
 * Each chosen action is forwarded to OnActionChooseListener, and the dialog then dismisses itself.
 */
package com.DradeNor.activity.quickfile

import android.app.Dialog
import android.location.Location
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.DradeNor.R
import com.DradeNor.activity.quickfile.vre.dialogs.VREBaseDialog
import com.DradeNor.activity.quickfile.vre.dialogs.title.TitleBuilder
import com.DradeNor.view.setVisible
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.RoutePart
import unnamed.StayPart

open class TapOnMapDialog : DialogFragment(), View.OnClickListener {
    /**
     * Tapped route point; it drives the title, the stay row and whether the actions fire, and it
     * being unset marks a recreated dialog.
     */
    lateinit var point: RoutePart
    lateinit var onActionChooseListener: OnActionChooseListener
    /**
     * Map position of the tap, given to the departure and destination callbacks in place of the
     * point.
     */
    lateinit var tapLocation: Location

    companion object {
        @JvmField
        val TAG: String = TapOnMapDialog::class.java.simpleName

        /**
         * The lateinit fields are set only by this factory. A dialog re-created by the system has
         * none of them and closes itself in onCreate.
         */
        @JvmStatic
        fun newInstance(
                _point: RoutePart,
                _tapLocation: Location,
                _onActionChooseListener: OnActionChooseListener
        ): TapOnMapDialog =
                TapOnMapDialog().apply {
                    onActionChooseListener = _onActionChooseListener
                    tapLocation = _tapLocation
                    point = _point
                }
    }

    /**
     * Direct-to handler for the title; unless the point is an IRoutePoint it neither notifies the
     * listener nor dismisses.
     */
    private val onDirectToClickListener: View.OnClickListener =
            View.OnClickListener {
                (point as? IRoutePoint)?.let {
                    onActionChooseListener.onDirectTo(it)
                    dialog?.dismiss()
                }
            }

    /**
     * Title builder that hides a subtitle view when its text is empty, so no blank line is left.
     */
    private val titleBuilder = object : TitleBuilder() {
        override fun setSubTitle1(subTitle1TextView: TextView, subTitle1: String) {
            if (subTitle1.isEmpty()) {
                subTitle1TextView.setVisible(false)
            } else {
                super.setSubTitle2(subTitle1TextView, subTitle1)
            }
        }

        override fun setSubTitle2(subTitle2TextView: TextView, subTitle2: String) {
            if (subTitle2.isEmpty()) {
                subTitle2TextView.setVisible(false)
            } else {
                super.setSubTitle2(subTitle2TextView, subTitle2)
            }
        }
    }

    /**
     * Layout for the dialog body; subclasses override it to swap layouts while keeping the same
     * view ids and wiring.
     */
    open fun getLayoutResId(): Int =
            R.layout.frg_dlg_tap_on_map_dialog

    /**
     * Each lookup is nullable, so a layout without the stay row, or without either of its text
     * views, is skipped without error.
     */
    private fun initStayActionMenuItem(view: View) {
        view.findViewById<View?>(R.id.frg_dlg_vre_layout_stay_edit)?.apply {
            // A StayPart gets edit wording plus its remark and duration, so remark "Fuel" with
            // duration 30 reads "Fuel / 30"; any other point gets add wording.
            val isStay = point is StayPart

            if (isStay) {
                findViewById<TextView?>(R.id.frg_dlg_vre_stay_edit)?.text =
                        getString(R.string.lbl_dlg_vre_stay_edit)

                (point as StayPart).apply {
                    findViewById<TextView?>(R.id.frg_dlg_vre_stay_info)?.text =
                            "${remark} / ${duration}"
                }
            } else if (!isStay) {
                findViewById<TextView?>(R.id.frg_dlg_vre_stay_edit)?.text =
                        getString(R.string.lbl_dlg_vre_stay_edit_add)

                findViewById<TextView?>(R.id.frg_dlg_vre_stay_info)?.text =
                        getString(R.string.lbl_dlg_vre_stay_edit_info)
            }
        }
    }


    /**
     * Actions run only when the point is an IRoutePoint; departure and destination receive the tap
     * location, while insert and stay receive the point. The dialog closes after any click,
     * including ids not listed here.
     */
    override fun onClick(view: View) {
        (point as? IRoutePoint)?.let { point2 ->
            when (view.id) {
                R.id.dlg_add_point_on_map_item_adep -> onActionChooseListener.onSetDeparture(tapLocation)
                R.id.dlg_add_point_on_map_item_ades -> onActionChooseListener.onSetDestination(tapLocation)
                R.id.dlg_insert_point_on_map_item_insert -> onActionChooseListener.onInsertPoint(point2)
                R.id.dlg_add_point_on_map_item_stay -> onActionChooseListener.onAddStayPoint(point2)
            }
        }
        dialog?.dismiss()
    }

    /**
     * Runs before onCreateDialog; a recreated dialog has no point, so showsDialog is switched off
     * so that onCreateDialog is skipped, since it would otherwise read the unset fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::point.isInitialized) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs an attached activity, because activity!! throws otherwise; the view is inflated
        // without a parent because AlertDialog receives it below.
        val view = activity!!.layoutInflater.inflate(getLayoutResId(), null)
        // For a point that is not an IRoutePoint the title gets null here, so it has no direct-to
        // handler.
        val onDirectToClickListener = if (point is IRoutePoint) onDirectToClickListener else null

        titleBuilder
                .init(view, point, onDirectToClickListener)
                .build()

        // Missing rows are skipped, so a layout may hold any subset of these actions.
        view.findViewById<View?>(R.id.dlg_add_point_on_map_item_adep)?.setOnClickListener(this)
        view.findViewById<View?>(R.id.dlg_insert_point_on_map_item_insert)?.setOnClickListener(this)
        view.findViewById<View?>(R.id.dlg_add_point_on_map_item_stay)?.setOnClickListener(this)
        view.findViewById<View?>(R.id.dlg_add_point_on_map_item_ades)?.setOnClickListener(this)
        // Cancel only dismisses and sends nothing to the listener.
        view.findViewById<View?>(R.id.frg_dlg_vre_layout_cancel)?.setOnClickListener {
            dialog?.dismiss()
        }

        initStayActionMenuItem(view)
        VREBaseDialog.showCancelForPhones(context, view, this)

        // The wrapper applies the title-less dialog theme, and setCancelable(true) lets the back
        // key close the dialog.
        return AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle)).run {
            setView(view)
            setCancelable(true)
            create()
        }
    }

    /**
     * Callbacks the host supplies; this dialog itself calls onSetDeparture, onSetDestination,
     * onInsertPoint, onAddStayPoint and onDirectTo.
     */
    interface OnActionChooseListener {
        fun onSetDeparture(location: Location)
        fun onSetDestination(location: Location)
        fun onInsertPoint(point: IRoutePoint)
        fun onAddPoint(point: IRoutePoint)
        fun onAddStayPoint(point: IRoutePoint)
        fun onDialogDismiss()
        fun onDirectTo(point: IRoutePoint)
    }
}
