/*
 * Checks the plan draft's speed text: it needs at least three characters, a leading "N" is
 * stripped if present, and the rest must parse to a positive int.
 */
package com.DradeNor.activity.quickfile.validator;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.DradeNor.activity.quickfile.PlanDraft;

public class SpeedValidator extends BaseItemValidator {
    public static final int SPEED_SYMBOLS_COUNT = 3;

    public SpeedValidator(int validCode, int errorCode) {
        super(ValidatorTypes.SPEED, validCode, errorCode);
    }

    @Override
    public int isValid(@NonNull PlanDraft planDraft) {
        String speed = planDraft.getSpeed();

        if (TextUtils.isEmpty(speed)) {
            return getErrorCodeResult();
        }

        // Length is measured before the "N" is removed, so "N12" passes this check and is then
        // parsed as 12.
        if (speed.length() < SPEED_SYMBOLS_COUNT) {
            return getErrorCodeResult();
        }

        try {
            if (speed.startsWith("N")) {
                speed = speed.substring(1);
            }

            // Any other prefix, such as "K0120", makes parseInt throw, and the error code is
            // returned.
            int speedNumber = Integer.parseInt(speed);

            return speedNumber > 0 ? getValidCodeResult() : getErrorCodeResult();
        } catch (NumberFormatException e) {
            return getErrorCodeResult();
        }
    }
}
