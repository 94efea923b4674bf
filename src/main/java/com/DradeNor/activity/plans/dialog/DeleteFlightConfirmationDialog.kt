/*
 * Shows a confirmation dialog built from a custom layout inside an AlertDialog, with a title and
 * cancel and delete buttons. Delete calls the listener and then dismisses; cancel only dismisses.
 * The title is saved in onSaveInstanceState and read back in onCreate, so a recreated fragment
 * still has text when onCreateDialog runs.
 */
package com.DradeNor.activity.plans.dialog

import lorrevio.App
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.DradeNor.R

/**
 * Create only through newInstance. Title and actionListener are plain fields rather than
 * arguments; the title is saved with the instance state, but a fragment restored by the system
 * has no actionListener, so its delete button only closes it.
 */
class DeleteFlightConfirmationDialog: DialogFragment() {
    /**
     * Reading title before it is set throws, so it must be assigned before onCreateDialog.
     */
    lateinit var title: String
    lateinit var actionListener: ActionListener

    interface ActionListener {
        fun onActionDelete()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TITLE, title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation savedInstanceState is null, so the title keeps the value given by
        // newInstance.
        savedInstanceState?.getString(KEY_TITLE)?.let { title = it }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.dlg_delete_flight_confirmation, null)

        dialogView.findViewById<TextView>(R.id.dlg_delete_flight_confirmation_title)?.let {
            it.text = title
        }

        dialogView.findViewById<View>(R.id.dlg_delete_flight_confirmation_cancel)?.setOnClickListener { dismiss() }
        dialogView.findViewById<View>(R.id.dlg_delete_flight_confirmation_delete)?.setOnClickListener {
            // The listener runs before dismiss, so its work starts while the dialog is still
            // shown.
            if (::actionListener.isInitialized) actionListener.onActionDelete()
            dismiss()
        }

        // The themed wrapper applies the no-title dialog style to the builder.
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle))
        builder.setView(dialogView)
        builder.setCancelable(true)
        return builder.create()
    }

    companion object {
        @JvmField
        val TAG: String = DeleteFlightConfirmationDialog::class.java.simpleName

        private const val KEY_TITLE = "title"

        @JvmStatic
        fun newInstance(@StringRes titleRes: Int, listener: ActionListener): DeleteFlightConfirmationDialog {
            val dialog = DeleteFlightConfirmationDialog()
            // The resource is resolved once through the application context, and the resulting
            // string is what gets saved across recreation.
            dialog.title = App.getAppContext().getString(titleRes)
            dialog.actionListener = listener
            return dialog
        }
    }
}
