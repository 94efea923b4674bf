/*
 * Checks a take-off and landing time pair for a flight being saved as historic and returns one of
 * four int codes. validateTimes changes the landing calendar passed in, so callers see that change
 * afterwards.
 */
package screens.Flights;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SaveAsHistoricUtils {

    public static final int RESULT_VALID = 0;
    public static final int RESULT_INVALID_MORE_THAN_10_MINS_IN_FUTURE = 1;
    public static final int RESULT_IN_VALID_LANDING_BEFORE_EOBT = 2;
    public static final int RESULT_IN_VALID_LANDING_BEFORE_TAKE_OFF = 3;

    /**
     * Checks run in order and the first failure wins: landing before currentTime, then landing
     * before take-off, then landing 10 or more whole minutes after startTime. Example: take-off
     * 10:00, landing 10:30, current 10:15 and start 10:25 give a 5-minute difference, so the
     * result is RESULT_VALID; a start of 10:15 gives 15 and the more-than-10 code.
     */
    public static int validateTimes(@NonNull Calendar currentTime, @NonNull Calendar estimatedTakeOffTime,
                                    @NonNull Calendar estimatedLandingTime, @NonNull Calendar startTime) {
        // If the two calendars fall on different dates, the landing calendar takes the take-off's
        // time zone and date, so the checks below compare times on the same day.
        if (estimatedLandingTime.get(Calendar.DAY_OF_MONTH) != estimatedTakeOffTime.get(Calendar.DAY_OF_MONTH) ||
                estimatedLandingTime.get(Calendar.MONTH) != estimatedTakeOffTime.get(Calendar.MONTH) ||
                estimatedLandingTime.get(Calendar.YEAR) != estimatedTakeOffTime.get(Calendar.YEAR)) {
            estimatedLandingTime.setTimeZone(estimatedTakeOffTime.getTimeZone());
            estimatedLandingTime.set(Calendar.DAY_OF_MONTH, estimatedTakeOffTime.get(Calendar.DAY_OF_MONTH));
            estimatedLandingTime.set(Calendar.MONTH, estimatedTakeOffTime.get(Calendar.MONTH));
            estimatedLandingTime.set(Calendar.YEAR, estimatedTakeOffTime.get(Calendar.YEAR));
        }

        if (estimatedLandingTime.getTimeInMillis() < currentTime.getTimeInMillis()) {
            return RESULT_IN_VALID_LANDING_BEFORE_EOBT;
        }

        if (estimatedLandingTime.getTimeInMillis() < estimatedTakeOffTime.getTimeInMillis()) {
            return RESULT_IN_VALID_LANDING_BEFORE_TAKE_OFF;
        }

        final Date now = startTime.getTime();
        final Date landingDate = estimatedLandingTime.getTime();

        long diff = landingDate.getTime() - now.getTime();
        // toMinutes truncates, so 9 min 59 s counts as 9 and passes, and a negative difference
        // also passes.
        long diffInMin = TimeUnit.MILLISECONDS.toMinutes(diff);
        if (diffInMin >= 10) {
            return RESULT_INVALID_MORE_THAN_10_MINS_IN_FUTURE;
        }
        return RESULT_VALID;
    }
}
