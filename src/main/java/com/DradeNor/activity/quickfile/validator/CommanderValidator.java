/*
 * Accepts the draft only when its commander string is non-null and non-empty, returning the valid
 * code and otherwise the error code.
 */
package com.DradeNor.activity.quickfile.validator;

import android.text.TextUtils;

import com.DradeNor.activity.quickfile.PlanDraft;

public class CommanderValidator extends BaseItemValidator {

    public CommanderValidator(int validCodeResult, int errorCodeResult) {
        super(8, validCodeResult, errorCodeResult);
    }

    @Override
    public int isValid(PlanDraft item) {
        String commander = item.getCommander();
        if (!TextUtils.isEmpty(commander)) {
            return getValidCodeResult();
        }
        return getErrorCodeResult();
    }
}
