/*
 * Checks the draft's ADES route point. It fails when the point is missing, reports issues, has a
 * type other than 500 or 504, or has a latitude or longitude of exactly zero; otherwise it returns
 * the configured valid code. Each failure logs its reason before returning the error code.
 */
package com.DradeNor.activity.quickfile.validator;

import com.DradeNor.activity.quickfile.PlanDraft;

import com.dradenor.routeparser.model.IRoutePoint;

import utils.LogUtils;

public class AdesPointValidator extends BaseItemValidator {
    public static final String TAG = AdesPointValidator.class.getSimpleName();

    public AdesPointValidator(int validCodeResult, int errorCodeResult) {
        super(1, validCodeResult, errorCodeResult);
    }

    @Override
    public int isValid(PlanDraft item) {
        IRoutePoint ades = item.getADES();

        if (isNull(ades)) {
            LogUtils.LOGD(TAG, "isNull");
            return getErrorCodeResult();
        } else if (ades.hasIssues()) {
            LogUtils.LOGD(TAG, "is invalid");
            return getErrorCodeResult();
        } else if (ades.getType() != 500 && ades.getType() != 504) {
            LogUtils.LOGD(TAG, "wrong type");
            return getErrorCodeResult();
        }

        double latitude = ades.getLocation().getLatitude();
        double longitude = ades.getLocation().getLongitude();

        // An exact zero on either axis fails, so (12.5, 0.0) is rejected while (12.5, 0.0001)
        // passes.
        if (isZero(latitude) || isZero(longitude)) {
            LogUtils.LOGD(TAG, "isNull: latitude = " + latitude + "; longitude = " + longitude);
            return getErrorCodeResult();
        }

        return getValidCodeResult();
    }
}
