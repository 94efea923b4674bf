/*
 * Checks the draft's ADEP route point. It fails when the point is missing, reports issues, has a
 * type other than 500 or 504, or has a latitude or longitude of exactly zero; otherwise it returns
 * the configured valid code. Each failure logs its reason before returning the error code.
 */
package com.DradeNor.activity.quickfile.validator;

import com.DradeNor.activity.quickfile.PlanDraft;

import com.dradenor.routeparser.model.IRoutePoint;

import utils.LogUtils;

public class AdepPointValidator extends BaseItemValidator {
    public static final String TAG = AdepPointValidator.class.getSimpleName();

    public AdepPointValidator(int validCodeResult, int errorCodeResult) {
        super(1, validCodeResult, errorCodeResult);
    }

    @Override
    public int isValid(PlanDraft item) {
        IRoutePoint adep = item.getADEP();

        if (isNull(adep)) {
            LogUtils.LOGD(TAG, "isNull");
            return getErrorCodeResult();
        } else if (adep.hasIssues()) {
            LogUtils.LOGD(TAG, "is invalid");
            return getErrorCodeResult();
        } else if (adep.getType() != 500 && adep.getType() != 504) {
            LogUtils.LOGD(TAG, "wrong type");
            return getErrorCodeResult();
        }

        double latitude = adep.getLocation().getLatitude();
        double longitude = adep.getLocation().getLongitude();

        // An exact zero on either axis fails, so (0.0, 12.5) is rejected while (0.0001, 12.5)
        // passes.
        if (isZero(latitude) || isZero(longitude)) {
            LogUtils.LOGD(TAG, "isNull: latitude = " + latitude + "; longitude = " + longitude);
            return getErrorCodeResult();
        }

        return getValidCodeResult();
    }
}
