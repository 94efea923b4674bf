/*
 * Checks a plan draft's phone number: isValid reads the phone from the PlanDraft and turns the
 * boolean from isValidPhone into the valid code or the error code given at construction.
 */
package com.DradeNor.activity.quickfile.validator;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.DradeNor.activity.quickfile.PhoneTextWatcher;
import com.DradeNor.activity.quickfile.PlanDraft;

import java.util.regex.Matcher;

public class PhoneValidator extends BaseItemValidator {

    public PhoneValidator(int validCode, int errorCode) {
        super(ValidatorTypes.PHONE, validCode, errorCode);
    }

    @Override
    public int isValid(@NonNull PlanDraft planDraft) {
        String  phoneNumber = planDraft.getPhone();

        return isValidPhone(phoneNumber) ? getValidCodeResult() : getErrorCodeResult();
    }

    /**
     * A number is valid only when it is non-empty, has at least six characters, starts with "00"
     * or "+", and fully matches PhoneTextWatcher.PHONE_PATTERN. For example, "+1234" fails the
     * length test before matches() is ever called.
     */
    public static boolean isValidPhone(@NonNull String phoneNumber) {
        boolean result = false;

        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        Matcher m = PhoneTextWatcher.PHONE_PATTERN.matcher(phoneNumber);

        if (phoneNumber.length() >= 6 && (phoneNumber.startsWith("00") || phoneNumber.startsWith("+"))) {
            if (m.matches()) {
                result =  true;
            }
        }

        return result;
    }
}
