/*
 * Shows a non-cancelable confirmation dialog after business account sign-up, built from a custom
 * layout inside an AlertDialog. Callers create it through newInstance, which stores the
 * OnActionClickListener. The only wired button reports onPositiveButtonClick and then dismisses.
 * Back press and outside taps are disabled on both the fragment and the builder, so that button is
 * the only way to close it.
 */
package com.DradeNor.activity.login.core.business.popup

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.DialogFragment

import com.DradeNor.R
import com.DradeNor.dialogs.OnActionClickListener

/**
 * Dialog that informs about successful completing of business account registration process
 */

class BusinessAccountSignUpDialog : DialogFragment() {

    companion object {
        @JvmField
        val TAG: String = BusinessAccountSignUpDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(listener: OnActionClickListener): BusinessAccountSignUpDialog {
            val fragment = BusinessAccountSignUpDialog()
            fragment.onActionClickListener = listener
            return fragment
        }
    }

    /**
     * Set only by newInstance and not kept in arguments, so a fragment the framework rebuilds with
     * the no-arg constructor leaves it uninitialized; the click handler checks that and then only
     * dismisses.
     */
    private lateinit var onActionClickListener: OnActionClickListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dlg_business_account_registration, null)
        view.findViewById<View>(R.id.dlg_business_account_registration_ok)?.setOnClickListener {
            if (::onActionClickListener.isInitialized) onActionClickListener.onPositiveButtonClick()
            dismiss()
        }
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle))
        builder.setView(view)
        isCancelable = false
        builder.setCancelable(false)
        return builder.create()
    }
}
