/*
 * Shows a one-button notice dialog from a fixed layout, which closes when its OK view is tapped or
 * when it is cancelled.
 */
package com.DradeNor.activity.quickfile.root.insert.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.DradeNor.R

class StayLimitDialogFragment : DialogFragment() {

    companion object {
        /**
         * Tag built from the class name, for use when showing this fragment.
         */
        val TAG: String = StayLimitDialogFragment::class.java.simpleName
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = activity!!.layoutInflater

        val view: View = layoutInflater.inflate(R.layout.frg_dlg_limit_stay_waypoint, null)
        // If the layout has no OK view, no listener is set, but the dialog can still be closed
        // because it is cancelable.
        view.findViewById<View>(R.id.frg_dlg_limit_stay_waypoint_ok)?.also { v ->
            v.setOnClickListener {
                dialog?.dismiss()
            }
        }

        val MyAlertDialogStyle = ContextThemeWrapper(context, R.style.RRDialogThemeSingleButton)
        return AlertDialog.Builder(MyAlertDialogStyle)
                .setView(view)
                .setCancelable(true)
                .create()
    }
}
