/*
 * Shows a non-cancelable error dialog for a failed business account sign-up, with support, try
 * again and cancel buttons. newInstance stores an OnErrorBusinessAccountSignUpDialogListener.
 * Support and try again first dismiss the dialog and then call onSupportClick or onTryAgainClick,
 * while cancel only dismisses. Each button is looked up with a safe call, so a layout without one
 * of the ids just leaves that action unwired.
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

/**
 * Dialog that informs about some errors that occurs during completing business account registration process,
 * and provides user to try again or see the contacts of support.
 */
class ErrorBusinessAccountSignUpDialog : DialogFragment() {

    companion object {
        @JvmField
        val TAG: String = ErrorBusinessAccountSignUpDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(listener: OnErrorBusinessAccountSignUpDialogListener): ErrorBusinessAccountSignUpDialog {
            val fragment = ErrorBusinessAccountSignUpDialog()
            fragment.onActionClickListener = listener
            return fragment
        }
    }

    /**
     * Lives only in this field, so after framework recreation it is uninitialized, and support and
     * try again then only close the dialog.
     */
    private lateinit var onActionClickListener: OnErrorBusinessAccountSignUpDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dlg_error_business_account_registration, null)
        view.findViewById<View>(R.id.dlg_error_business_account_signup_btn_support)?.setOnClickListener {
            dismiss()
            if (::onActionClickListener.isInitialized) onActionClickListener.onSupportClick()
        }
        view.findViewById<View>(R.id.dlg_error_business_account_signup_btn_try_again)?.setOnClickListener {
            dismiss()
            if (::onActionClickListener.isInitialized) onActionClickListener.onTryAgainClick()
        }
        view.findViewById<View>(R.id.dlg_error_business_account_signup_btn_cancel)?.setOnClickListener {
            dismiss()
        }
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.RRDialogTheme_NoTitle))
        builder.setView(view)
        isCancelable = false
        builder.setCancelable(false)
        return builder.create()
    }
}
