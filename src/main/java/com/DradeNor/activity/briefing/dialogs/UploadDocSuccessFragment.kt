/*
 * Shows the result of an upload with a single OK button that closes it. newInstance sets
 * hasInternet and fileName. onCreateDialog then picks one of two variants: a success message
 * naming the file with a success icon, or a fixed message with an attention icon when hasInternet
 * is false. The dialog sends no callback to the caller.
 */
package com.DradeNor.activity.briefing.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.DradeNor.R

class UploadDocSuccessFragment : DialogFragment() {

    lateinit var fileName: String
    /**
     * Defaults to true, so an instance built without newInstance shows the success variant and
     * needs fileName.
     */
    var hasInternet = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = activity!!
        val inflater: LayoutInflater = builder.layoutInflater
        val view: View = inflater.inflate(R.layout.frg_dlg_upload_doc_success, null)

        // Only this branch reads fileName, so when hasInternet is false an unassigned fileName
        // does not throw.
        if (hasInternet) {
            val fragmentMessage = view.findViewById<View>(R.id.frg_dlg_upload_doc_success_message) as TextView
            fragmentMessage.text = getString(R.string.lbl_upload_doc_success_subtitle, fileName)
            val fragmentIcon = view.findViewById<View>(R.id.frg_dlg_upload_doc_success_icon) as ImageView
            fragmentIcon.setImageResource(R.drawable._ic_succes)
        } else {
            val fragmentMessage = view.findViewById<View>(R.id.frg_dlg_upload_doc_success_message) as TextView
            // This message takes no format argument, so the file name is not shown in this
            // variant.
            fragmentMessage.text = getString(R.string.lbl_upload_doc_success_subtitle_no_internet)
            val fragmentIcon = view.findViewById<View>(R.id.frg_dlg_upload_doc_success_icon) as ImageView
            fragmentIcon.setImageResource(R.drawable.attention)
        }

        // There is no safe call here, so the layout must contain the OK button or this throws.
        view.findViewById<View>(R.id.frg_dlg_upload_doc_success_ok).setOnClickListener(object : View.OnClickListener {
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
        val TAG: String = UploadDocSuccessFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(hasInternet: Boolean, fileName: String) =
            UploadDocSuccessFragment().apply {
                this.fileName = fileName
                this.hasInternet = hasInternet
            }
    }
}
