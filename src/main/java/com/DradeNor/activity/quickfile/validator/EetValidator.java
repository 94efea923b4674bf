/*
 * Checks that the EET string has the hh:mm shape: exactly five characters with a colon, two
 * characters on each side, and minutes of at most 59. Hours are not capped, so 99:30 passes, while
 * 1:30 fails the length check and 12:75 fails the minutes rule.
 */
package com.DradeNor.activity.quickfile.validator;

import android.text.TextUtils;

import com.DradeNor.activity.quickfile.PlanDraft;

import utils.LogUtils;

public class EetValidator extends BaseItemValidator {
    public static final String TAG = EetValidator.class.getSimpleName();

    public static final int LENGTH_WITH_COLON = 5;

    public EetValidator(int validCodeResult, int errorCodeResult) {
        super(12, validCodeResult, errorCodeResult);
    }

    @Override
    public int isValid(PlanDraft item) {
        String eet = item.getEET();
        if (TextUtils.isEmpty(eet)) {
            LogUtils.LOGD(TAG, "EET is empty");
            return getErrorCodeResult();
        }

        //format is xx:xx
        if (!eet.contains(":") || eet.length() != LENGTH_WITH_COLON) {
            return getErrorCodeResult();
        }

        //hours and minutes
        try {
            // A second colon, as in 12::3, leaves an empty middle part, which fails the length
            // test.
            String[] splittedEndurance = eet.split(":");
            if (splittedEndurance[0].length() != 2 || splittedEndurance[1].length() != 2) {
                return getErrorCodeResult();
            }

            //both parts must be numbers
            Integer.parseInt(splittedEndurance[0]);
            if (Integer.parseInt(splittedEndurance[1]) > 59) {
                return getErrorCodeResult();
            }
        } catch (Exception e) {
            // Any parse or indexing failure becomes the error code.
            return getErrorCodeResult();
        }
        return getValidCodeResult();
    }
}
