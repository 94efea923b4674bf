/*
 * Builds display strings for airport screens: last-update and age labels, country names and
 * counts, distances in nautical miles, and NOTAM and SNOWTAM validity periods. Dates arrive in the
 * compact yyMMddHHmm form and are parsed and shown in UTC through static formatter instances. Each
 * label method returns an empty string, or falls back to raw text, when its input is missing or
 * can't be parsed.
 */
package com.DradeNor.activity.airport;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.model.Notam;

import com.DradeNor.R;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.Country;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AirportsUtils {

    /**
     * This Item C value marks a NOTAM with no end time and is matched without regard to case.
     */
    public static final String ITEM_C_PERM = "PERM";
    /**
     * Two-digit year, month, day, hour and minute, with no separators.
     */
    public static final DateFormat NOTAM_DATE_PARSER = new SimpleDateFormat("yyMMddHHmm", Locale.US);
    static {
        // The parser and the formatters all use UTC, so a parsed time prints unchanged and does
        // not shift by the device time zone.
        NOTAM_DATE_PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    public static final DateFormat NOTAM_DATE_FORMATTER = new SimpleDateFormat("dd MMM HH':'mm'Z'", Locale.US);
    static {
        NOTAM_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    public static final DateFormat LAST_UPDATE_DATE_FORMATTER = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
    static {
        LAST_UPDATE_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @NonNull
    public static String createAirportsDocsPageLastUpdateLabel(long date, Context context){
        // date is in milliseconds; 0 stands for "now", so the label then shows today's date.
        long timeToPresent = date == 0 ? Calendar.getInstance().getTimeInMillis() : date;
        String dateStringValue = LAST_UPDATE_DATE_FORMATTER.format(new Date(timeToPresent));
        return String.format(Locale.US, context.getString(R.string.lbl_notam_last_update), dateStringValue);
    }

    @NonNull
    public static String createCountryAirportsCounts(@NonNull Country country, AirportsPage page) {
        String values = "";

        // For PAGE_ALL and PAGE_INSTALLED, 3 installed of 10 gives "(3/10)" and 0 installed gives
        // "(10)". Favourites give "(n)", and any other page gives "".
        switch (page) {
            case PAGE_ALL:
            case PAGE_INSTALLED:
                if(country.getInstalledAirportsCount() == 0) {
                    values = "(" + country.getAllAirportsCount() + ")";
                } else {
                    values = "(" + country.getInstalledAirportsCount() + "/" + country.getAllAirportsCount() + ")";
                }
                break;
            case PAGE_FAVOURITES:
                values = "(" + country.getFavouriteAirportsCount() + ")";
                break;
            default:
        }

        return values;

    }

    public static String createCountryName(@Nullable Country country){
        return country != null ? createCountryName(country.getCountryName()) : "";
    }

    public static String createCountryName(@Nullable String countryName) {
        String name = countryName;

        // Keeps the text before the first "(" and trims it: "Name (XX)" becomes "Name". Null or
        // empty input is returned as it is.
        if(!TextUtils.isEmpty(countryName) && countryName.contains("(")) {
            name = name.substring(0, name.indexOf("(")).trim();
        }

        return name;
    }


    public static String createDateTimeUpdateLabel(long snow_date, Context context) {
        if (snow_date != 0) {

            // snow_date is in seconds. Elapsed time is truncated to whole minutes and capped at
            // 999: 150 seconds ago shows 2. A value of 0 returns "".
            long dateInMs = snow_date * 1000;
            Calendar calendar  = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            int minutesElapsed = (int) ((calendar.getTimeInMillis() - dateInMs) / (60 * 1000));
            if (minutesElapsed > 999) {
                minutesElapsed = 999;
            }
            String dateStringValue = NOTAM_DATE_FORMATTER.format(new Date(dateInMs));
            return String.format(Locale.US, context.getString(R.string.lbl_min_since_last_update), minutesElapsed, dateStringValue);
        }
        return "";
    }

    @NonNull
    public static String createDistanceLabel(AirportListItem item, Location location) {
        if (item != null && location != null && item.getLocation() != null) {
            double meters = item.getLocation().distanceTo(location);
            // 1852 meters in one nautical mile
            return Math.round(meters / 1852.0) + " NM";
        }
        return "";
    }

    @NonNull
    public static String createNotamIdLabel(@NonNull Notam notam, Context context) {
        // Null is still checked despite the annotation; a NOTAM without an id gives "".
        if (notam != null && notam.getNotamId() != null) {
            return String.format(Locale.US, context.getString(R.string.lbl_notam_id), notam.getNotamId());
        }
        return "";
    }

    public static String createNotamValidPeriodLabel(@NonNull Notam notam, Context context) {
        if (notam == null) {
            return "";
        }
        String fromString = "";
        String tillString = "";
        Date dateFrom;
        Date dateTill;

        try {
            dateFrom = NOTAM_DATE_PARSER.parse(notam.getItemB());
            fromString = NOTAM_DATE_FORMATTER.format(dateFrom);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The raw Item C text is the fallback when it is neither PERM nor a parseable date.
        tillString = notam.getItemC();

        if (ITEM_C_PERM.equalsIgnoreCase(notam.getItemC())) {
            tillString = context.getString(R.string.lbl_notam_valid_permanent);
        } else {
            try {
                dateTill = NOTAM_DATE_PARSER.parse(notam.getItemC());
                tillString = NOTAM_DATE_FORMATTER.format(dateTill);
            } catch (ParseException e) {
                // do nothing
            }
        }

        return fromString + " - " + tillString;
    }

    @NonNull
    public static String createSnowtamValidPeriodLabel(@NonNull String idpDateFrom) {

        if (TextUtils.isEmpty(idpDateFrom)) {
            return "";
        }
        Date dateFrom;
        Date dateTill;
        try {
            dateFrom = NOTAM_DATE_PARSER.parse(idpDateFrom);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // The end of a SNOWTAM period is the start plus one calendar day in GMT, so a 1200Z start
        // ends at 1200Z the next day.
        Calendar dateTillCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        dateTillCalendar.setTime(dateFrom);
        dateTillCalendar.add(Calendar.DAY_OF_YEAR, 1);
        dateTill = dateTillCalendar.getTime();

        return NOTAM_DATE_FORMATTER.format(dateFrom)
                + " - " + NOTAM_DATE_FORMATTER.format(dateTill);
    }
}
