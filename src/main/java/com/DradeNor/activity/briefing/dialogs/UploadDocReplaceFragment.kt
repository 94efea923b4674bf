/*
 * Asks whether an upload with a given file name should keep both files or replace the existing
 * one. newInstance fills the public lateinit fields fileName and listener. onCreateDialog puts the
 * name into the message and wires two buttons, each of which calls its listener method and then
 * dismisses. Unlike the other upload dialogs, the listener is used without an isInitialized check,
 * so both fields must be set before the dialog is created.
 */
package com.DradeNor.activity.briefing.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.DradeNor.R

class UploadDocReplaceFragment : DialogFragment() {

    /**
     * Read in onCreateDialog; the read throws if the field was never assigned.
     */
    lateinit var fileName: String
    /**
     * Public and unchecked; a click throws if it is never set.
     */
    lateinit var listener: ActionListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = activity!!
        val inflater: LayoutInflater = builder.layoutInflater
        val view: View = inflater.inflate(R.layout.frg_dlg_upload_doc_replace, null)

        val fragmentMessage = view.findViewById<View>(R.id.frg_dlg_upload_doc_replace_message) as TextView
        // The file name fills the subtitle resource's format argument.
        fragmentMessage.text = getString(R.string.lbl_upload_doc_replace_subtitle, fileName)

        view.findViewById<View>(R.id.frg_dlg_upload_doc_replace_keep_both).setOnClickListener(object : View.OnClickListener {
            override fun onClick(rootView: View) {
                // The callback runs before the dismissal, so the listener still sees the dialog
                // open.
                listener.onActionKeepBoth()
                dialog?.dismiss()
            }
        })

        view.findViewById<View>(R.id.frg_dlg_upload_doc_replace_replace).setOnClickListener(object : View.OnClickListener {
            override fun onClick(rootView: View) {
                listener.onActionReplace()
                dialog?.dismiss()
            }
        })

        val contextThemeWrapper: Context = ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle)
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(contextThemeWrapper)
        dialogBuilder.setView(view)
        dialogBuilder.setCancelable(false)
        return dialogBuilder.create()
    }

    interface ActionListener {
        fun onActionKeepBoth()
        fun onActionReplace()
    }

    companion object {

        @JvmField
        val TAG: String = UploadDocReplaceFragment::class.java.simpleName

        /**
         * Assigns both fields before returning, so the instance meets onCreateDialog's
         * preconditions.
         */
        @JvmStatic
        fun newInstance(fileName: String, listener: ActionListener) =
                UploadDocReplaceFragment().apply {
                    this.fileName = fileName
                    this.listener = listener
                }
    }
}
