/*
 * Helpers for AIRAC data. They reformat timestamps to plain dates, substitute defaults for empty
 * values, and store the installed AIRAC string under one shared-preference key. They also split
 * that string into a date on its first line and a version on its second. Data counts as installed
 * whenever the stored string is non-empty.
 */
package com.DradeNor.activity.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import utils.LogUtils;

public class AiracUtils {

    /**
     * Static formatters shared by every method here; Locale.US keeps parsing independent of the
     * device locale.
     */
    public static final SimpleDateFormat AIRAC_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat AIRAC_FORMAT_WITH_SECONDS = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
    public static final String TAG = AiracUtils.class.getSimpleName();

    public static String getFormattedDate(String date) {
        // Starts as the input, so null, empty or unparsable text is returned unchanged; only a
        // successful parse replaces it with the date part.
        String dateFormatted = date;
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat sdf = AIRAC_FORMAT_WITH_SECONDS;
                Date jsDate = sdf.parse(date);
                dateFormatted = AIRAC_SIMPLE_DATE_FORMAT.format(jsDate);
            } catch (ParseException e) {
                LogUtils.LOGD(TAG, e.getMessage());
            }
        }
        return dateFormatted;
    }

    @NonNull
    public static String validateVersion(@Nullable String airac, @NonNull String defValue) {
        // TextUtils.isEmpty treats null and "" alike, while whitespace-only text passes through as
        // a real value; validateDate follows the same rule.
        if (TextUtils.isEmpty(airac)) {
            return defValue;
        } else {
            return airac;
        }
    }

    @NonNull
    public static String validateDate(@Nullable String date, @NonNull String defValue) {
        if (TextUtils.isEmpty(date)) {
            return defValue;
        } else {
            return date;
        }
    }

    public static boolean isDataInstalled(@NonNull Context context) {
        // True once any non-empty string is saved under this key; the content itself is not
        // parsed.
        return !TextUtils.isEmpty(getAiracLocal(context));
    }

    public static String getAiracLocal(@NonNull Context context) {
        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(context);
        return manager.getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).getString("PREF_KEY_AIRAC_INFO_LOC", "");
    }

    public static boolean clearAirac(@NonNull Context context) {
        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(context);
        // Clearing writes an empty string rather than removing the key, which isDataInstalled then
        // reads as not installed.
        return manager.getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).putString("PREF_KEY_AIRAC_INFO_LOC", "");
    }

    public static boolean saveAirac(@NonNull Context context, @NonNull String airacInfo) {
        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(context);
        return manager.getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).putString("PREF_KEY_AIRAC_INFO_LOC", airacInfo);
    }

    public static Calendar getDateFromAirac(@Nullable String airacString) {
        // Needs at least one newline: a single-line string yields null even if it is a valid date.
        // An unparsable first line also yields null.
        if (!TextUtils.isEmpty(airacString) && airacString.contains("\n")) {
            String[] airacArray = airacString.split("\n");
            Calendar calendar = null;
            SimpleDateFormat sdf = AIRAC_SIMPLE_DATE_FORMAT;
            try {
                Date parsedDate = sdf.parse(airacArray[0]);
                calendar = Calendar.getInstance();
                calendar.setTime(parsedDate);
                return calendar;
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static String getAiracVersion(@Nullable String airacString) {
        if (!TextUtils.isEmpty(airacString) && airacString.contains("\n")) {
            // Limit -1 keeps trailing empty strings, so "abc\n" gives ["abc", ""] and index 1
            // holds an empty version. Without the limit the split would give ["abc"] and index 1
            // would throw.
            String[] airacArray = airacString.split("\n", -1);
            return airacArray[1];
        }
        // Without a newline, the whole string, or null, is returned as the version.
        return airacString;
    }

}
