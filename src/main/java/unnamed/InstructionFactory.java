package unnamed;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds speed/level instructions from ICAO text: speed N or K with 4 digits or M with 3, level F
 * or A with 3 digits, S or M with 4, or VFR.
 */
public final class InstructionFactory {
    private static final Pattern SPEED = Pattern.compile("([NK])(\\d{4})|(M)(\\d{3})");
    private static final Pattern ALTITUDE = Pattern.compile("([FA])(\\d{3})|([SM])(\\d{4})|(VFR)()");
    private static final Pattern SPEED_ALTITUDE = Pattern.compile("(" + SPEED.pattern() + ")(" + ALTITUDE.pattern() + ")");

    private InstructionFactory() {
    }

    /** Null when either part is not valid. */
    @Nullable
    public static SpeedAltitudeInstruction create(String speed, String altitude) {
        Matcher speedMatcher = SPEED.matcher(speed);
        Matcher altitudeMatcher = ALTITUDE.matcher(altitude);
        if (!speedMatcher.matches() || !altitudeMatcher.matches()) {
            return null;
        }
        int speedGroup = speedMatcher.group(1) != null ? 1 : 3;
        int altitudeGroup = altitudeMatcher.group(1) != null ? 1 : altitudeMatcher.group(3) != null ? 3 : 5;
        return new SpeedAltitudeInstruction(speedMatcher.group(speedGroup), speedMatcher.group(speedGroup + 1), altitudeMatcher.group(altitudeGroup), altitudeMatcher.group(altitudeGroup + 1));
    }

    /** Parses route text such as "N0120A045"; null when it is not a speed/level pair. */
    @Nullable
    public static SpeedAltitudeInstruction parse(String text) {
        Matcher m = SPEED_ALTITUDE.matcher(text);
        return m.matches() ? create(m.group(1), m.group(6)) : null;
    }
}
