/*
 * Two string helpers: a test for characters other than ASCII letters, digits and spaces, and
 * upper-casing that tolerates empty input.
 */
package utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {


    /**
     * Returns true for an empty string or any disallowed character, so "AB 12" gives false and
     * "AB-12" gives true.
     */
    public static boolean containSymbols(@NonNull String value) {
        Pattern pattern = Pattern.compile("^([0-9A-Za-z ])+$");
        Matcher matcher = pattern.matcher(value);
        return !matcher.find();
    }

    public static String toUpperCase(@NonNull String value) {
        if (!TextUtils.isEmpty(value)) {
            return value.toUpperCase();
        }
        return value;
    }
}
