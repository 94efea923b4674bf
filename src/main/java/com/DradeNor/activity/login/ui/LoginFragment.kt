/*
 * Login screen that sends the entered login and password to a LoginPresenter and reacts to its
 * callbacks with inline errors, a progress dialog or a switch to the main screen. An
 * ActivateEmailPresenter is given the host activity's intent data and reports through
 * DialogManager dialogs. Both presenters are created in onCreateView, started in onResume and
 * stopped in onPause. One LoginProgressDialog reference is shared by the login and activation
 * flows.
 */
package com.DradeNor.activity.login.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.DradeNor.R
import com.DradeNor.activity.login.activate.ActivateEmailPresenter
import com.DradeNor.activity.login.activate.ActivateEmailPresenterImpl
import com.DradeNor.activity.login.activate.ActivateEmailView
import com.DradeNor.activity.login.core.LoginPresenter
import com.DradeNor.activity.login.core.LoginPresenterImpl
import com.DradeNor.activity.login.core.LoginView
import com.DradeNor.activity.main.MainActivity
import com.DradeNor.activity.restore.RestorePasswordActivity
import com.DradeNor.dialogs.DialogManager
import com.DradeNor.dialogs.LoginProgressDialog
import com.DradeNor.dialogs.OnActionClickListener

import utils.UserInfo

/**
 * UI component for login screen
 */
class LoginFragment : Fragment(),
    LoginView, ActivateEmailView {

    companion object {
        @JvmField
        val TAG = LoginFragment::class.java.simpleName
        /**
         * Non-breaking space (U+00A0), stripped from the login before it is submitted.
         */
        const val SPACE = "\u00A0"
    }

    private lateinit var mLoginPresenter: LoginPresenter
    private lateinit var mActivateEmailPresenter: ActivateEmailPresenter

    private lateinit var mEdLogin: AutoCompleteTextView
    private lateinit var mEdPassword: EditText
    private lateinit var mBtnForgotPassword: View
    private lateinit var mBtnSignIn: Button
    private lateinit var mTvError: TextView

    private var mProgressDialog: LoginProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frg_login, container, false)

        mEdLogin = view.findViewById<View>(R.id.frg_login_login_ed) as AutoCompleteTextView
        mEdPassword = view.findViewById<View>(R.id.frg_login_password_ed) as EditText
        mBtnForgotPassword = view.findViewById(R.id.frg_login_btn_forgot_password)
        mBtnSignIn = view.findViewById<View>(R.id.frg_login_btn_sign_in) as Button
        mTvError = view.findViewById<View>(R.id.frg_login_error_tv) as TextView

        // Presenters and listeners are set up only when a context is present; later uses of the
        // lateinit presenters, including onPause and actionValidateEmail below, rely on this
        // having run.
        context?.let {
            mLoginPresenter = LoginPresenterImpl(it, this)
            mActivateEmailPresenter = ActivateEmailPresenterImpl(this)
            init(it)
        }

        // Runs on every view creation, so the activity's launch intent is passed to
        // actionValidateEmail each time the view is built.
        activity?.let {
            actionValidateEmail(it.intent)
        }

        return view
    }

    private fun init(context: Context) {
        // Setup action listeners
        mBtnSignIn.setOnClickListener {
            var value = mEdLogin.text.toString().trim()

            // Strip non-breaking spaces from the login
            value = Regex(SPACE).replace(value, "")

            mEdLogin.setText(value)
            mLoginPresenter.actionLogin(value, mEdPassword.text.toString())
        }
        mBtnForgotPassword.setOnClickListener {
            startForgotPasswordActivity()
        }
        // Make UI adjustments
        // Hide keyboard when this fragment is shown
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Initialize login history
        mEdLogin.setAdapter(
            ArrayAdapter(
                context, android.R.layout.simple_list_item_1,
                mLoginPresenter.getLoginHistory().toTypedArray()
            )
        )
    }

    private fun startForgotPasswordActivity() {
        startActivity(Intent(context, RestorePasswordActivity::class.java))
    }

    /**
     * Prevents stacking: an already added dialog is left alone; otherwise a new one is created,
     * and it is not shown when there is no fragment manager.
     */
    private fun showProgressDialog() {
        if (mProgressDialog != null && mProgressDialog?.isAdded!!) {
            // do nothing if dialog is already shown
            return
        }
        mProgressDialog = LoginProgressDialog()

        mProgressDialog?.show(fragmentManager ?: return, LoginProgressDialog.TAG)
    }

    /**
     * Also called from onPause, so a paused screen does not keep the dialog.
     */
    private fun hideProgressDialog() {
        // The dialog is dismissed and dropped even if its show transaction has not yet made it
        // visible.
        if (mProgressDialog != null) {
            mProgressDialog?.dismiss()
            mProgressDialog = null
        }
    }

    private fun hideError() {
        mTvError.visibility = View.INVISIBLE
        mTvError.text = ""
    }

    /**
     * With no argument the generic wrong email-and-password text is used; an explicit null shows
     * empty text.
     */
    private fun showError(error: String? = getString(R.string.lbl_error_incorrect_password_and_email)) {
        mTvError.visibility = View.VISIBLE
        mTvError.text = error
    }

    override fun onLoginInProgress() {
        hideError()
        showProgressDialog()
    }

    override fun onLoginStart() {
        hideError()
        showProgressDialog()
    }

    override fun onLoginError(error: String?) {
        showError(error)
        hideProgressDialog()
    }

    /**
     * The host activity is finished after MainActivity starts, so back does not return here;
     * nothing happens while detached.
     */
    override fun onLoginSuccess() {
        hideError()
        hideProgressDialog()
        context?.let { ct ->
            ct.startActivity(Intent(ct, MainActivity::class.java))
            activity?.finish()
        }
    }

    override fun onIncorrectLogin(incorrectValue: String?) {
        showError(getString(R.string.msg_enter_valid_email))
    }

    /**
     * Example: an empty password shows the enter-password message, while a non-empty rejected one
     * gets showError's default text.
     */
    override fun onIncorrectPassword(incorrectValue: String?) {
        if (TextUtils.isEmpty(incorrectValue)) {
            showError(getString(R.string.msg_enter_password))
        } else {
            showError()
        }
    }

    /**
     * Clears any inline error and has DialogManager show the no-connection dialog with the current
     * lifecycle state; skipped without a fragment manager.
     */
    override fun onShowNoInternetConnection() {
        hideError()
        fragmentManager?.let {
            DialogManager.showNoInternetConnectionDialog(lifecycle.currentState, it)
        }
    }

    override fun onHideNoInternetConnection() {

    }

    /**
     * Progress is hidden and both presenters are stopped before super.onPause, mirroring the start
     * calls that follow super.onResume.
     */
    override fun onPause() {
        hideProgressDialog()
        mLoginPresenter.onStop()
        mActivateEmailPresenter.onStop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mLoginPresenter.onStart()
        mActivateEmailPresenter.onStart()
    }

    /**
     * Called from onCreateView with the activity intent: a non-null intent passes its data, which
     * may itself be null, to the activation presenter, while a null intent clears the stored user
     * info.
     */
    fun actionValidateEmail(intent: Intent?) {
        if (intent != null) {
            // Activate email
            mActivateEmailPresenter.actionValidateEmail(intent.data)
        } else {
            // Clean user info
            cleanUserInfo()
        }
    }

    private fun cleanUserInfo() {
        UserInfo.getInstance().clean()
    }

    override fun onActivationSuccessful() {
        hideProgressDialog()
    }

    /**
     * Stored user info is cleared before the auto-login error dialog is shown; both of its button
     * callbacks are empty.
     */
    override fun onActivationSuccessfulAutoLoginError() {
        hideProgressDialog()
        cleanUserInfo()
        DialogManager.showConfirmEmailAutologinErrorDialog(fragmentManager,
            getString(R.string.dlg_auto_login_error_message),
            object : OnActionClickListener {
                override fun onPositiveButtonClick() {}

                override fun onNegativeButtonClick() {}
            })
    }

    /**
     * The positive button opens the support dialog if a fragment manager is still available; the
     * negative one does nothing.
     */
    override fun onActivationError() {
        DialogManager.showConfirmEmailErrorDialog(fragmentManager,
            getString(R.string.dlg_email_confirmation_error_message),
            object : OnActionClickListener {
                override fun onPositiveButtonClick() {
                    fragmentManager?.let { DialogManager.showSupportDialog(it) }
                }

                override fun onNegativeButtonClick() {}
            })
    }

    override fun onActivationIdle() {
        hideProgressDialog()
    }

    /**
     * Activation reuses the login progress dialog, which onActivationSuccessful,
     * onActivationSuccessfulAutoLoginError and onActivationIdle hide again.
     */
    override fun onActivationInProgress() {
        showProgressDialog()
    }

    override fun onActivationCodeInvalid(code: String?) {
    }

}
