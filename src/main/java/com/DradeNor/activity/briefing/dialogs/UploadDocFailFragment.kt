/*
 * Shows a fixed upload-failure dialog whose only button closes it. It keeps no state and takes no
 * listener, so the caller gets no callback when it is dismissed.
 */
package com.DradeNor.activity.briefing.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.DialogFragment

import com.DradeNor.R

class UploadDocFailFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity.
        val builder = activity!!
        val inflater: LayoutInflater = builder.layoutInflater
        val view: View = inflater.inflate(R.layout.frg_dlg_upload_doc_fail, null)

        // There is no safe call here, so the layout must contain this button or the call throws.
        view.findViewById<View>(R.id.frg_dlg_upload_doc_fail_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(rootView: View) {
                dialog?.dismiss()
            }
        })

        val contextThemeWrapper: Context = ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle)
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(contextThemeWrapper)
        dialogBuilder.setView(view)
        dialogBuilder.setCancelable(false)
        return dialogBuilder.create()
    }

    companion object {

        @JvmField
        val TAG: String = UploadDocFailFragment::class.java.simpleName

        @JvmStatic
        fun newInstance() = UploadDocFailFragment()
    }
}
