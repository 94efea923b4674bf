/*
 * Classifies a listed document against its locally installed copy at a given time and returns one
 * of the state codes defined here. The checks run in a fixed order: the time must be valid and the
 * installed copy present, the ids and user emails must match, and equal date strings then mean
 * downloaded. Only after that are the dates parsed to test expiry, a start date still in the
 * future and any change of effective date. A parse failure or any case not covered falls through
 * to STATE_UNKNOWN. All callers share one static formatter.
 */
package com.DradeNor.database.model.airports;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import utils.LogUtils;

public class DocumentStateUtil {

    public static final String TAG = "DocumentStateUtil";
    public static final int STATE_UNKNOWN = -4;
    public static final int STATE_UNKNOWN_EFFECTIVE_DATE = -3;
    public static final int STATE_EFFECTIVE_DATE_IN_THE_FUTURE = -2;
    public static final int STATE_EXPIRED = -1;
    public static final int STATE_DOWNLOADED = 0;
    public static final int STATE_NOT_DOWNLOADED = 1;
    public static final int STATE_DOWNLOADED_HAS_UPDATE = 2;

    /**
     * A parsed date is the instant of midnight UTC at the start of that day.
     */
    public static final SimpleDateFormat DOCS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    static {
        DOCS_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * currentTime is in epoch milliseconds and is compared directly with Date.getTime() values.
     */
    public static int getDocumentState(long currentTime, @NonNull Document mentionedDocument, @Nullable Document installedDocument) {
        Date parsedEffectiveDate;
        // A time that is zero or negative is rejected before any document is examined.
        if (currentTime <= 0) {
            return STATE_UNKNOWN;
        }
        if (mentionedDocument == null) {
            LogUtils.LOGD(TAG, "");
            return STATE_UNKNOWN;
        } else if (installedDocument == null) {
            // If no installed copy exists, the result is not downloaded and the dates are never
            // looked at.
            return STATE_NOT_DOWNLOADED;
        } else {
            final String docid = mentionedDocument.getDocid();
            final String installedDocid = installedDocument.getDocid();
            // Both ids must be non-empty and equal. Otherwise the two objects describe different
            // documents and no state can be given.
            if (TextUtils.isEmpty(docid) ||
                    TextUtils.isEmpty(installedDocid) ||
                    !TextUtils.equals(docid, installedDocid)) {
                return STATE_UNKNOWN;
            }

            final String mentionedUserEmail = mentionedDocument.getUserEmail();
            final String docUserEmail = installedDocument.getUserEmail();
            // The same rule applies to the user email, so a copy installed under a different email
            // gives STATE_UNKNOWN.
            if (TextUtils.isEmpty(mentionedUserEmail) ||
                    TextUtils.isEmpty(docUserEmail) ||
                    !TextUtils.equals(mentionedUserEmail, docUserEmail)) {
                return STATE_UNKNOWN;
            }

            final String mentionedEffectiveDate = mentionedDocument.getEffectiveDate();
            final String installedEffectiveDate = installedDocument.getEffectiveDate();

            if (TextUtils.isEmpty(mentionedEffectiveDate)) {
                return STATE_UNKNOWN_EFFECTIVE_DATE;
            } else if (TextUtils.equals(mentionedEffectiveDate, installedEffectiveDate)) {
                return STATE_DOWNLOADED;
            }

            try {
                final String effectiveDateEnd = mentionedDocument.getEffectiveEndDate();
                if (!TextUtils.isEmpty(effectiveDateEnd)) {
                    final Date parsedEffectiveEndDate = DOCS_DATE_FORMAT.parse(effectiveDateEnd);
                    // The end date counts from midnight UTC, so at noon UTC on the end date
                    // itself, midnight is already less than now and the document is expired.
                    // Expiry is tested before the update and future-date checks, so it takes
                    // precedence over both.
                    if (parsedEffectiveEndDate.getTime() < currentTime) {
                        return STATE_EXPIRED;
                    }
                }
                // The listing has an effective date but the installed copy has none, which counts
                // as an update without further parsing.
                if (TextUtils.isEmpty(installedEffectiveDate)) {
                    return STATE_DOWNLOADED_HAS_UPDATE;
                }
                parsedEffectiveDate = DOCS_DATE_FORMAT.parse(mentionedEffectiveDate);
                final Date parsedInstalledEffectiveDate = DOCS_DATE_FORMAT.parse(installedEffectiveDate);
                // A start date later than now takes priority over any comparison with the
                // installed copy.
                if (parsedEffectiveDate.getTime() > currentTime) {
                    return STATE_EFFECTIVE_DATE_IN_THE_FUTURE;
                } else if (parsedEffectiveDate.after(parsedInstalledEffectiveDate)) {
                    return STATE_DOWNLOADED_HAS_UPDATE;
                } else if (parsedEffectiveDate.before(parsedInstalledEffectiveDate)) {
                    return STATE_DOWNLOADED_HAS_UPDATE;
                }
            } catch (ParseException e) {
                //ignore
            }

            // Reached when a parse fails, or when the two strings differ but parse to the same
            // instant.
            return STATE_UNKNOWN;
        }
    }

}
