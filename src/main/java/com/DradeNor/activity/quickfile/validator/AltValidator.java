/*
 * Validates one alternate airport, chosen at construction: alternate 1 when mIsAlt1 is true,
 * otherwise alternate 2. A missing airport is either valid or an error, depending on
 * mIsNullShouldBeValid. A present airport must have an ICAO code of exactly four characters.
 */
package com.DradeNor.activity.quickfile.validator;

import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.database.model.Airport;

import utils.LogUtils;

public class AltValidator extends BaseItemValidator {
    public static final String TAG = AltValidator.class.getSimpleName();
    public final boolean mIsAlt1;
    public final boolean mIsNullShouldBeValid;
    public static final int ICAO_LENGTH = 4;

    public AltValidator(int validCodeResult, int errorCodeResult, boolean isAlt1, boolean isNullShouldBeValid) {
        super(13, validCodeResult, errorCodeResult);
        mIsAlt1 = isAlt1;
        mIsNullShouldBeValid = isNullShouldBeValid;
    }

    @Override
    public int isValid(PlanDraft item) {
        Airport alternate = mIsAlt1 ? item.getAlternate1() : item.getAlternate2();

        if (isNull(alternate)) {
            if (mIsNullShouldBeValid) {
                LogUtils.LOGD(TAG, "isNull valid");
                return getValidCodeResult();
            }
            LogUtils.LOGD(TAG, "isNull not valid");
            return getErrorCodeResult();
        }

        String icao = alternate.getIcao();
        // Only the length is checked, so ABCD passes while ABC or ABCDE fail; the characters
        // themselves are not inspected.
        if (icao.length() != ICAO_LENGTH) {
            LogUtils.LOGD(TAG, "no icao");
            return getErrorCodeResult();
        }

        return getValidCodeResult();
    }
}
