/*
 * Validates the draft's flight level in three stages. VFR in any letter case is accepted at once.
 * Next, the value must match the pattern for its flight rule. Finally, the number after an
 * optional F or A prefix must parse and be nonzero. Rules other than Y, I, Z and V skip the
 * pattern stage.
 */
package com.DradeNor.activity.quickfile.validator;

import android.text.TextUtils;

import com.DradeNor.activity.quickfile.FlightRule;
import com.DradeNor.activity.quickfile.PlanDraft;

public class LvlValidator extends BaseItemValidator {

    public static final String VFR = "VFR";
    /**
     * One to three digits, or F or A followed by up to three digits.
     */
    public static final String patternIY = "^([0-9]{1,3})$|^[FA]{1}[0-9]{0,3}$";
    public static final String patternVZ = "^([0-9]{1,3})$|^(V)$|^(VF)$|^(VFR)$|^[AF]{1}[0-9]{0,3}$";

    public LvlValidator(int validCodeResult, int errorCodeResult) {
        super(7, validCodeResult, errorCodeResult);
    }

    @Override
    public int isValid(PlanDraft item) {
        String lvl = item.getFlightLevel();

        if (TextUtils.isEmpty(lvl)) {
            return getErrorCodeResult();
        }

        if (lvl.equalsIgnoreCase(VFR)) {//ok
            return getValidCodeResult();
        }

        String flightRule = item.getFlightRule();
        FlightRule rule = FlightRule.Companion.findByValue(flightRule);
        switch (rule) {
            case Y:
            case I:
                if (!lvl.matches(patternIY)) {
                    return getErrorCodeResult();
                }
                break;
            case Z:
            case V:
                if (!lvl.matches(patternVZ)) {
                    return getErrorCodeResult();
                }
                break;
        }

        try {
            int level = 0;
            if (!TextUtils.isEmpty(lvl)) {
                // The prefix is stripped before parsing: F350 gives 350 and A045 gives 45. F alone
                // leaves an empty string, which throws, and F000 gives 0; both return the error
                // code.
                if (lvl.startsWith("F") || lvl.startsWith("A")) {
                    level = Integer.parseInt(lvl.substring(1));
                } else {
                    level = Integer.parseInt(lvl);
                }
            }
            if (level == 0) {
                return getErrorCodeResult();
            }
        } catch (NumberFormatException ex) {
            return getErrorCodeResult();
        }

        return getValidCodeResult();
    }
}
