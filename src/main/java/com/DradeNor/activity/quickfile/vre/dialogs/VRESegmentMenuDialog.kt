/*
 * Shows a menu for a route segment between two points with one action: replace it with DCT.
 * newInstance sets the four lateinit fields. onCreate drops a fragment that lacks them, and
 * onCreateDialog inflates the layout, builds the title and wires the button. The title hides an
 * empty first subtitle and puts the formatted distance from fromPoint to toPoint in the second.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.DradeNor.R
import com.DradeNor.activity.quickfile.vre.dialogs.title.TitleBuilder
import com.DradeNor.view.setVisible
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

open class VRESegmentMenuDialog : DialogFragment(), View.OnClickListener {
    /**
     * These are set only by newInstance and are not saved in arguments. onCreateDialog reads them,
     * so all must be set before the dialog is created; a fragment re-created by the system without
     * them closes in onCreate.
     */
    lateinit var clickedPart: RoutePart
    lateinit var fromPoint: IRoutePoint
    lateinit var toPoint: IRoutePoint
    lateinit var actionListener: OnAirwayActionListener

    companion object {
        @JvmField
        val TAG = VRESegmentMenuDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(
            segment: RoutePart,
            fromPoint: IRoutePoint,
            toPoint: IRoutePoint,
            listener: OnAirwayActionListener
        ): VRESegmentMenuDialog {
            val dialog = VRESegmentMenuDialog()
            dialog.actionListener = listener
            dialog.clickedPart = segment
            dialog.fromPoint = fromPoint
            dialog.toPoint = toPoint
            return dialog
        }

        interface OnAirwayActionListener {
            fun onReplaceWithDCT(part: RoutePart)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only clickedPart is checked, because newInstance sets all four fields together.
        if (!::clickedPart.isInitialized) {
            // With showsDialog off, DialogFragment does not build its dialog, so onCreateDialog,
            // which reads the lateinit fields, is not used.
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    /**
     * Any click closes the dialog, and the listener is called only for the replace-with-DCT
     * button.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.frg_dlg_vre_replace_with_dct -> {
                actionListener.onReplaceWithDCT(clickedPart)
            }
        }
        dialog?.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle))
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.frg_dlg_vre_airway_dialog, null)
        titleBuilder.init(view, clickedPart).build()
        view.findViewById<View>(R.id.frg_dlg_vre_replace_with_dct)?.setOnClickListener(this)
        VREBaseDialog.showCancelForPhones(context, view, this)
        titleBuilder.init(view, clickedPart).build()
        builder.setView(view)
        builder.setCancelable(true)
        return builder.create()
    }

    private val titleBuilder = object : TitleBuilder() {
        override fun setSubTitle1(subTitle1TextView: TextView, subTitle1: String) {
            if (subTitle1.isEmpty()) {
                subTitle1TextView.setVisible(false)
            } else {
                super.setSubTitle1(subTitle1TextView, subTitle1)
            }
        }

        // The distance needs a context; without one, the second subtitle keeps whatever the layout
        // holds.
        override fun setSubTitle2(subTitle2TextView: TextView, subTitle2: String) {
            context?.let {
                subTitle2TextView.text = VREDctMenuDialog.getFormattedDistanceTo(
                    fromPoint,
                    toPoint,
                    false,
                    it
                )
            }
        }
    }
}
