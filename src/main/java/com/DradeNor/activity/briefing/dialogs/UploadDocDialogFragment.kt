/*
 * Shows a dialog of four upload choices: choose a file, pick from the photo library, take a photo,
 * or cancel. onCreateDialog inflates the layout, and initView routes each button's click to
 * onClick. onClick forwards the choice to the listener passed to newInstance and then closes the
 * dialog. The listener is held only in a field, so on an instance made without newInstance no
 * callback fires, but any click still dismisses.
 */
package com.DradeNor.activity.briefing.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View

import androidx.fragment.app.DialogFragment

import com.DradeNor.R

class UploadDocDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Set only by newInstance; onClick checks isInitialized before every use.
     */
    private lateinit var actionListener: ActionListener

    private fun initView(view: View) {
        // The safe call skips any of the four ids the inflated layout lacks, so no button throws
        // here.
        view.findViewById<View>(R.id.frg_dlg_upload_doc_action_choose_file)?.setOnClickListener(this)
        view.findViewById<View>(R.id.frg_dlg_upload_doc_action_photo_library)?.setOnClickListener(this)
        view.findViewById<View>(R.id.frg_dlg_upload_doc_action_take_photo)?.setOnClickListener(this)
        view.findViewById<View>(R.id.frg_dlg_upload_doc_action_cancel)?.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // An id that matches no branch calls nothing, and the dismissal below still runs.
        if (::actionListener.isInitialized) when (view.id) {
            R.id.frg_dlg_upload_doc_action_choose_file -> {
                this.actionListener.onActionChooseFile()
            }
            R.id.frg_dlg_upload_doc_action_photo_library -> {
                this.actionListener.onActionPhotoLibrary()
            }
            R.id.frg_dlg_upload_doc_action_take_photo -> {
                this.actionListener.onActionTakePhoto()
            }
            R.id.frg_dlg_upload_doc_action_cancel -> {
                this.actionListener.onActionCancel()
            }
        }

        // Every click closes the dialog, whether or not a callback ran.
        dialog?.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity when the dialog is built.
        val view = activity!!.layoutInflater.inflate(R.layout.frg_dlg_upload_doc_actions, null)
        initView(view)

        val contextThemeWrapper = ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle)
        val dialogBuilder = AlertDialog.Builder(contextThemeWrapper)
        dialogBuilder.setView(view)
        dialogBuilder.setCancelable(false)
        return dialogBuilder.create()
    }

    interface ActionListener {
        fun onActionChooseFile()
        fun onActionPhotoLibrary()
        fun onActionTakePhoto()
        fun onActionCancel()
    }

    companion object {

        @JvmField
        val TAG: String = UploadDocDialogFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(listener: ActionListener) =
            UploadDocDialogFragment().apply {
                actionListener = listener
            }
    }
}
