/*
 * Converts metric values to feet and knots, projects a position along a bearing and distance on a
 * spherical Earth, renders latitude and longitude as text, and checks typed-in coordinate pairs.
 * The latitude and longitude helpers only pick the hemisphere letters and the degree width (two or
 * three digits) and then delegate to one shared DDM or DMS formatter. Both applyBearingDistance
 * overloads run the same great-circle destination formula and differ only in the type of the
 * distance. isValidCoordinate hands parsing to CoordinatesParseUtil and reports a verdict for each
 * field through a ResultListener.
 */
package screens.charts;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.DradeNor.DecimalUtils;
import com.DradeNor.activity.quickfile.chart.ResultListener;

import java.text.DecimalFormat;
import java.util.Locale;

public class CoordinatesUtils {

    public static final String N = "N";
    public static final String S = "S";

    public static final String W = "W";
    public static final String E = "E";

    public static final String NM = "NM";

    /**
     * Used as a divisor to turn a distance in kilometres into an angular distance in radians.
     */
    public static final float EARTH_RADIUS = 6378.1f;//km
    public static final float METERS_TO_FEET = 3.28f;
    /**
     * Kilometres per nautical mile, so multiplying a nautical-mile count by it yields kilometres.
     */
    public static final float DISTANCE_IN_KM = 1.852f;
    public static final float METERS_TO_KNOTS = 1.94f;

    public static final int SECS_IN_A_MIN = 60;
    public static final int SECS_IN_A_DEG = SECS_IN_A_MIN * 60;
    /**
     * 60 * 60 * 360 = 1,296,000 arc seconds in a full circle.
     */
    public static final int SECS_IN_A_CIRC = SECS_IN_A_DEG * 360;

    public static final String DECIMAL_FORMAT_2 = "%02d";
    public static final String DECIMAL_FORMAT_3 = "%03d";

    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00", DecimalUtils.DECIMAL_FORMAT_SYMBOLS);

    /**
     * Pads minutes to two integer digits, so 5.5 prints as "05.50".
     */
    public static final DecimalFormat COORDINATES_DECIMAL_FORMAT = new DecimalFormat("00.00", DecimalUtils.DECIMAL_FORMAT_SYMBOLS);

    /**
     * Rounds to the nearest whole foot, for example 100 m gives 328.
     */
    public static long metersToFt(double value) {
        return Math.round(value * METERS_TO_FEET);
    }

    /**
     * Math.round(float) returns an int, which is boxed here; for example 10 gives 19.4, which
     * rounds to 19.
     */
    public static Integer metersToKnot(float value) {
        return Math.round(value * METERS_TO_KNOTS);
    }

    /**
     * Reads the distance as nautical miles and applies the spherical destination formula; lat2 =
     * asin(sin lat1 cos d + cos lat1 sin d cos θ), where d is kilometres divided by EARTH_RADIUS.
     */
    @NonNull
    public static Location applyBearingDistance(@NonNull Location pos, int bearing, int distance) {
        float angle = (float) Math.toRadians(bearing); // Bearing converted to radians.
        // The input is multiplied by 1.852 before being divided by a radius in km, so it is read
        // as nautical miles. For example, 10 becomes 18.52 km, an arc of 0.00290 rad.
        float distanceInNm = distance * DISTANCE_IN_KM; // Distance in km

        // Heading north (bearing 0) from the equator reduces this to asin(sin d) = d, so 10 NM
        // adds 0.00290 rad, about 0.166 degrees of latitude.
        double lat2 = Math.asin(Math.sin(Math.toRadians(pos.getLatitude())) * Math.cos(distanceInNm / EARTH_RADIUS) +
                Math.cos(Math.toRadians(pos.getLatitude())) * Math.sin(distanceInNm / EARTH_RADIUS) * Math.cos(angle));

        // Heading east (bearing 90) from the equator, this term becomes atan2(sin d, cos d) = d,
        // so longitude grows by the same angle.
        double lon2 = Math.toRadians(pos.getLongitude()) + Math.atan2(Math.sin(angle) * Math.sin(distanceInNm / EARTH_RADIUS) * Math.cos(Math.toRadians(pos.getLatitude())),
                Math.cos(distanceInNm / EARTH_RADIUS) - Math.sin(Math.toRadians(pos.getLatitude())) * Math.sin(lat2));

        // Only latitude and longitude are set; every other field of the new Location keeps its
        // default.
        Location location = new Location("");
        location.setLatitude(Math.toDegrees(lat2));
        location.setLongitude(Math.toDegrees(lon2));

        return location;
    }

    /**
     * Float overload with the same formula, so fractional distances such as 2.5 NM keep their
     * fraction instead of needing an int.
     */
    @NonNull
    public static Location applyBearingDistance(@NonNull Location pos, int bearing, float distance) {
        float angle = (float) Math.toRadians(bearing); // Bearing converted to radians.
        float distanceInNm = distance * DISTANCE_IN_KM; // Distance in km

        double lat2 = Math.asin(Math.sin(Math.toRadians(pos.getLatitude())) * Math.cos(distanceInNm / EARTH_RADIUS) +
                Math.cos(Math.toRadians(pos.getLatitude())) * Math.sin(distanceInNm / EARTH_RADIUS) * Math.cos(angle));

        double lon2 = Math.toRadians(pos.getLongitude()) + Math.atan2(Math.sin(angle) * Math.sin(distanceInNm / EARTH_RADIUS) * Math.cos(Math.toRadians(pos.getLatitude())),
                Math.cos(distanceInNm / EARTH_RADIUS) - Math.sin(Math.toRadians(pos.getLatitude())) * Math.sin(lat2));

        Location location = new Location("");
        location.setLatitude(Math.toDegrees(lat2));
        location.setLongitude(Math.toDegrees(lon2));

        return location;
    }

    /**
     * Produces degrees, a space, two-decimal minutes and the hemisphere letter with no space
     * before it; latLengthFormat is the String.format pattern for the degree part; for a latitude
     * of -33.5 this gives "33 30.00S". NaN and values outside ±180 throw.
     */
    public static String coordinateToDDM(final double coordinate, String pstv_dir, String ngtv_dir, @NonNull String latLengthFormat) {
        if (Double.isNaN(coordinate) || coordinate < -180.0 || coordinate > 180.0) {
            // coordinate outside valid range
            throw new IllegalArgumentException("coordinate=" + coordinate);
        }
        final double dblAbsCoordinate;
        if (coordinate < 0.0) {
            dblAbsCoordinate = -coordinate;
        } else {
            dblAbsCoordinate = coordinate;
        }
        StringBuilder coordinateString2 = new StringBuilder();
        // The floor is taken on the absolute value, so the minutes below are never negative.
        int degreeVal = (int) Math.floor(dblAbsCoordinate);
        String degreeString = String.format(Locale.US, latLengthFormat, degreeVal);
        coordinateString2.append(degreeString);
        coordinateString2.append(" ");
        double minuteVal = (dblAbsCoordinate - degreeVal) * 60.0;
        coordinateString2.append(COORDINATES_DECIMAL_FORMAT.format(minuteVal));
        // -0.0 is not less than 0.0, so negative zero gets the positive letter.
        if (coordinate < 0.0)
            coordinateString2.append(ngtv_dir);
        else
            coordinateString2.append(pstv_dir);
        return coordinateString2.toString();
    }

    public static String latCoordinateToDDM(double coordinate) {
        return coordinateToDDM(coordinate, N, S, DECIMAL_FORMAT_2);
    }

    public static String lonCoordinateToDDM(double coordinate) {
        // Three-digit degrees, for example -122.25 becomes "122 15.00W".
        return coordinateToDDM(coordinate, E, W, DECIMAL_FORMAT_3);
    }

    /**
     * Any parse failure, including a null or blank string, falls back to 0 and yields "00 00.00N";
     * a parsed value outside ±180 still throws from coordinateToDDM, because that call is outside
     * the try.
     */
    public static String latCoordinateToDDM(String coordinate) {
        double coordinateReal;
        try {
            coordinateReal = Double.valueOf(coordinate);
        } catch (Exception e) {
            coordinateReal = 0;
        }
        return coordinateToDDM(coordinateReal, N, S, DECIMAL_FORMAT_2);
    }

    /**
     * Same fallback as the latitude version, giving "000 00.00E" for unparsable input.
     */
    public static String lonCoordinateToDDM(String coordinate) {
        double coordinateReal;
        try {
            coordinateReal = Double.valueOf(coordinate);
        } catch (Exception e) {
            coordinateReal = 0;
        }
        return coordinateToDDM(coordinateReal, E, W, DECIMAL_FORMAT_3);
    }

    /**
     * Output has no separators: degrees, two-digit minutes, two-digit seconds, then the letter;
     * 51.5 becomes 185400 seconds, which splits into 51, 30 and 00, so the result is "513000N".
     */
    @NonNull
    public static String coordinateToDMS(double degrees, String pstv_dir, String ngtv_dir, @NonNull String latLengthFormat) {
        if (Double.isNaN(degrees) || degrees < -180.0 || degrees > 180.0)
            throw new IllegalArgumentException("coordinate=" + degrees);

        // The sign moves into the direction letter so that the arithmetic below works only on a
        // non-negative angle.
        if (degrees < 0.0) {
            pstv_dir = ngtv_dir;
            degrees = -degrees;
        }

        // Rounding to whole arc seconds before splitting lets carries roll into minutes and
        // degrees instead of printing 60 seconds.
        long val = Math.round(Math.abs(degrees / 360.0) * SECS_IN_A_CIRC);

        int deg = (int) (val / SECS_IN_A_DEG);

        int secsNotInDeg = (int) (val - deg * (long) SECS_IN_A_DEG);
        int min = secsNotInDeg / SECS_IN_A_MIN;

        int sec = (int) (val - deg * (long) SECS_IN_A_DEG - min * (long) SECS_IN_A_MIN);

        String degFormatted = String.format(Locale.US, latLengthFormat, deg);

        return degFormatted +
                String.format(Locale.US, DECIMAL_FORMAT_2, min) +
                String.format(Locale.US, DECIMAL_FORMAT_2, sec) +
                pstv_dir;
    }

    @NonNull
    public static String latCoordinateToDMS(double degrees) {
        return coordinateToDMS(degrees, N, S, DECIMAL_FORMAT_2);
    }

    @NonNull
    public static String lonCoordinateToDMS(double degrees) {
        return coordinateToDMS(degrees, E, W, DECIMAL_FORMAT_3);
    }

    /**
     * Decimal degrees with two places and a degree sign, for example -33.8688 and 151.2093 become
     * "33.87°S/151.21°E"; zero counts as N or E.
     */
    public static String formatCoordinates(Location pos) {
        String latDir, lonDir;

        latDir = (pos.getLatitude() < 0) ? S : N;
        lonDir = (pos.getLongitude() < 0) ? W : E;

        return DECIMAL_FORMAT.format(Math.abs(pos.getLatitude())) + (char) 176 + latDir
                + '/'
                + DECIMAL_FORMAT.format(Math.abs(pos.getLongitude())) + (char) 176 + lonDir;
    }

    /**
     * An empty latitude reports only onInValidLat and returns without checking the longitude.
     * Whitespace-only input passes the emptiness test and is judged by the parser after trimming.
     */
    public static boolean isValidCoordinate(@NonNull String lat, @NonNull String lon, @NonNull ResultListener resultListener) {
        if (TextUtils.isEmpty(lat)) {
            resultListener.onInValidLat();
            return false;
        }
        if (TextUtils.isEmpty(lon)) {
            resultListener.onInValidLon();
            return false;
        }

        String coordinateLatStr = lat.trim();
        String coordinateLonStr = lon.trim();

        CoordinatesParseUtil coordinatesParseUtil = new CoordinatesParseUtil();

        // On success the callbacks fire in this order: latitude, then longitude, then
        // onValidCoordinate.
        if (coordinatesParseUtil.isValidLat(coordinateLatStr) && coordinatesParseUtil.isValidLon(coordinateLonStr)) {
            resultListener.onValidLat();
            resultListener.onValidLon();

            resultListener.onValidCoordinate();

            return true;
        } else {
            // Each field is re-checked so that both get their own verdict; onValidCoordinate is
            // not called on this path.
            if (coordinatesParseUtil.isValidLat(coordinateLatStr)) {
                resultListener.onValidLat();
            } else {
                resultListener.onInValidLat();
            }

            if (coordinatesParseUtil.isValidLon(coordinateLonStr)) {
                resultListener.onValidLon();
            } else {
                resultListener.onInValidLon();
            }

            return false;
        }
    }
}
