/*
 * Shows upload progress with a cancel button. onCreateDialog inflates the layout, and initView
 * caches the bar and text views and wires cancel. The caller then pushes text updates through
 * updateProgress. Cancel tells the listener set by newInstance and then removes the fragment.
 * updateProgress reads a lateinit view, so it must only be called after the dialog has been
 * created.
 */
package com.DradeNor.activity.briefing.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.DradeNor.R

class UploadDocProgressFragment : DialogFragment() {

    /**
     * Set only by newInstance; the cancel handler checks isInitialized before using it.
     */
    private lateinit var actionListener: ActionListener

    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView

    private fun initView(rootView: View) {
        progressBar = rootView.findViewById(R.id.frg_dlg_upload_doc_progress_bar)
        progressText = rootView.findViewById(R.id.frg_dlg_upload_doc_progress_text)
        rootView.findViewById<View>(R.id.frg_dlg_upload_doc_progress_cancel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The listener is notified before the dismissal, and the dismissal still happens
                // if none was set.
                if (::actionListener.isInitialized) actionListener.onActionCancel()
                dismiss()
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = activity!!
        val inflater: LayoutInflater = builder.layoutInflater
        val view: View = inflater.inflate(R.layout.frg_dlg_upload_doc_progress, null)
        initView(view)

        val contextThemeWrapper: Context = ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle)
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(contextThemeWrapper)
        dialogBuilder.setView(view)
        dialogBuilder.setCancelable(false)
        return dialogBuilder.create()
    }

    /**
     * The dialog is built before onCreateView runs, so it can be configured here. The safe call
     * covers the case where no dialog exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        return view
    }

    /**
     * Both sizes arrive as already formatted strings. For example, updateProgress("2 MB", "10 MB")
     * passes "2 MB" and then "10 MB" as the format arguments of the subtitle resource.
     */
    fun updateProgress(progressSize: String, fullSize: String) {
        // Throws UninitializedPropertyAccessException if called before initView has run in
        // onCreateDialog.
        progressText.text = getString(R.string.lbl_upload_doc_progress_subtitle, progressSize, fullSize)
    }

    interface ActionListener {
        fun onActionCancel()
    }

    companion object {

        @JvmField
        val TAG: String = UploadDocProgressFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(listener: ActionListener): UploadDocProgressFragment {
            val progressFragment = UploadDocProgressFragment()
            progressFragment.actionListener = listener
            return progressFragment
        }
    }
}
