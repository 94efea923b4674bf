/*
 * Shows a themed alert dialog with a message supplied by the caller and an OK button that
 * dismisses it. newInstance must set message before the framework calls onCreateDialog. message is
 * lateinit, so reading it while unset throws.
 */
package com.DradeNor.activity.plans.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.DradeNor.R

class NoInternetConnectionDialogNew : DialogFragment() {
    companion object {
        @JvmField
        val TAG = NoInternetConnectionDialogNew::class.java.simpleName

        @JvmStatic
        fun newInstance(message: String): NoInternetConnectionDialogNew {
            val dialogFragment = NoInternetConnectionDialogNew()
            dialogFragment.message = message

            return dialogFragment
        }
    }

    lateinit var message: String

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflate content view
        val view = LayoutInflater.from(context).inflate(R.layout.dlg_new_no_internet_connection, null)

        view.findViewById<TextView>(R.id.dlg_new_no_internet_connection_message).apply {
            text = message
        }

        // Setup buttons
        view.findViewById<View?>(R.id.dlg_new_no_internet_connection_ok)?.apply {
            setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    dismiss()
                }
            })
        }

        // The builder adds no title or buttons of its own, so all content comes from the inflated
        // layout. setCancelable(true) lets the back key dismiss the dialog.
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle))
        builder.setView(view)
        builder.setCancelable(true)

        return builder.create()
    }
}
