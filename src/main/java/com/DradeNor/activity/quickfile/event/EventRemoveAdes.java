/*
 * Holds a list of IRoutePart entries and a single IRoutePart named adep. Both are final, and the
 * constructor stores the caller's list reference directly.
 */
package com.DradeNor.activity.quickfile.event;

import com.DradeNor.routeparser_old.IRoutePart;

import java.util.List;

public class EventRemoveAdes {

    public final IRoutePart mAdep;
    public final List<IRoutePart> mRouteParts;

    public EventRemoveAdes(List<IRoutePart> routeParts, IRoutePart adep) {
        mRouteParts = routeParts;
        mAdep = adep;
    }

    public IRoutePart getAdep() {
        return mAdep;
    }

    public List<IRoutePart> getRouteParts() {
        return mRouteParts;
    }
}
