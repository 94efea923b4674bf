/*
 * Checks the two alternates against each other and against the ADES, and returns one of several
 * configured codes. The last result is kept in mResultCode, which getErrorCodeResult returns in
 * place of a fixed code. That getter therefore reflects the most recent isValid call and only has
 * meaning after one.
 */
package com.DradeNor.activity.quickfile.validator;

import android.text.TextUtils;

import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.database.model.Airport;

import unnamed.RoutePart;

public class AlternatesValidator extends BaseItemValidator {

    public final int mErrorAlt1Alt2AreEqual;
    public final int mErrorAlt1EqualsToAdes;
    public final int mErrorAlr2EqualsToAdes;
    public final int mErrorAlt1Alt2EqualToAdes;

    public int mResultCode;

    public AlternatesValidator(int valid, int errorAlt1Alt2AreEqual, int errorAlt1EqualsToAdes, int errorAlr2EqualsToAdes, int errorAlt1Alt2EqualToAdes) {
        // The base error code is overridden by getErrorCodeResult below, so the value passed here
        // is not what that getter returns.
        super(13, valid, errorAlt1Alt2AreEqual);
        mErrorAlt1Alt2AreEqual = errorAlt1Alt2AreEqual;
        mErrorAlt1EqualsToAdes = errorAlt1EqualsToAdes;
        mErrorAlr2EqualsToAdes = errorAlr2EqualsToAdes;
        mErrorAlt1Alt2EqualToAdes = errorAlt1Alt2EqualToAdes;
        mResultCode = valid;
    }

    @Override
    public int getErrorCodeResult() {
        return mResultCode;
    }

    @Override
    public int isValid(PlanDraft item) {
        // Reset first so that a previous call's code does not carry into this one.
        mResultCode = getValidCodeResult();
        Airport alternate1 = item.getAlternate1();
        Airport alternate2 = item.getAlternate2();

        // Equal ICAO codes on both alternates take precedence over any ADES match, and the
        // comparison is case-sensitive.
        if (alternate1 != null && alternate2 != null && alternate1.getIcao().equals(alternate2.getIcao())) {//alternates are equal
            mResultCode = mErrorAlt1Alt2AreEqual;
            return mResultCode;
        } else {//check alternates and ADES equality
            RoutePart ades = item.getADES();
            if (ades instanceof Airport) {
                // The ADES object is unwrapped through getOriginal before its ICAO is compared; a
                // null result skips both ADES checks.
                Airport airportAsAdes = (Airport) ades.getOriginal();

                if (airportAsAdes != null && alternate1 != null && TextUtils.equals(airportAsAdes.getIcao(), alternate1.getIcao())) {
                    mResultCode = mErrorAlt1EqualsToAdes;
                } else if (airportAsAdes != null && alternate2 != null && airportAsAdes.getIcao().equals(alternate2.getIcao())) {
                    if (mResultCode == mErrorAlt1EqualsToAdes) {
                        mResultCode = mErrorAlt1Alt2EqualToAdes;
                    } else {
                        mResultCode = mErrorAlr2EqualsToAdes;
                    }
                }
            }
        }
        return mResultCode;
    }
}
