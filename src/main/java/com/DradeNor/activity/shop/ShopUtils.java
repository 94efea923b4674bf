/*
 * Turns a shop item's license period, a number of seconds stored as text, into a price suffix.
 * constructPeriod splits it into years, months and days, and getLicensePeriodText picks one unit
 * to show.
 */
package com.DradeNor.activity.shop;

import lorrevio.App;

import androidx.annotation.Nullable;

import com.DradeNor.R;
import com.DradeNor.database.model.ShopItem;

public class ShopUtils {
    /**
     * A year is 365 days of 86400 seconds, and the month constant is one twelfth of a year.
     */
    public static final long YEAR_IN_SECONDS = 31536000;
    public static final long MONTH_IN_SECONDS = 2628000;
    public static final long DAYS_IN_SECONDS = 86400;

    public static String getLicensePeriodText(ShopItem item) {
        ProductLicensePeriod period = constructPeriod(item);
        if (period == null)
            return "";

        // For example, 39420000 s (one year and three months) gives "\n/15" with the monthly text,
        // and 31536000 gives "\n/1" with the yearly text. 604800 gives "\n/7" with the days text.
        // A period under a year in whole months, such as 2628000, matches no branch and gives "".
        if (period.getYears() != 0 && period.getMonths() != 0) {
            return "\n/" + (period.getYears() * 12 + period.getMonths()) + App.getAppContext().getResources().getString(R.string.msg_month_plus_tax);
        } else if (period.getYears() != 0 && period.getMonths() == 0) {
            return "\n/" + period.getYears() + App.getAppContext().getString(R.string.msg_year_plus_tax);
        } else if (period.getYears() == 0 && period.getMonths() == 0 && period.getDays() != 0) {
            return "\n/" + period.getDays() + App.getAppContext().getString(R.string.msg_days_plus_tax);
        }

        return "";
    }

    // Splits a license period given in seconds into years, remaining months and days.
    @Nullable
    public static ProductLicensePeriod constructPeriod(ShopItem item) {
        ProductLicensePeriod period = null;
        try {
            // Non-numeric or null text throws NumberFormatException, which is caught here, so the
            // method returns null.
            long licensePeriod = Long.parseLong(item.getLicensePeriod());
            long years = licensePeriod / YEAR_IN_SECONDS;
            long months = (years > 0 && licensePeriod % YEAR_IN_SECONDS != 0) ? (licensePeriod % YEAR_IN_SECONDS) / MONTH_IN_SECONDS : 0;
            // Below a year, months are taken from the whole value. Days are counted only when both
            // years and months are zero.
            months = (years == 0 && licensePeriod % YEAR_IN_SECONDS != 0) ? licensePeriod / MONTH_IN_SECONDS : months;
            long days = (years == 0 && months == 0) ? licensePeriod / DAYS_IN_SECONDS : 0;

            period = new ProductLicensePeriod(years, months, days);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return period;
    }
}
