/*
 * Lists the airport tabs in display order, where each ordinal is the tab position. Each label
 * string is resolved once from the app context when the enum loads.
 */
package com.DradeNor.activity.airport.list;

import lorrevio.App;

import androidx.annotation.StringRes;

import com.DradeNor.R;

public enum AirportsPage {
    PAGE_ALL(R.string.lbl_tab_airports_all),
    PAGE_FAVOURITES(R.string.lbl_tab_airports_favourites),
    PAGE_INSTALLED(R.string.lbl_tab_airports_downloaded);

    public final static int PAGES_COUNT = 3;
    public final String mLabel;

    AirportsPage(@StringRes int label) {
        this.mLabel = App.getAppContext().getString(label);
    }

    /**
     * Get correspondent page by index (for use in adapters etc.)
     *
     * @param index of page
     * @return {@link AirportsPage}
     */
    public static AirportsPage getPageByPosition(int index) {
        // Any index other than those of PAGE_INSTALLED and PAGE_FAVOURITES, including negative or
        // too-large ones, maps to PAGE_ALL.
        if (index == PAGE_INSTALLED.ordinal()) {
            return PAGE_INSTALLED;
        }
        if (index == PAGE_FAVOURITES.ordinal()) {
            return PAGE_FAVOURITES;
        }

        return PAGE_ALL;
    }

    public String getLabel() {
        return mLabel;
    }

    public static int getPagesCount() {
        return PAGES_COUNT;
    }
}
