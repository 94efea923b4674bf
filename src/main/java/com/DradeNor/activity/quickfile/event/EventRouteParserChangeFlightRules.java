/*
 * Records a change of flight rule: the new rule, the previous rule, and whether the user insists
 * on keeping the previous one. All three values are final. Either rule string may be null, so a
 * receiver must check both before comparing or displaying them.
 */
package com.DradeNor.activity.quickfile.event;

import androidx.annotation.Nullable;

public class EventRouteParserChangeFlightRules {

    @Nullable public final String mFlightRule;
    @Nullable public final String mOldFlightRule;
    public final boolean mUserForcesToUseOldFlightRule;

    public EventRouteParserChangeFlightRules(@Nullable String flightRule, @Nullable String oldFlightRule,
                                             boolean userForcesToUseOldFlightRule) {
        mFlightRule = flightRule;
        mOldFlightRule = oldFlightRule;
        mUserForcesToUseOldFlightRule = userForcesToUseOldFlightRule;
    }

    @Nullable
    public String getNewFlightRule() {
        return mFlightRule;
    }

    @Nullable
    public String getOldFlightRule() {
        return mOldFlightRule;
    }

    public boolean isUserForcesToUseOldFlightRule() {
        return mUserForcesToUseOldFlightRule;
    }
}
