/*
 * Checks the plan draft's POB text: it must be non-empty, at most three characters long, parsable
 * as an int, and strictly between POB_MIN_COUNT and POB_MAX_COUNT.
 */
package com.DradeNor.activity.quickfile.validator;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.DradeNor.activity.quickfile.PlanDraft;

import utils.LogUtils;

public class PobValidator extends BaseItemValidator {
    public static final String TAG = PobValidator.class.getSimpleName();

    public static final int POB_MIN_COUNT = 0;
    public static final int POB_MAX_COUNT = 1000;
    public static final int POB_MAX_SYMBOLS_LENGTH = 3;

    public PobValidator(int pobValidResult, int pobErrorResult) {
        super(ValidatorTypes.POB, pobValidResult, pobErrorResult);
    }

    @Override
    public int isValid(@NonNull PlanDraft planDraft) {
        String pob = planDraft.getPOB();

        if (TextUtils.isEmpty(pob)) {
            LogUtils.LOGD(TAG, "pob is empty");
            return getErrorCodeResult();
        }

        // The length cap is checked before parsing, so "1000" fails here, and 999 is the largest
        // value that can reach the range check.
        if (pob.length() > POB_MAX_SYMBOLS_LENGTH) {
            LogUtils.LOGD(TAG, "pob is too long");
            return getErrorCodeResult();
        }

        try {
            int pobCount = Integer.parseInt(pob);

            // Both bounds are exclusive: "0" and "-5" parse but return the error code, while "1"
            // and "999" are valid.
            if (pobCount > POB_MIN_COUNT && pobCount < POB_MAX_COUNT) {
                return getValidCodeResult();
            } else {
                return getErrorCodeResult();
            }
        } catch (NumberFormatException e) {
            LogUtils.LOGD(TAG, "can't parse pob number");
            return getErrorCodeResult();
        }
    }
}
