/*
 * Rejects a missing EOBT or one earlier than the current moment; an EOBT equal to now or later
 * returns the valid code.
 */
package com.DradeNor.activity.quickfile.validator;

import com.DradeNor.activity.quickfile.PlanDraft;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import utils.LogUtils;

public class EobtValidator extends BaseItemValidator {

    public static final String TAG = EobtValidator.class.getSimpleName();

    public EobtValidator(int validCodeResult, int errorCodeResult) {
        super(3, validCodeResult, errorCodeResult);
    }

    @Override
    public int isValid(PlanDraft item) {
        Calendar cal = item.getEOBT();

        // The null calendar is checked first, so the comparison below never sees null.
        if (isNull(cal)) {
            LogUtils.LOGD(TAG, "date is null");
            return getErrorCodeResult();
        }

        //check that time is in future
        Calendar eobtCalendar = GregorianCalendar.getInstance();
        eobtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // getTimeInMillis gives epoch milliseconds, so this compares instants and does not depend
        // on either calendar's time zone.
        if (eobtCalendar.getTimeInMillis() > cal.getTimeInMillis()) {
            LogUtils.LOGD(TAG, "ACTION FILE: OFF-BLOCK TIME CANNOT BE IN PAST");
            return getErrorCodeResult();
        }

        return getValidCodeResult();
    }
}
