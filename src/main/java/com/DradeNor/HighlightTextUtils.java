/*
 * Adds or strips colour spans on text for search highlighting. A colour of 0 means "skip that
 * span", so callers can ask for only a text colour, only a background colour, or both.
 */
package com.DradeNor;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightTextUtils {

    /**
     * Colours only the first case-insensitive occurrence; "eg" in "EGLL" gives index 0 and span 0
     * to 2. The term must occur in text, because indexOf returns -1 otherwise and setSpan rejects
     * a negative start.
     */
    public static SpannableStringBuilder highlightText(String text, String term, int textColor, int highlightColor) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int index = text.toUpperCase().indexOf(term.toUpperCase());
        int length = term.length();

        if(textColor != 0) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(textColor);
            sb.setSpan(fcs, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(highlightColor != 0) {
            BackgroundColorSpan bcs = new BackgroundColorSpan(highlightColor);
            sb.setSpan(bcs, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }

    /**
     * Colours every match of the regex, case-sensitive. The pattern is compiled without a catch,
     * so invalid input throws PatternSyntaxException.
     */
    public static SpannableStringBuilder highlightTextByRegex(String text, String searchText, int textColor, int highlightColor) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        Pattern pattern = Pattern.compile(searchText);
        Matcher matcher = pattern.matcher(text);
        while(matcher.find()) {
            int index = matcher.start();
            int end = matcher.end();
            if(textColor != 0) {
                ForegroundColorSpan fcs = new ForegroundColorSpan(textColor);
                sb.setSpan(fcs, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if(highlightColor != 0) {
                BackgroundColorSpan bcs = new BackgroundColorSpan(highlightColor);
                sb.setSpan(bcs, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return sb;
    }

    /**
     * Removes all background and foreground colour spans over the whole text and keeps any other
     * span types.
     */
    public static SpannableString clearHighlightText(CharSequence text) {
        SpannableString s = SpannableString.valueOf(text);
        for (BackgroundColorSpan span : s.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            s.removeSpan(span);
        }
        for (ForegroundColorSpan span : s.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            s.removeSpan(span);
        }

        return s;
    }

}
