/*
 * Email step of the password restore flow. onCreateView inflates the form, wires the listeners and
 * creates an EnterEmailPresenterImpl, which right away shows the entry section and fills the
 * autocomplete list from login history. The typed email reaches the presenter through the Next
 * button or the keyboard's next action. The presenter answers through the EnterEmailView
 * callbacks: these switch between the edit container and the check-email container, set the input
 * error, and show or dismiss the progress dialog. The presenter listens for result events only
 * between onStart and onStop.
 */
package com.DradeNor.activity.restore.email;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.dialogs.LoginProgressDialog;
import com.DradeNor.utils.BitmapUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;
import java.util.Set;

public class EnterEmailFragment extends Fragment implements EnterEmailView {
    public static final String TAG = EnterEmailFragment.class.getSimpleName();

    /**
     * This single text view carries both the success message and the not-registered message, each
     * with its own top icon.
     */
    public TextView mCheckEmailMessage;
    public TextInputLayout mEmailTextInputLayout;
    public AutoCompleteTextView mEmailEditText;
    public LoginProgressDialog mProgressDialog;
    public EnterEmailPresenter mPresenter;
    public Button mBtnNext;
    public View mContainerCheckEmail;
    public View mContainerEditEmail;

    public EnterEmailFragment() {
        super();
    }

    public static Fragment newInstance() {
        return new EnterEmailFragment();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frg_enter_email, container, false);

        final ImageView ivBackGround = view.findViewById(R.id.header_background);
        final Bitmap bitmap = BitmapUtils.getBitmap(getResources(), R.drawable._ic_top_image);
        ivBackGround.setImageBitmap(bitmap);

        // Touching anywhere on the root view hides the keyboard, and the touch is consumed because
        // hideKeyboard returns true.
        view.setOnTouchListener(mTouchListener);

        mEmailEditText = view.findViewById(R.id.frg_enter_email_ed);
        mEmailTextInputLayout = view.findViewById(R.id.frg_enter_email_input_layout);
        // Every edit clears any input error (see mTextWatcher).
        mEmailEditText.addTextChangedListener(mTextWatcher);
        mEmailEditText.setOnEditorActionListener(mOnEditorActionListener);
        mContainerEditEmail = view.findViewById(R.id.frg_enter_email_container_edit_email);
        mContainerCheckEmail = view.findViewById(R.id.frg_enter_email_container_check_email);
        mCheckEmailMessage = view.findViewById(R.id.frg_enter_email_check_email);

        final View btnBack = view.findViewById(R.id.frg_enter_email_btn_return);
        btnBack.setOnClickListener(mOnClickListener);

        mBtnNext = view.findViewById(R.id.frg_enter_email_btn_next);
        mBtnNext.setOnClickListener(mOnClickListener);

        final TextView tvVersion = view.findViewById(R.id.frg_enter_email_version);
        tvVersion.setText("v. 7.7.1 (3430)");

        // The presenter constructor calls back into this view straight away, so it has to be
        // created after all the view fields above are assigned.
        mPresenter = new EnterEmailPresenterImpl(this);

        return view;
    }

    @Override
    public void onShowEnterEmailSection() {
        mContainerEditEmail.setVisibility(View.VISIBLE);
        mBtnNext.setVisibility(View.VISIBLE);

        mContainerCheckEmail.setVisibility(View.GONE);
    }

    @Override
    public void onShowCheckEmailSection(final String email) {
        // The success and error callbacks use the same container and differ only in message text
        // and icon.
        mContainerCheckEmail.setVisibility(View.VISIBLE);

        // HTML "#RRGGBB" form of the colour, alpha dropped
        final int color = ContextCompat.getColor(getContext(), R.color.rr_blue_one);
        // For example, a colour of 0xFF1E88E5 masked with 0xffffff gives 0x1E88E5, which is
        // formatted as "#1E88E5".
        final String colorBlueOne = String.format(Locale.US, "#%06X", Integer.valueOf(color & 0xffffff));
        // The string resource takes the colour and the email as format arguments, and the result
        // is parsed as HTML so the styling applies.
        final Spanned text = Html.fromHtml(getString(R.string.msg_check_email_for_instructions,
                colorBlueOne, email));
        mCheckEmailMessage.setText(text);

        final Drawable successDrawable = ContextCompat.getDrawable(getContext(), R.drawable._ic_success);
        // The icon is placed above the message text, in the top compound drawable slot.
        mCheckEmailMessage.setCompoundDrawablesWithIntrinsicBounds(null, successDrawable, null, null);

        mContainerEditEmail.setVisibility(View.GONE);
        mBtnNext.setVisibility(View.GONE);
    }

    @Override
    public void onResetPasswordError(final String email) {
        mContainerCheckEmail.setVisibility(View.VISIBLE);

        // HTML "#RRGGBB" form of the colour, alpha dropped
        final int color = ContextCompat.getColor(getContext(), R.color.rr_blue_one);
        final String colorBlueOne = String.format(Locale.US, "#%06X", Integer.valueOf(color & 0xffffff));
        final Spanned text = Html.fromHtml(getString(R.string.msg_email_not_registered,
                colorBlueOne, email));
        mCheckEmailMessage.setText(text);

        final Drawable failDrawable = ContextCompat.getDrawable(getContext(), R.drawable._ic_fail);
        mCheckEmailMessage.setCompoundDrawablesWithIntrinsicBounds(null, failDrawable, null, null);

        mContainerEditEmail.setVisibility(View.GONE);
        mBtnNext.setVisibility(View.GONE);
    }

    @Override
    public void onResetPasswordInvalidEmail() {
        // The error stays visible until the next text change clears it.
        mEmailTextInputLayout.setError(getString(R.string.msg_enter_valid_email));
    }

    @Override
    public void onResetPasswordNoInternet() {
        // The no-internet dialog goes into the child fragment manager, so it is tied to this
        // fragment.
        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getChildFragmentManager());
    }

    @Override
    public void onResetPasswordInProgress() {
        // A new dialog is created only when none is held or the held one is no longer added, so
        // repeated progress events do not stack dialogs.
        if (mProgressDialog == null || !mProgressDialog.isAdded()) {
            mProgressDialog = new LoginProgressDialog();
            // The progress dialog uses the host's fragment manager, not the child manager used for
            // the no-internet dialog.
            mProgressDialog.show(getFragmentManager(), LoginProgressDialog.TAG);
        }
    }

    @Override
    public void onResetPasswordFinished() {
        // A shown dialog is dismissed and cleared, even if its show transaction is still pending.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is non-null here because onCreateView runs before onStart.
        mPresenter.subscribeOnEvents();
    }

    @Override
    public void onStop() {
        // Unsubscribing before super.onStop mirrors the order in onStart.
        mPresenter.unSubscribeFromEvents();
        super.onStop();
    }

    public final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Both buttons share this listener, so the click is told apart by view id.
            switch (v.getId()) {
                case R.id.frg_enter_email_btn_return:
                    hideKeyboard();
                    // This finishes the host activity directly, so RestorePasswordActivity's
                    // onBackPressed redirect to the login screen does not run.
                    getActivity().finish();
                    break;
                case R.id.frg_enter_email_btn_next:
                    // The raw text is sent as it is; the presenter does the validation.
                    mPresenter.actionEnterEmail(mEmailEditText.getText().toString());
                    break;
                default:
                    break;
            }
        }
    };

    public final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            return hideKeyboard();
        }
    };

    public final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // An empty error string hides the message set by onResetPasswordInvalidEmail.
            mEmailTextInputLayout.setError("");
        }

        @Override
        public void afterTextChanged(final Editable s) {

        }
    };

    private boolean hideKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The email field's window token identifies the window whose soft keyboard should close.
        inputMethodManager.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
        return true;
    }

    public final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
            // Only the IME "next" action submits. Other actions return false and keep their
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mPresenter.actionEnterEmail(mEmailEditText.getText().toString());
                return true;
            }
            return false;
        }
    };

    @Override
    public void initEmailAutoComplete(final Set<String> emails) {
        // Suggestions appear in the set's iteration order.
        final String[] emailArray = emails.toArray(new String[emails.size()]);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, emailArray);
        mEmailEditText.setAdapter(adapter);
    }
}
