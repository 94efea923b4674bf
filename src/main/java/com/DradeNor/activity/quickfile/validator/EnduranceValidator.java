/*
 * Applies the same hh:mm rules as the EET check to the draft's endurance: five characters
 * containing a colon, two characters per side that parse as integers, and minutes of no more than
 * 59. Hours are unbounded, so 48:00 is accepted.
 */
package com.DradeNor.activity.quickfile.validator;

import android.text.TextUtils;

import com.DradeNor.activity.quickfile.PlanDraft;

import utils.LogUtils;

public class EnduranceValidator extends BaseItemValidator {
    public static final String TAG = EnduranceValidator.class.getSimpleName();

    public static final int LENGTH_WITH_COLON = 5;

    public EnduranceValidator(int validCodeResult, int errorCodeResult) {
        super(10, validCodeResult, errorCodeResult);
    }

    @Override
    public int isValid(PlanDraft item) {
        String endurance = item.getEndurance();
        if (TextUtils.isEmpty(endurance)) {
            LogUtils.LOGD(TAG, "endurance is empty");
            return getErrorCodeResult();
        }

        //format is xx:xx
        if (!endurance.contains(":") || endurance.length() != LENGTH_WITH_COLON) {
            return getErrorCodeResult();
        }

        //hours and minutes
        try {
            // Five characters with two on each side of a colon leaves room for exactly one colon,
            // so the split yields hours and minutes.
            String[] splittedEndurance = endurance.split(":");
            if (splittedEndurance[0].length() != 2 || splittedEndurance[1].length() != 2) {
                return getErrorCodeResult();
            }

            //both parts must be numbers
            Integer.parseInt(splittedEndurance[0]);
            // Hours only need to parse as a number; 07:60 fails here and 07:59 passes.
            if (Integer.parseInt(splittedEndurance[1]) > 59) {
                return getErrorCodeResult();
            }
        } catch (Exception e) {
            return getErrorCodeResult();
        }
        return getValidCodeResult();
    }
}
