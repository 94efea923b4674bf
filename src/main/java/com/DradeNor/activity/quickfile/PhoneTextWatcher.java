package com.DradeNor.activity.quickfile;

import lorrevio.App;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.DradeNor.R;

import java.util.regex.Pattern;

/**
 * PhoneTextWatcher allows to validate entered phone numbers.
 * It is not aim to check if a phone number is real because it
 * may belong to a carrier mobile or landline phone or non-ISD array.
 */
public class PhoneTextWatcher implements TextWatcher {

    /**
     * Accepts an empty string, up to two zeros, or "00" or "+" followed by at most 14 digits. So
     * "0044" and "+44" pass, but "123" does not.
     */
    public static final String PHONE_NUMBER_REGEX = "^$|^([0]{0,2})$|(^(00)|^(\\+))[0-9]{0,14}$";
    public static final Pattern PHONE_PATTERN =
            Pattern.compile(PHONE_NUMBER_REGEX);

    public final EditText mEditText;
    public final boolean mShowToastWarning;
    public String mOriginalValue = null;

    /**
     * Creates an instance of the class.
     *
     * @param editText the edit view to which is should be added.
     * @param showToastWarning whether a toast is shown for an invalid number.
     */
    public PhoneTextWatcher(@NonNull EditText editText, boolean showToastWarning) {
        this.mEditText = editText;
        this.mShowToastWarning = showToastWarning;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only text that matches is stored as the restore point, so a rejected edit always returns
        // to the last valid value. Non-empty invalid text triggers the warning instead, when
        // enabled.
        if (PHONE_PATTERN.matcher(s.toString()).matches()){
            mOriginalValue = s.toString();
        } else if (mShowToastWarning && !TextUtils.isEmpty(s.toString())){
            final Toast toast = Toast.makeText(App.getAppContext(), R.string.lbl_incorrect_mobile_number_warning, Toast.LENGTH_LONG);
            // The toast is shown at the top, offset by the _16dp dimension.
            toast.setGravity(Gravity.TOP, 0, App.getAppContext().getResources().getDimensionPixelOffset(R.dimen._16dp));
            toast.show();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text is always allowed, so clearing the field is never reverted.
        if (!PHONE_PATTERN.matcher(s.toString()).matches() && !TextUtils.isEmpty(s.toString()))  {
            mEditText.setText(mOriginalValue);
            mEditText.setSelection(mEditText.getText().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
