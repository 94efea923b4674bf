/*
 * Dialog fragment that shows the given remarks one per line in an upper-case text field and, on
 * Apply, hands the cleaned lines to the listener and dismisses. It must be built with newInstance,
 * which sets the remarks and the listener as plain properties rather than fragment arguments. A
 * fragment the system re-creates therefore has neither, and it closes itself in onCreate.
 */
package com.DradeNor.activity.plans.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.DradeNor.R

/**
 * Edits the plan's remarks, one remark per line. Apply passes the trimmed non-empty lines.
 */
class EditRemarksDialog : BaseKotlinDialog() {
    companion object {
        val TAG: String = EditRemarksDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(remarks: List<String>?, listener: ActionListener): EditRemarksDialog {
            val dialogFragment = EditRemarksDialog()
            // A null list is shown as an empty field.
            dialogFragment.remarks = remarks ?: emptyList()
            dialogFragment.actionListener = listener
            return dialogFragment
        }

        /**
         * Splits on any line break, trims each line and drops the blank ones. For example, " a
         * \n\n b" gives ["a", "b"], and an empty text gives an empty list.
         */
        internal fun toRemarks(text: CharSequence): List<String> =
            text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    }

    interface ActionListener {
        fun onActionApply(remarks: List<String>)
    }

    lateinit var remarks: List<String>
    lateinit var actionListener: ActionListener

    override val dialogTag: String
        get() = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog re-created by the system has no remarks or listener, so it closes itself.
        if (!::actionListener.isInitialized) {
            // With showsDialog off, no dialog is built, so onCreateDialog does not read the
            // remarks that were never set.
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dlg_edit_remarks, null)
        val text = view.findViewById<EditText>(R.id.dlg_edit_remarks_text)
        // Filters also apply to setText, so the remarks passed in are shown in upper case too.
        text.filters = arrayOf(InputFilter.AllCaps())
        text.setText(remarks.joinToString("\n"))
        view.findViewById<View>(R.id.dlg_edit_remarks_apply).setOnClickListener {
            // The listener gets the text as edited, not the list the dialog was opened with.
            actionListener.onActionApply(toRemarks(text.text))
            dismiss()
        }
        view.findViewById<View>(R.id.dlg_edit_remarks_cancel).setOnClickListener { dismiss() }

        return AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle))
            .setView(view)
            .setCancelable(true)
            .create()
    }
}
