/*
 * Abstract base for the draft validators. It stores a type number plus the valid and error codes
 * passed by each subclass, and it offers static null, empty and zero helpers that the checks use.
 */
package com.DradeNor.activity.quickfile.validator;

import android.text.TextUtils;

import com.DradeNor.activity.quickfile.PlanDraft;

public abstract class BaseItemValidator implements ItemValidator<PlanDraft> {
    public final int mValidCodeResult;
    /**
     * Subclasses in this package pass fixed numbers, for example 1 for both the ADEP and ADES
     * checks and 13 for both alternate checks.
     */
    public final int mType;
    public final int mErrorCodeResult;

    @Override
    public int getErrorCodeResult() {
        return mErrorCodeResult;
    }

    public BaseItemValidator(int type, int validCodeResult, int errorCodeResult) {
        mType = type;
        mValidCodeResult = validCodeResult;
        mErrorCodeResult = errorCodeResult;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int getValidCodeResult() {
        return mValidCodeResult;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isEmpty(String string) {
        return TextUtils.isEmpty(string);
    }

    public static boolean isZero(int value) {
        return value == 0;
    }

    public static boolean isZero(long value) {
        return value == 0;
    }

    public static boolean isZero(float value) {
        return value == 0;
    }

    /**
     * The comparison is exact: -0.0 counts as zero, and any tiny nonzero value does not.
     */
    public static boolean isZero(double value) {
        return value == 0;
    }
}
