/*
 * Lets a user set a new password from a link whose url query parameter holds a nested link
 * carrying the email and token. The fragment passes clicks, editor actions and focus changes to a
 * NewPasswordPresenter and implements the NewPasswordView callbacks, which the presenter uses to
 * switch between the form and a result section, show errors and show or hide a progress dialog.
 * The presenter is built in onCreateView after every view is bound. It subscribes to job events in
 * onStart and unsubscribes in onStop.
 */
package com.DradeNor.activity.restore.password;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.login.LoginActivity;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.dialogs.LoginProgressDialog;
import com.DradeNor.utils.BitmapUtils;
import com.DradeNor.view.ShowHidePasswordEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

public class NewPasswordFragment extends Fragment implements NewPasswordView {

    public static final String TAG = NewPasswordFragment.class.getSimpleName();

    // bundle key
    public static final String BUNDLE_KEY_URI = "BUNDLE_KEY_URI";

    // url keys
    public static final String KEY_URL = "url";
    /**
     * Token and email are read from the link held in the url parameter, not from the outer URI.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_EMAIL = "email";

    public View mStatusContainer;
    public Button mBtnReset;
    public Button mBtnContinue;
    public TextView mBtnTryAgain;
    public TextView mStatusTextView;

    public View mContainerEditPassword;
    public TextView mEmailTextView;
    public ShowHidePasswordEditText mEditPassword1;
    public ShowHidePasswordEditText mEditPassword2;
    public TextInputLayout mEditPassword1Layout;
    public TextInputLayout mEditPassword2Layout;

    /**
     * Filled from the nested link in onCreate and handed to the presenter; both stay null if the
     * arguments held no URI.
     */
    public String mEmail;
    public String mToken;

    /**
     * Null whenever no progress dialog is showing; hideProgressDialog resets it to null.
     */
    public LoginProgressDialog mProgressDialog;
    public NewPasswordPresenter mPresenter;

    /**
     * Reset submits the current text of both fields. Try again and continue both open
     * LoginActivity with CLEAR_TOP and finish the host activity, so this screen leaves the back
     * stack.
     */
    public final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frg_new_password_btn_reset:
                    mPresenter.actionResetPassword(mEditPassword1.getText().toString(), mEditPassword2.getText().toString());
                    break;
                case R.id.frg_new_password_btn_try_again:
                case R.id.frg_new_password_btn_continue:
                    hideKeyboard();
                    Intent i = new Intent(getContext(), LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finish();
                    break;
            }
        }
    };

    /**
     * Attached to the root view. hideKeyboard always returns true, so every touch that reaches the
     * root is consumed after the keyboard closes.
     */
    public final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return hideKeyboard();
        }
    };

    /**
     * Shared by both password fields, so typing in either one clears the errors on both layouts.
     */
    public final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // remove error when text was changed
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mEditPassword1Layout.setError("");
            mEditPassword2Layout.setError("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shared by both fields. For NEXT, isPasswordValid returns true when the first password fails,
     * which consumes the action so focus stays; a valid password returns false and lets the
     * default move focus on. DONE always submits both fields.
     */
    public final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                return mPresenter.isPasswordValid(mEditPassword1.getText().toString());
            }

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mPresenter.actionResetPassword(mEditPassword1.getText().toString(), mEditPassword2.getText().toString());
                return true;
            }

            return false;
        }
    };

    /**
     * Set only on the second field: moving into it re-checks the first password, so a length error
     * shows before the user retypes it.
     */
    public final View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mPresenter.isPasswordValid(mEditPassword1.getText().toString());
            }
        }
    };

    /**
     * Set on the first field so its show or hide choice carries over to the second. A null
     * transformation method means the text is visible, so the second field is toggled only when
     * its state differs from the one requested.
     */
    public final ShowHidePasswordEditText.ShowHideClickListener mShowHidePasswordListener = new ShowHidePasswordEditText.ShowHideClickListener() {

        @Override
        public void onActionHide() {
            if (mEditPassword2.getTransformationMethod() == null) {
                mEditPassword2.toggleIconVisibility();
            }
        }

        @Override
        public void onActionShow() {
            if (mEditPassword2.getTransformationMethod() != null) {
                mEditPassword2.toggleIconVisibility();
            }
        }
    };

    /**
     * Keeps the link URI in the fragment arguments, so onCreate can read it again if the fragment
     * is recreated.
     */
    public static Fragment newInstance(Uri uri) {
        Fragment fragment = new NewPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_URI, uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * True only when the url parameter is a well-formed URL whose own query has a non-empty email
     * and a non-empty token. A null URI, a missing or malformed url, or an empty value gives
     * false.
     */
    public static boolean isValidUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        final String url = uri.getQueryParameter(KEY_URL);
        if (URLUtil.isValidUrl(url)) {
            Uri subUri = Uri.parse(url);
            final String email = subUri.getQueryParameter(KEY_EMAIL);
            final String token = subUri.getQueryParameter(KEY_TOKEN);
            return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(token);
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Unwraps the nested link so the email and token come from its query, the same lookup
        // isValidUri checks.
        Uri uri = bundle.getParcelable(BUNDLE_KEY_URI);
        if (uri != null) {
            String url = uri.getQueryParameter(KEY_URL);
            uri = Uri.parse(url);
            mEmail = uri.getQueryParameter(KEY_EMAIL);
            mToken = uri.getQueryParameter(KEY_TOKEN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_new_password, container, false);
        ImageView mHeaderBackgroundView = v.findViewById(R.id.header_background);
        mHeaderBackgroundView.setImageBitmap(BitmapUtils.getBitmap(getResources(), R.drawable._ic_top_image));

        // Hide keyboard if user was touched any other View
        v.setOnTouchListener(mTouchListener);
        mContainerEditPassword = v.findViewById(R.id.frg_new_password_container_retype);
        mEmailTextView = v.findViewById(R.id.frg_new_password_email);
        mEditPassword1 = v.findViewById(R.id.frg_new_password_new_1);
        mEditPassword1.addTextChangedListener(mTextWatcher);
        mEditPassword1.setOnEditorActionListener(mOnEditorActionListener);
        mEditPassword1.setShowHideClickListener(mShowHidePasswordListener);
        mEditPassword1Layout = v.findViewById(R.id.frg_new_password_new_1_input_layout);
        mEditPassword2 = v.findViewById(R.id.frg_new_password_new_2);
        mEditPassword2.addTextChangedListener(mTextWatcher);
        mEditPassword2.setOnEditorActionListener(mOnEditorActionListener);
        mEditPassword2.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditPassword2Layout = v.findViewById(R.id.frg_new_password_new_2_input_layout);
        mStatusContainer = v.findViewById(R.id.frg_new_password_status_container);
        mStatusTextView = v.findViewById(R.id.frg_new_password_status_msg);
        mBtnTryAgain = v.findViewById(R.id.frg_new_password_btn_try_again);
        mBtnTryAgain.setOnClickListener(mOnClickListener);
        mBtnReset = v.findViewById(R.id.frg_new_password_btn_reset);
        mBtnReset.setText(R.string.btn_reset);
        mBtnReset.setOnClickListener(mOnClickListener);
        mBtnContinue = v.findViewById(R.id.frg_new_password_btn_continue);
        mBtnContinue.setOnClickListener(mOnClickListener);

        TextView versionTextView = v.findViewById(R.id.frg_new_password_version);
        versionTextView.setText("v. 7.7.1 (3430)");
        // Built last because the presenter's constructor calls onShowNewPasswordSection at once,
        // which needs the views above bound and mEmail already set by onCreate.
        mPresenter = new NewPasswordPresenterImpl(this, mEmail, mToken);
        return v;
    }

    /**
     * Shows the form and the reset button and hides the status area, continue and try again, which
     * undoes onShowStatusSection.
     */
    @Override
    public void onShowNewPasswordSection(String email) {
        mContainerEditPassword.setVisibility(View.VISIBLE);
        mEmailTextView.setText(email);
        mBtnReset.setVisibility(View.VISIBLE);
        mBtnReset.setText(R.string.btn_reset);
        mBtnContinue.setVisibility(View.GONE);
        mStatusContainer.setVisibility(View.GONE);
        mBtnTryAgain.setVisibility(View.GONE);
    }

    @Override
    public void onShowStatusSection(boolean isSuccess) {
        mContainerEditPassword.setVisibility(View.GONE);
        mStatusContainer.setVisibility(View.VISIBLE);
        mBtnReset.setVisibility(View.GONE);
        // Success offers continue and failure offers try again; both lead back to login through
        // mOnClickListener.
        if (isSuccess) {
            // Masking off the alpha byte leaves only RGB, so a color of 0xFF1E88E5 becomes
            // 0x1E88E5 and formats as #1E88E5 for the HTML message, which also receives the email.
            @ColorInt int colorBlueOne = ContextCompat.getColor(getContext(), R.color.rr_blue_one) & 0x00FFFFFF;
            final String hexColor = String.format(Locale.US, "#%06X", colorBlueOne);
            Spanned spanned = Html.fromHtml(getString(R.string.msg_password_change_success, hexColor, mEmail));
            Drawable successImage = ContextCompat.getDrawable(getContext(), R.drawable._ic_success);
            mStatusTextView.setText(spanned);
            mStatusTextView.setCompoundDrawablesWithIntrinsicBounds(null, successImage, null, null);
            mBtnContinue.setVisibility(View.VISIBLE);
            mBtnTryAgain.setVisibility(View.GONE);
        } else {
            mStatusTextView.setText(R.string.msg_password_change_fail);
            Drawable failImage = ContextCompat.getDrawable(getContext(), R.drawable._ic_fail);
            mStatusTextView.setCompoundDrawablesWithIntrinsicBounds(null, failImage, null, null);
            mBtnContinue.setVisibility(View.GONE);
            mBtnTryAgain.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResetPasswordInProgress() {
        // Called both on submit and on job events, so a new dialog is created only when none is
        // currently attached.
        if (mProgressDialog == null || !mProgressDialog.isAdded()) {
            mProgressDialog = new LoginProgressDialog();
            mProgressDialog.show(getFragmentManager(), LoginProgressDialog.TAG);
        }
    }

    @Override
    public void onResetPasswordNoInternet() {
        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getChildFragmentManager());
    }

    @Override
    public void onResetPasswordFinished() {
        hideProgressDialog();
    }

    @Override
    public void onCheckPasswordLength(boolean isLengthValid) {
        if (isLengthValid) {
            mEditPassword1Layout.setError("");
        } else {
            mEditPassword1Layout.setError(getString(R.string.msg_password_characters_count));
        }
    }

    @Override
    public void onPasswordsAreDifferent() {
        // Only the second layout shows the mismatch; the first keeps its current error state.
        mEditPassword2Layout.setError(getString(R.string.msg_incorrect_password));
    }

    /**
     * Closes the soft keyboard only while the view exists, but returns true in every case, so
     * mTouchListener always consumes the touch.
     */
    private boolean hideKeyboard() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        return true;
    }

    /**
     * Resetting the field to null lets onResetPasswordInProgress create a fresh dialog next time.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unSubscribeFromEvents in onStop, so job events reach the presenter only
        // while the fragment is started.
        mPresenter.subscribeOnEvents();
    }

    @Override
    public void onPause() {
        // The dialog is dismissed on every pause, even if a reset is still running.
        hideProgressDialog();
        super.onPause();
    }

    @Override
    public void onStop() {
        mPresenter.unSubscribeFromEvents();
        super.onStop();
    }
}
