/*
 * Shows the resend-confirmation form and implements ConfirmEmailView for
 * ConfirmEmailPresenterImpl. onCreateView binds views and listeners, then creates the presenter
 * and hands it the saved state. The send button and the keyboard's Next action both pass the field
 * text to actionEnterEmail. Presenter callbacks show or dismiss a progress dialog, set field
 * errors, show the confirm-email dialog or start LoginActivity. Lifecycle calls are forwarded so
 * that the presenter listens for job events only while started, and the confirm dialog is hidden
 * on pause.
 */
package com.DradeNor.activity.login.resend.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.login.LoginActivity;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.dialogs.LoginProgressDialog;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.utils.BitmapUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Set;

public class ResendConfirmationFragment extends Fragment implements ConfirmEmailView {

    public static final String TAG = ResendConfirmationFragment.class.getSimpleName();

    public AutoCompleteTextView mEmailEditText;
    public TextInputLayout mEmailTextInputLayout;
    public View mContainerEditEmail;
    public Button mBtnSend;

    /**
     * Assigned in onCreateView. The click and editor listeners use it, so they work only after the
     * view is created.
     */
    public ConfirmEmailPresenter mPresenter;

    /**
     * Kept so that onConfirmationFinished dismisses the same instance that was shown. It is null
     * while no progress dialog is held.
     */
    public LoginProgressDialog mProgressDialog;

    /**
     * The return button hides the keyboard before finishing the activity. The next button sends
     * the raw field text, untrimmed, for the presenter to validate.
     */
    public final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.frg_enter_email_btn_return: {
                    hideKeyboard();
                    getActivity().finish();
                    break;
                }
                case R.id.frg_enter_email_btn_next: {
                    mPresenter.actionEnterEmail(mEmailEditText.getText().toString());
                    break;
                }
            }
        }
    };


    /**
     * Uses the email field's window token, so it needs the view created. It returns true so the
     * touch listener can consume the event directly.
     */
    private boolean hideKeyboard() {
        InputMethodManager iMManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        iMManager.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
        return true;
    }

    /**
     * Any touch on the root view that reaches this listener hides the keyboard and is consumed.
     */
    public final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return hideKeyboard();
        }
    };

    public final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The error is reset on every edit, so a stale validation or server message disappears
            // as soon as the user types.
            mEmailTextInputLayout.setError("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    public final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Next action submits. Returning false for other actions leaves them to the
            // field's default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mPresenter.actionEnterEmail(mEmailEditText.getText().toString());
                return true;
            }

            return false;
        }
    };

    public static Fragment newInstance() {
        return new ResendConfirmationFragment();
    }

    @Override
    public void hideConfirmDialog() {
        DialogManager.hideConfirmEmailDialog(getFragmentManager());
    }

    @Override
    public void initEmailAutoComplete(Set<String> emailList) {
        // The set is copied into an array for ArrayAdapter, so suggestions follow the set's
        // iteration order.
        String[] emailArray = emailList.toArray(new String[emailList.size()]);

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, emailArray);

        mEmailEditText.setAdapter(arrayAdapter);
    }

    @Override
    public void onConfirmationError(String message) {
        mEmailTextInputLayout.setError(message);
    }

    @Override
    public void onConfirmationFinished() {
        // Dismisses the dialog even if its show transaction has not yet made it visible.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onConfirmationInProgress() {
        // A new dialog is made only when none is held or the held one is not added. Repeated
        // in-progress events while it shows therefore don't stack dialogs.
        if (mProgressDialog == null || !mProgressDialog.isAdded()) {
            mProgressDialog = new LoginProgressDialog();
            mProgressDialog.show(getFragmentManager(), LoginProgressDialog.TAG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View frgView = inflater.inflate(R.layout.frg_resend_confirmation, container, false);

        ((ImageView) frgView.findViewById(R.id.header_background))
                .setImageBitmap(BitmapUtils.getBitmap(getResources(), R.drawable._ic_top_image));

        // Touching outside the field reaches the root and dismisses the keyboard.
        frgView.setOnTouchListener(mTouchListener);

        mEmailEditText = frgView.findViewById(R.id.frg_enter_email_ed);
        mEmailTextInputLayout = frgView.findViewById(R.id.frg_enter_email_input_layout);
        mEmailEditText.addTextChangedListener(mTextWatcher);
        mEmailEditText.setOnEditorActionListener(mOnEditorActionListener);

        mContainerEditEmail = frgView.findViewById(R.id.frg_enter_email_container_edit_email);

        frgView.findViewById(R.id.frg_enter_email_btn_return).setOnClickListener(mOnClickListener);
        mBtnSend = frgView.findViewById(R.id.frg_enter_email_btn_next);
        mBtnSend.setOnClickListener(mOnClickListener);

        ((TextView) frgView.findViewById(R.id.frg_enter_email_version)).setText("v. 7.7.1 (3430)");

        // Must follow the bindings above, because the constructor calls onShowEnterEmailSection
        // and initEmailAutoComplete, which use mContainerEditEmail, mBtnSend and mEmailEditText. A
        // new presenter is built on every view creation, and onRestoreState may show the confirm
        // dialog immediately.
        mPresenter = new ConfirmEmailPresenterImpl(this);
        mPresenter.onRestoreState(savedInstanceState);

        return frgView;
    }

    @Override
    public void onInvalidEmail() {
        mEmailTextInputLayout.setError(getString(R.string.msg_enter_valid_email));
    }

    @Override
    public void onNoInternetConnection() {
        // The no-connection dialog goes to the child fragment manager, while the confirm dialog
        // uses getFragmentManager.
        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getChildFragmentManager());
    }

    @Override
    public void onOpenLogin() {
        Intent loginActivity = new Intent(getActivity(), LoginActivity.class);
        // With CLEAR_TOP, an existing LoginActivity in the task is brought forward with the
        // activities above it removed. This activity then finishes so it does not stay behind.
        loginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginActivity.setAction("ACTION_OPEN_LOGIN_TAB");
        startActivity(loginActivity);

        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the dialog is hidden; the presenter's visible flag stays set, so its onStart shows
        // the dialog again on return.
        hideConfirmDialog();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The presenter writes its keys into the same Bundle the fragment passes to super.
        mPresenter.onSaveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onShowCheckEmailSection(String email, OnActionClickListener listener) {
        // The dialog message is the verify-email string formatted with the submitted address.
        DialogManager.showConfirmEmailDialog(getFragmentManager(),
                getContext().getString(R.string.message_verify_email, email), listener);
    }

    @Override
    public void onShowEnterEmailSection() {
        mContainerEditEmail.setVisibility(View.VISIBLE);
        // Both the email container and the send button are made visible together as the entry
        // section.
        mBtnSend.setVisibility(View.VISIBLE);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Called after super.onStart, so the fragment is started before the presenter registers
        // for events.
        mPresenter.onStart();
    }

    @Override
    public void onStop() {
        // Forwarded before super.onStop, so the presenter stops receiving events before the
        // fragment finishes stopping.
        mPresenter.onStop();

        super.onStop();
    }
}
