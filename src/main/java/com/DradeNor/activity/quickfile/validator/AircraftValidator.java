/*
 * Requires an aircraft with a non-empty id, tail number and ICAO type, checked in that order. The
 * first missing value logs its name and returns the error code. TextUtils.isEmpty treats both null
 * and empty strings as missing.
 */
package com.DradeNor.activity.quickfile.validator;

import android.text.TextUtils;

import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.database.model.aircraft.Aircraft;

import utils.LogUtils;

public class AircraftValidator extends BaseItemValidator {

    public static final String TAG = AircraftValidator.class.getSimpleName();

    public AircraftValidator(int validCodeResult, int errorCodeResult) {
        super(5, validCodeResult, errorCodeResult);
    }

    @Override
    public int isValid(PlanDraft item) {
        Aircraft aircraft = item.getAircraft();
        if (aircraft == null) {
            LogUtils.LOGD(TAG, "aircraft is null");
            return getErrorCodeResult();
        }
        // A string made only of spaces has nonzero length and so passes this check.
        if (TextUtils.isEmpty(aircraft.getAircraftId())) {
            LogUtils.LOGD(TAG, "aircraftId is empty");
            return getErrorCodeResult();
        }
        if (TextUtils.isEmpty(aircraft.getTailNumber())) {
            LogUtils.LOGD(TAG, "tailNumber is empty");
            return getErrorCodeResult();
        }
        if (TextUtils.isEmpty(aircraft.getIcaoType())) {
            LogUtils.LOGD(TAG, "icaoType is empty");
            return getErrorCodeResult();
        }
        //ok
        return getValidCodeResult();
    }
}
