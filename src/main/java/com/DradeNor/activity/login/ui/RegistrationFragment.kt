/*
 * Runs the sign-up screen: it binds the form views, sends every field to
 * RegistrationPresenterImpl, and shows the presenter's results through the RegistrationView
 * callbacks. Control flows one way. A tap on the register button makes actionRegister read the
 * fields and pass them to the presenter, which validates them and calls back onError*, onValid*,
 * onRegistration* or onCreatingLead*. Each callback updates a TextInputLayout, a toast, a dialog
 * or the progress dialog. Typing in the home airport field asks the presenter for matches, and
 * they come back through onSearchResultChange. The presenter is created at the end of init and is
 * started and stopped in onResume and onPause.
 */
package com.DradeNor.activity.login.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.DradeNor.AirportSearchAdapter
import com.DradeNor.R
import com.DradeNor.activity.login.LoginActivity
import com.DradeNor.activity.login.core.RegistrationPresenterImpl
import com.DradeNor.activity.login.core.RegistrationView
import com.DradeNor.activity.login.core.business.popup.OnErrorBusinessAccountSignUpDialogListener
import com.DradeNor.activity.login.resend.ResendConfirmationActivity
import com.DradeNor.activity.main.MainActivity
import com.DradeNor.activity.quickfile.PhoneTextWatcher
import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.AirportSearch
import com.DradeNor.dialogs.DialogManager
import com.DradeNor.dialogs.LoginProgressDialog
import com.DradeNor.dialogs.OnActionClickListener
import com.DradeNor.view.ShowHidePasswordEditText
import com.google.android.material.textfield.TextInputLayout

import java.util.Locale

import utils.CommonUrls
import utils.LogUtils

class RegistrationFragment : Fragment(), RegistrationView {

    companion object {

        val TAG = RegistrationFragment::class.java.simpleName

    }

    private lateinit var mHomeAirportTil: TextInputLayout

    private lateinit var mHomeAirportSv: AutocompleteSearchTextView

    private lateinit var mIFlySpinner: Spinner

    private lateinit var mIFlyInfo: View

    private lateinit var mEmailTil: TextInputLayout
    private lateinit var mEmailEt: EditText

    private lateinit var mFirstNameTil: TextInputLayout
    private lateinit var mFirstNameEt: EditText
    private lateinit var mLastNameTil: TextInputLayout
    private lateinit var mLastNameEt: EditText
    private lateinit var mUserDetailsView: View
    private lateinit var mPasswordEt: ShowHidePasswordEditText
    private lateinit var mPasswordTil: TextInputLayout
    private lateinit var mPassword2Et: ShowHidePasswordEditText
    private lateinit var mPassword2Til: TextInputLayout
    private lateinit var mTermsCheck: CheckBox
    private lateinit var mTerms: TextView
    private lateinit var mRegisterBtn: Button
    private lateinit var mResendConfirmationBtn: View
    private lateinit var mPhoneNumberTil: TextInputLayout
    private lateinit var mPhoneNumberEt: EditText
    private lateinit var mPhoneTextWatcher: PhoneTextWatcher
    private var mProgressDialog: LoginProgressDialog? = null

    private lateinit var mPresenter: RegistrationPresenterImpl

    /**
     * The airport picked from the search dropdown. Only mOnSearchItemClick sets it, so editing the
     * text afterwards keeps the last pick, and that pick is what actionRegister sends.
     */
    private var mAirport: Airport? = null

    private lateinit var mAirportSearchAdapter: AirportSearchAdapter

    private val mOnSearchItemClick = View.OnClickListener { view ->
        hideKeyboard()
        // The adapter stores each row's Airport in the view tag. For icao "EGLL", iata "LHR" and
        // name "Heathrow", the field shows "EGLL LHR Heathrow". Setting the text also fires the
        // airport TextWatcher, so the presenter runs one more search for this string.
        mAirport = view.tag as Airport
        val airportName = mAirport?.icao + " " + mAirport?.iata + " " + mAirport?.name
        mHomeAirportSv.setText(airportName)
    }

    @SuppressLint("ClickableViewAccessibility")
    private val mTouchListener = View.OnTouchListener { _, _ -> hideKeyboard() }

    private val mPasswordTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        // An edit in either password field clears the messages on both fields, because a mismatch
        // error depends on both values. It passes an empty text with isValid false, so the error
        // is set to "" rather than null.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            showError(mPasswordTil, "", false)
            showError(mPassword2Til, "", false)
        }
    }

    private val mEmailTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Clears the email error as soon as the user edits the field. This also happens when
            // actionRegister writes the trimmed email back.
            showError(mEmailTil, "", true)
        }
    }

    //<editor-fold desc="Override methods">
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frg_registration, container, false)
        view.setOnTouchListener(mTouchListener)
        mIFlySpinner = view.findViewById(R.id.frg_registration_i_fly_spinner)
        mIFlyInfo = view.findViewById(R.id.frg_registration_i_fly_info)
        mHomeAirportSv = view.findViewById(R.id.frg_registration_home_airport_sv)
        mHomeAirportTil = view.findViewById(R.id.frg_registration_home_airport_til)
        mEmailEt = view.findViewById(R.id.frg_registration_email)
        mEmailTil = view.findViewById(R.id.frg_registration_email_til)
        mFirstNameEt = view.findViewById(R.id.frg_registration_first_name)
        mFirstNameTil = view.findViewById(R.id.frg_registration_first_name_til)
        mLastNameEt = view.findViewById(R.id.frg_registration_last_name)
        mLastNameTil = view.findViewById(R.id.frg_registration_last_name_til)
        mPhoneNumberEt = view.findViewById(R.id.frg_registration_phone_number)
        mPhoneNumberTil = view.findViewById(R.id.frg_registration_phone_number_til)
        mPhoneTextWatcher = PhoneTextWatcher(mPhoneNumberEt, false)
        mUserDetailsView = view.findViewById(R.id.frg_registration_user_details_root)
        mPasswordEt = view.findViewById(R.id.frg_registration_password)
        mPasswordTil = view.findViewById(R.id.frg_registration_password_til)
        mPassword2Et = view.findViewById(R.id.frg_registration_password2)
        mPassword2Til = view.findViewById(R.id.frg_registration_password2_til)
        mTermsCheck = view.findViewById(R.id.frg_registration_switch)
        mTerms = view.findViewById(R.id.frg_registration_terms_tv)
        mRegisterBtn = view.findViewById(R.id.frg_registration_btn_sign_up)
        mResendConfirmationBtn = view.findViewById(R.id.frg_registration_btn_resend_confirmation)
        // init runs only when the fragment has a context, and mPresenter is first assigned inside
        // init.
        context?.let { init(it) }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The presenter is started on every resume and stopped in onPause, so its work is tied to
        // the visible period of the fragment.
        mPresenter.onStart()
    }

    override fun onPause() {
        // The presenter is stopped before the dialog is dismissed, so a late progress callback is
        // not expected after the dialog is gone.
        mPresenter.onStop()
        hideProgressDialog()
        super.onPause()
    }
    //</editor-fold>

    //<editor-fold desc="Init fragment">
    @Suppress("INACCESSIBLE_TYPE")
    private fun init(context: Context) {
        mEmailEt.addTextChangedListener(mEmailTextWatcher)
        mPasswordEt.addTextChangedListener(mPasswordTextWatcher)
        mPassword2Et.addTextChangedListener(mPasswordTextWatcher)
        mPassword2Et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int,
                                        event: KeyEvent?): Boolean {
                // Because && binds tighter than ||, this reads as: SEARCH, or DONE, or (a key-down
                // event whose key is ENTER). Each of these closes the keyboard and consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event!!.action == KeyEvent.ACTION_DOWN
                        && event.keyCode == KeyEvent.KEYCODE_ENTER
                        ) {
                    hideKeyboard()
                    return true
                }
                return false
            }

        })
        // Keeps the confirm field in the same show/hide mode as the first one. A null
        // transformationMethod means the text is shown as plain text, so the second field is
        // toggled only when its mode differs from the mode just chosen.
        mPasswordEt.setShowHideClickListener(object : ShowHidePasswordEditText.ShowHideClickListener {
            override fun onActionHide() {
                if (mPassword2Et.transformationMethod == null) {
                    mPassword2Et.toggleIconVisibility()
                }
            }

            override fun onActionShow() {
                if (mPassword2Et.transformationMethod != null) {
                    mPassword2Et.toggleIconVisibility()
                }
            }
        })
        // Masking with 0xFFFFFF drops the alpha byte, and %06X keeps leading zeros. A color of
        // 0xFF0000FF becomes "#0000FF". The value and the terms URL are then put into the HTML
        // string resource.
        val colorBlue = "#" + String.format(Locale.US, "%06X", 0xFFFFFF and ContextCompat.getColor
        (context, R.color.rr_blue_one))
        val text = getString(R.string.i_accept_the_terms_of_use, colorBlue, CommonUrls.terms)
        var urlSpan: URLSpan
        val span = Html.fromHtml(text) as Spannable
        // Html.fromHtml turns each anchor into a URLSpan. An UnderlineSpan over the same range,
        // with underlining turned off, removes the link underline while the URLSpan stays
        // clickable.
        val urlSpans = span.getSpans(0, span.length, URLSpan::class.java)
        for (i in urlSpans) {
            urlSpan = i
            span.setSpan(object : UnderlineSpan() {
                override fun updateDrawState(tp: TextPaint) {
                    tp.isUnderlineText = false
                }
            }, span.getSpanStart(urlSpan), span.getSpanEnd(urlSpan), 0)
        }
        mTerms.text = span
        // Without LinkMovementMethod, taps on the URLSpans would not open the link.
        mTerms.movementMethod = LinkMovementMethod.getInstance()
        mRegisterBtn.setOnClickListener { actionRegister() }
        mResendConfirmationBtn.setOnClickListener {
            activity?.startActivity(Intent(activity, ResendConfirmationActivity::class.java))
        }
        // The spinner entries come from a string array, and the presenter decides from an entry's
        // text whether that entry is a business account.
        val adapter = ArrayAdapter.createFromResource(context,
                R.array.i_fly_array,
                R.layout.simple_dropdown_item_1line)
        mIFlySpinner.adapter = adapter
        mIFlySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                showView(mIFlyInfo, false)
                // Business accounts show the name and phone block and route focus from email to
                // first name. Other account types hide the block (GONE, so it takes no space) and
                // route focus straight to the password.
                if (mPresenter.isBusinessAccount(adapter.getItem(position).toString())) {
                    mUserDetailsView.visibility = View.VISIBLE
                    mEmailEt.nextFocusForwardId = R.id.frg_registration_first_name
                } else {
                    mUserDetailsView.visibility = View.GONE
                    mEmailEt.nextFocusForwardId = R.id.frg_registration_password
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // AllCaps upper-cases everything typed before the search sees it.
        mHomeAirportSv.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        mHomeAirportSv.clearFocus()

        mAirportSearchAdapter = AirportSearchAdapter(context, mOnSearchItemClick, true)

        mHomeAirportSv.setAdapter(mAirportSearchAdapter)
        mHomeAirportSv.addTextChangedListener(object : TextWatcher {
            // Every change, including clearing the field, is sent to the presenter as a search
            // query. The matches come back later through onSearchResultChange.
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                LogUtils.LOGD(TAG, "search home airport: $text")
                mPresenter.searchHomeAirport(text)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                showError(mHomeAirportTil, "", true)
            }
        })

        mPhoneNumberEt.addTextChangedListener(mPhoneTextWatcher)

        // Created last, after every listener is registered. The listeners above read mPresenter
        // only when they fire, not when they are registered.
        mPresenter = RegistrationPresenterImpl(context, this)
    }
    //</editor-fold>

    //<editor-fold desc="Register">
    private fun actionRegister() {
        val iFly = mIFlySpinner.selectedItem.toString()
        val email = mEmailEt.text.toString().trim { it <= ' ' }
        mEmailEt.setText(email)
        val password1 = mPasswordEt.text.toString()
        val password2 = mPassword2Et.text.toString()
        val firstName = mFirstNameEt.text.toString()
        val lastName = mLastNameEt.text.toString()
        val phone = mPhoneNumberEt.text.toString()
        // All validation happens in the presenter. This method only collects the values, including
        // the last picked airport (it may be null) and the terms checkbox.
        mPresenter.actionRegister(iFly, email, firstName, lastName, phone,
                password1, password2, mAirport, mTermsCheck.isChecked)
    }

    /**
     * The lead callbacks reuse the registration handlers, so both flows drive the same progress
     * dialog.
     */
    override fun onCreatingLeadStarted() {
        onRegistrationStarted()
    }

    override fun onCreatingLeadInProgress() {
        onRegistrationInProgress()
    }

    override fun onCreatingLeadCanceled() {
        onRegistrationCanceled()
    }

    override fun onCreatingLeadError(error: String?) {
        // The progress dialog is hidden before the error dialog is shown. "Try again" reruns
        // actionRegister, which reads the fields again, so any edits made in between are included.
        LogUtils.LOGD(TAG, error)
        hideProgressDialog()
        DialogManager.showErrorBusinessAccountSignUpDialog(fragmentManager, object :
                OnErrorBusinessAccountSignUpDialogListener {
            override fun onSupportClick() {
                DialogManager.showSupportDialog(fragmentManager!!)
            }

            override fun onTryAgainClick() {
                actionRegister()
            }

        })
    }

    override fun onRegistrationStarted() {
        showProgressDialog()
    }

    override fun onRegistrationInProgress() {
        showProgressDialog()
    }

    override fun onRegistrationCanceled() {
        hideProgressDialog()
    }

    override fun onRegistrationError(message: String?) {
        // Shows a toast, which is skipped when the message is empty, and then closes the progress
        // dialog.
        showError(message)
        hideProgressDialog()
    }

    override fun onRegistrationErrorEmail(message: String?) {
        showError(mEmailTil, message, false)
    }

    override fun onRegistrationErrorPassword(message: String?) {
        showError(mPasswordTil, message, false)
    }

    override fun onConfirmEmailRequired() {
        // The dialog is only closed here, and no screen change follows. Only
        // onRegistrationFinished moves on to the main screen.
        hideProgressDialog()
    }

    override fun onRegistrationFinished() {
        hideProgressDialog()
        startMainActivity()
    }
    //</editor-fold>

    //<editor-fold desc="Errors">
    override fun onErrorFirstNameTooLong() {
        showError(mFirstNameTil, R.string.lbl_invalid_user_name, false)
        hideProgressDialog()
    }

    override fun onErrorLastNameTooLong() {
        showError(mLastNameTil, R.string.lbl_invalid_user_name, false)
        hideProgressDialog()
    }

    override fun onErrorLoginAlreadyInUse() {
        showError(mEmailTil, R.string.lbl_error_email_already_in_use, false)
        hideProgressDialog()
    }

    override fun onErrorNoInternetConnection() {
        // The current lifecycle state is passed along with the fragment manager to
        // showNoInternetConnectionDialog.
        DialogManager.showNoInternetConnectionDialog(lifecycle.currentState, fragmentManager!!)
    }

    override fun onErrorNotAgreedTerms() {
        Toast.makeText(context, R.string.lbl_error_terms_not_agreed, Toast.LENGTH_LONG).show()
    }

    override fun onErrorNotSelectedHomeAirport() {
        showError(mHomeAirportTil, R.string.lbl_error_home_airport_not_set, false)
    }

    override fun onErrorNotValidLogin() {
        showError(mEmailTil, R.string.msg_enter_valid_email, false)
    }

    override fun onErrorNotValidPhoneNumber() {
        showError(mPhoneNumberTil, R.string.lbl_pref_enter_phone_summary, false)
        hideProgressDialog()
    }

    /**
     * Each flag chooses per field. A true flag clears that field's error and a false one shows its
     * message. For example, (true, false) clears the first field and shows "incorrect password" on
     * the second.
     */
    override fun onErrorPasswordsAreNotValid(validPassword1: Boolean, validPassword2: Boolean) {
        showError(mPasswordTil, R.string.msg_password_characters_count, validPassword1)
        showError(mPassword2Til, R.string.msg_incorrect_password, validPassword2)
    }

    override fun onErrorShowNotSelectedIFly() {
        // INVISIBLE rather than GONE, so the hint appears without shifting the layout.
        showView(mIFlyInfo, true)
    }

    override fun onErrorEmptyFirstName() {
        showError(mFirstNameTil, R.string.lbl_error_first_name_empty, false)
        hideProgressDialog()
    }

    override fun onErrorEmptyLastName() {
        showError(mLastNameTil, R.string.lbl_error_last_name_empty, false)
        hideProgressDialog()
    }

    override fun onErrorEmptyLogin() {
        showError(mEmailTil, R.string.lbl_error_email_empty, false)
        hideProgressDialog()
    }
    //</editor-fold>

    //<editor-fold desc="Valids">
    override fun onValidFirstName() {
        showError(mFirstNameTil, "", true)
    }

    override fun onValidFly() {
        showView(mIFlyInfo, false)
    }

    override fun onValidHomeAirport() {
        showError(mHomeAirportTil, "", true)
    }

    override fun onValidLastName() {
        showError(mLastNameTil, "", true)
    }

    override fun onValidLogin() {
        showError(mEmailTil, "", true)
    }

    override fun onValidPasswords() {
        showError(mPasswordTil, "", true)
        showError(mPassword2Til, "", true)
    }

    override fun onValidPhoneNumber() {
        showError(mPhoneNumberTil, "", true)
    }
    //</editor-fold>

    override fun onSearchResultChange(results: ArrayList<AirportSearch>?, search: String?) {
        // The adapter gets the new matches and the query that produced them. Filtering again on
        // the current text refreshes the dropdown, which would otherwise keep the previous list.
        mAirportSearchAdapter.resetList(results, search, null)
        mHomeAirportSv.performFiltering(mHomeAirportSv.text, 0)
    }

    override fun onShowBusinessAccountRegistrationNotPossible() {
        hideProgressDialog()
        DialogManager.showBusinessAccountSignUpDialog(fragmentManager, object : OnActionClickListener {
            // The positive button opens login only when the host is a LoginActivity. Otherwise it
            // does nothing, and the elvis Unit satisfies the expression body.
            override fun onPositiveButtonClick() = (activity as? LoginActivity)?.onOpenLogin() ?: Unit

            override fun onNegativeButtonClick() {
            }

        })
    }

    //<editor-fold desc="Helpers">
    private fun hideKeyboard(): Boolean {
        // The window token comes from the fragment's root view. When the view or the context is
        // gone, nothing is done, but the method still returns true.
        view?.let { v ->
            context?.let {
                val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
        return true
    }

    private fun showProgressDialog() {
        hideKeyboard()
        // Without a fragment manager no dialog can be shown, so the call is ignored. The isAdded
        // check keeps repeated progress callbacks from stacking a second dialog on one that is
        // already showing.
        val fm = fragmentManager ?: return
        if (mProgressDialog?.isAdded == true) return
        mProgressDialog = LoginProgressDialog()
        mProgressDialog?.show(fm, LoginProgressDialog.TAG)
    }

    private fun hideProgressDialog() {
        // The dialog is dismissed and forgotten even if its show transaction has not yet made it
        // visible.
        if (mProgressDialog != null) {
            mProgressDialog?.dismiss()
            mProgressDialog = null
        }
    }

    private fun showView(view: View, show: Boolean) {
        // INVISIBLE keeps the view's space, unlike the GONE used for the user-details block.
        view.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * isValid wins over the message: a valid field always has its error set to null, whatever text
     * is passed.
     */
    private fun showError(view: TextInputLayout?, error: String?, isValid: Boolean) {
        if (view == null) return
        if (isValid) view.error = null else view.error = error
    }

    private fun showError(tv: TextInputLayout, @StringRes strResId: Int, isValid: Boolean) {
        // The string resource is resolved even when isValid is true, and the text is then
        // discarded.
        showError(tv, getString(strResId), isValid)
    }

    private fun showError(errorMessage: String?) {
        // Null and empty messages produce no toast.
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun startMainActivity() {
        hideKeyboard()
        // The login host activity is finished after MainActivity starts, so Back does not return
        // to sign-up. Without a context, neither step happens.
        context?.let {
            it.startActivity(Intent(it, MainActivity::class.java))
            activity?.finish()
        }
    }
    //</editor-fold>

}
