/*
 * Lists the tabs of the airport details screen in display order, each with its label text. The
 * pager uses the count and maps a position back to a page through the ordinals.
 */
package com.DradeNor.activity.airport.details.page;

import lorrevio.App;

import androidx.annotation.StringRes;

import com.DradeNor.R;

public enum AirportDetailsPage {
    PAGE_ALL(R.string.lbl_tab_airport_details_all),
    PAGE_STAR(R.string.lbl_tab_airport_details_star),
    PAGE_APPR(R.string.lbl_tab_airport_details_appr),
    PAGE_TAXI(R.string.lbl_tab_airport_details_taxi),
    PAGE_SID(R.string.lbl_tab_airport_details_sid),
    PAGE_VFR(R.string.lbl_tab_airport_details_vfr),
    PAGE_WX(R.string.lbl_tab_airport_details_wx),
    PAGE_NOTAM(R.string.lbl_tab_airport_details_notam);

    public final String mLabel;

    public static int getPagesCount() {
        return values().length;
    }

    /**
     * Matches the position against each constant's ordinal, so 7 gives PAGE_NOTAM. Any position
     * that matches none, such as 0, -1 or 8, yields PAGE_ALL.
     */
    public static AirportDetailsPage getPageByPosition(int position) {
        if (position == PAGE_NOTAM.ordinal()) {
            return PAGE_NOTAM;
        } else if (position == PAGE_WX.ordinal()) {
            return PAGE_WX;
        } else if (position == PAGE_VFR.ordinal()) {
            return PAGE_VFR;
        } else if (position == PAGE_SID.ordinal()) {
            return PAGE_SID;
        } else if (position == PAGE_TAXI.ordinal()) {
            return PAGE_TAXI;
        } else if (position == PAGE_APPR.ordinal()) {
            return PAGE_APPR;
        } else if (position == PAGE_STAR.ordinal()) {
            return PAGE_STAR;
        }
        return PAGE_ALL;
    }

    /**
     * The label is resolved once per constant when the enum is initialised, using the app context;
     * a later change of language is not reflected until the process restarts.
     */
    AirportDetailsPage(@StringRes int labelRes) {
        mLabel = App.getAppContext().getString(labelRes);
    }

    public String getLabel() {
        return mLabel;
    }
}
