/*
 * Formats flight log points into display strings and keeps their derived route columns consistent.
 * Per-point helpers turn one FlightLogPoint's fields into text for code, location, stay info,
 * fuel, wind, altitude and times. List-level helpers sum great-circle leg distances, read route
 * time, derive initial fuel, and then rewrite each point's leg and remaining distance, leg time,
 * ETE and ETA in list order. Two shared static formatters are used across calls: an HH:mm clock
 * fixed to UTC and a signed integer format. The validation methods report integer result codes
 * rather than throwing.
 */
package com.DradeNor.activity.flightlog;

import lorrevio.App;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.DradeNor.DecimalUtils;
import com.DradeNor.R;
import com.DradeNor.database.model.flightLog.FlightLogPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import screens.charts.CoordinatesUtils;

import utils.LogUtils;

public class FlightLogUtils {

    public static final String TAG = "FlightLogUtils";

    /**
     * Pinned to UTC in the static block, so every time formatted through it ignores the device
     * time zone.
     */
    public static final SimpleDateFormat TIME_FORMATTER;
    /**
     * Signed pattern: 12 becomes "+12" and -4 becomes "-4". The shared decimal symbols keep the
     * output independent of the device locale.
     */
    public static final NumberFormat PLUS_MINUS_NUMBER_FORMAT;

    static {
        PLUS_MINUS_NUMBER_FORMAT = new DecimalFormat("+#;-#", DecimalUtils.DECIMAL_FORMAT_SYMBOLS);

        // Locale.US keeps the HH:mm digits ASCII whatever the device language.
        TIME_FORMATTER = new SimpleDateFormat("HH:mm", Locale.US);
        TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Result codes returned by the validation methods; only 0 means the point passed.
     */
    public static final int RESULT_LOG_POINT_IS_VALID = 0;
    public static final int RESULT_LOG_POINT_IS_NULL = 1;
    public static final int RESULT_LOG_POINT_FUEL_REMAINING_GREATER_THAN_PREV = 2;
    public static final int RESULT_LOG_POINT_FUEL_REMAINING_LESS_THAN_NEXT = 3;
    public static final int RESULT_LOG_POINT_ACTUAL_TIME_AT_WAYPOINT_LESS_THAN_PREV = 4;
    public static final int RESULT_LOG_POINT_ACTUAL_TIME_AT_WAYPOINT_GREATER_THAN_NEXT = 5;

    /**
     * Checks that the actual fuel remaining at the current point is not greater than at the previous point
     * and not less than at the next point.
     */
    public static int isValidFuelRemaining(@NonNull FlightLogPoint current, @Nullable FlightLogPoint prev,
                             @Nullable FlightLogPoint next) {
        // Guards against callers ignoring the NonNull annotation and reports it as a result code
        // instead of throwing.
        if (current == null) {
            LogUtils.LOGD(TAG, "isValidLogPoint: current point can't be NULL!");
            return RESULT_LOG_POINT_IS_NULL;
        }

        // With no neighbour there is nothing to compare against, so a lone point always passes.
        if (prev == null && next == null) {
            return RESULT_LOG_POINT_IS_VALID;
        }

        String currentFuelRemaining = current.getActualFuelRemaining();
        if (!TextUtils.isEmpty(currentFuelRemaining)) {
            try {

                float currentFuel = Float.parseFloat(currentFuelRemaining);
                // -1 marks a neighbour whose value is absent, so the comparison on that side is
                // skipped below.
                float prevFuel = -1;
                float nextFuel = -1;

                if (prev != null && !TextUtils.isEmpty(prev.getActualFuelRemaining())) {
                    prevFuel = Float.parseFloat(prev.getActualFuelRemaining());
                }

                if (next != null && !TextUtils.isEmpty(next.getActualFuelRemaining())) {
                    nextFuel = Float.parseFloat(next.getActualFuelRemaining());
                }

                // Fuel may only fall along the route. For example, prev 500 and current 520 gives
                // code 2, and current 480 with next 490 gives code 3. This check runs first, so if
                // both sides are violated, code 2 wins.
                if (prevFuel != -1 && currentFuel > prevFuel) {
                    return RESULT_LOG_POINT_FUEL_REMAINING_GREATER_THAN_PREV;
                }

                if (nextFuel != -1 && currentFuel < nextFuel) {
                    return RESULT_LOG_POINT_FUEL_REMAINING_LESS_THAN_NEXT;
                }
            } catch (Exception e) {
                // Unparsable fuel text on any of the three points is only logged, and the method
                // falls through to report the point as valid.
                LogUtils.LOGD(TAG, "isValidLogPoint: " + e.getMessage());
            }
        }

        return RESULT_LOG_POINT_IS_VALID;
    }

    /**
     * Only parses the times of the points; no comparison is done.
     */
    @Deprecated
    public static int isValidTimeAtWaypoint(@NonNull FlightLogPoint current, @Nullable FlightLogPoint prev,
                              @Nullable FlightLogPoint next) {
        if (current == null) {
            LogUtils.LOGD(TAG, "isValidLogPoint: current point can't be NULL!");
            return RESULT_LOG_POINT_IS_NULL;
        }

        if (prev == null && next == null) {
            return RESULT_LOG_POINT_IS_VALID;
        }

        String currentTime = current.getActualTimeAtWaypoint();
        if (!TextUtils.isEmpty(currentTime)) {
            try {

                String[] timeParts;

                // Expects an "hours:minutes" string. Input without a colon throws on index 1 and
                // is caught below.
                timeParts = currentTime.split(":");
                int currentHours = Integer.parseInt(timeParts[0]);
                int currentMin = Integer.parseInt(timeParts[1]);

                int prevHours = -1;
                int prevMin = -1;
                int nextHours = -1;
                int nextMin = -1;

                if (prev != null && !TextUtils.isEmpty(prev.getActualTimeAtWaypoint())) {
                    timeParts = prev.getActualTimeAtWaypoint().split(":");
                    if (timeParts != null) {
                        prevHours = Integer.parseInt(timeParts[0]);
                    }
                    if (timeParts != null) {
                        prevMin = Integer.parseInt(timeParts[1]);
                    }
                }

                if (next != null && !TextUtils.isEmpty(next.getActualTimeAtWaypoint())) {
                    timeParts = next.getActualTimeAtWaypoint().split(":");
                    if (timeParts != null) {
                        nextHours = Integer.parseInt(timeParts[0]);
                    }
                    if (timeParts != null) {
                        nextMin = Integer.parseInt(timeParts[1]);
                    }
                }
            } catch (Exception e) {
                LogUtils.LOGD(TAG, "isValidTimeAtWaypoint: " + e.getMessage());
            }
        }

        return RESULT_LOG_POINT_IS_NULL;
    }

    /**
     * View type codes chosen by getItemViewType; ITEM_TYPE_COUNT is the number of distinct codes
     * above it.
     */
    public static final int ITEM_TYPE_CODE_NAME = 0;
    public static final int ITEM_TYPE_CODE_LOCATION = 1;
    public static final int ITEM_TYPE_NAME_LOCATION = 2;
    public static final int ITEM_TYPE_CODE_STAY_INFO = 3;
    public static final int ITEM_TYPE_COUNT = 4;

    /**
     * Both code and name non-empty and different gives CODE_NAME. If code is present, name is
     * empty and stay info exists, the result is CODE_STAY_INFO. Any other point with a code,
     * including one whose name equals its code, gives CODE_LOCATION. A point without a code gives
     * NAME_LOCATION.
     */
    public static int getItemViewType(FlightLogPoint point) {
        if (TextUtils.isEmpty(point.getCode()) || TextUtils.isEmpty(point.getName())
                || TextUtils.equals(point.getCode(), point.getName())) {
            if (!TextUtils.isEmpty(point.getCode()) && point.getStayInfo() != null
                    && TextUtils.isEmpty(point.getName())) {
                return ITEM_TYPE_CODE_STAY_INFO;
            }
            if (!TextUtils.isEmpty(point.getCode())) {
                return ITEM_TYPE_CODE_LOCATION;
            }
            return ITEM_TYPE_NAME_LOCATION;
        }

        return ITEM_TYPE_CODE_NAME;
    }

    public static String getFormattedCodeStr(FlightLogPoint point) {
        String result = point.getCode();

        if (!TextUtils.isEmpty(point.getFrequency())) {
            result += " " + point.getFrequency();
        }

        // Whatever string getDisplayType returns is appended directly, with no separator of its
        // own.
        result += IgnorePointTypes.Companion.getDisplayType(point.getType());

        return result;
    }

    /**
     * Latitude and longitude are each converted to degrees-decimal-minutes text and joined by a
     * space.
     */
    public static String getFormattedLocationStr(FlightLogPoint point) {
        return CoordinatesUtils.latCoordinateToDDM(point.getLat()) + " "
                + CoordinatesUtils.lonCoordinateToDDM(point.getLon());
    }

    /**
     * Requires non-null stay info, which CODE_STAY_INFO rows guarantee through getItemViewType.
     */
    public static String getFormattedStayInfoStr(FlightLogPoint point) {
        String result = "STAYINFO: ";

        if (!TextUtils.isEmpty(point.getStayInfo().getRemark())) {
            result += point.getStayInfo().getRemark();
        }

        // The duration is zero-padded to four digits, so an empty remark with duration 130 yields
        // "STAYINFO: (0130)".
        result += "(" + String.format(Locale.US, "%04d", point.getStayInfo().getDuration()) + ")";

        return result;
    }

    public static String getFormattedDeviceTime() {
        // Shows the current wall-clock time in UTC, not local time.
        return TIME_FORMATTER.format(new Date());
    }
    
    /**
     * Null or unparsable input falls back to 0.0, so the result is never empty: "12.345" gives
     * "12.3" and "abc" gives "0.0".
     */
    public static String getFormattedFuel(String value) {
        Double intValue = 0.0;
        try {
            intValue = Double.parseDouble(value);
        } catch (Exception e) {
        }
        return String.format(Locale.US, "%.1f", intValue);
    }
    
    /**
     * The value is truncated toward zero ("120.7" gives "120"). A zero, sub-one or unparsable
     * value returns an empty string rather than "0".
     */
    public static String getFormattedSpeed(String value) {
        Integer intValue = 0;
        try {
            intValue = (int) Double.parseDouble(value);
        } catch (Exception e) {
        }
        return intValue == 0 ? "" : intValue.toString();
    }
    
    /**
     * The value is truncated to an integer before the signed format, so "-3.8" shows as "-3".
     * Unparsable input is treated as 0.
     */
    public static String getFormattedTemperature(String value) {
        Integer intValue = 0;
        try {
            intValue = (int) Double.parseDouble(value);
        } catch (Exception e) {
        }
        return PLUS_MINUS_NUMBER_FORMAT.format(intValue);
    }

    /**
     * Wind as direction/speed
     * 260/04
     * 000/00
     */
    public static String getFormattedWind(FlightLogPoint point) {
        Integer dirIntValue = 0;
        try {
            // Direction is truncated and padded to three digits ("45.9" gives "045"), while speed
            // is passed through unformatted. Direction "90" with speed "12" yields "090/12".
            dirIntValue = (int) Double.parseDouble(point.getWindDirection());
        } catch (Exception e) {
        }

        String speedStringValue = TextUtils.isEmpty(point.getWindSpeed()) ? "0" : point.getWindSpeed();

        return String.format(Locale.US, "%03d", dirIntValue) + "/" + speedStringValue;
    }

    public static String getFormattedHeading(FlightLogPoint point) {
        return point.getTrueHeading() == null ? "" : point.getTrueHeading();
    }

    public static String getFormattedTracking(FlightLogPoint point) {
        return point.getTrueTracking() == null ? "" : point.getTrueTracking();
    }

    public static String getFormattedAirway(FlightLogPoint point) {
        return point.getAirway() == null ? "" : point.getAirway();
    }

    public static String getFormattedRemark(FlightLogPoint point) {
        return point.getRemark() == null ? "" : point.getRemark();
    }

    public static String getFormattedMEA(FlightLogPoint point) {
        return point.getMea() == null ? "" : point.getMea();
    }

    public static String getFormattedMORA(FlightLogPoint point) {
        return point.getMora() == null ? "" : point.getMora();
    }

    /**
     * A non-empty altitude in any unit other than "F" is shown as is. Otherwise cruise points show
     * unit plus altitude (for example "F" and "350" give "F350"), and other stages show the stage
     * name such as "CLMB".
     */
    public static String getFormattedAltitudeStr(FlightLogPoint point) {
        String altValue = point.getAltitude();
        if (TextUtils.isEmpty(altValue) || TextUtils.equals("F", point.getAltitudeUnit())) {
            if (TextUtils.equals(point.getStage(), Stage.Constants.CRUISE)) {
                altValue = point.getAltitudeUnit() + point.getAltitude();
            } else {
                altValue = getFormattedStage(point.getStage());
            }
        }

        return altValue;
    }
    
    public static String getFormattedStage(String value) {
        // Unknown or null stage text maps to CRS, so this never returns null.
        return Stage.getStageByJsonConst(value).name();
    }

    public static String getFormattedETA(FlightLogPoint point) {
        // ETA is stored in seconds and multiplied to milliseconds for Date, then shown as UTC
        // HH:mm.
        return TIME_FORMATTER.format(new Date(point.getEtaTimeSeconds() * 1000));
    }

    public static String getEteTime(FlightLogPoint point) {
        // Hours are not wrapped at 24: 3725 seconds gives "01:02" and 90000 seconds gives "25:00".
        int ete_hours = (int) Math.floor(point.getEteTimeSeconds() / 3600);
        int ete_minutes = (int) Math.floor((point.getEteTimeSeconds() % 3600) / 60);
        return "" + (ete_hours < 10 ? "0" + ete_hours : ete_hours + "") + ":"
                + (ete_minutes < 10 ? "0" + ete_minutes : ete_minutes + "");
    }

    public static String getFormattedATA(FlightLogPoint point) {
        String actualTimeAtWaypoint = point.getActualTimeAtWaypoint();
        if (TextUtils.isEmpty(actualTimeAtWaypoint)) {
            // The blank placeholder keeps the same five-character width as an HH:mm time.
            actualTimeAtWaypoint = "  :  ";
        }

        return actualTimeAtWaypoint;
    }

    public static String getLegTime(FlightLogPoint point) {
        // Same zero-padded hours:minutes layout as getEteTime, applied to the leg duration.
        int leg_hours = (int) Math.floor(point.getLegTimeSeconds() / 3600);
        int leg_minutes = (int) Math.floor((point.getLegTimeSeconds() % 3600) / 60);
        return "" + (leg_hours < 10 ? "0" + leg_hours : leg_hours + "") + ":"
                + (leg_minutes < 10 ? "0" + leg_minutes : leg_minutes + "");
    }

    public static String getTotalDistance(FlightLogPoint point) {
        return String.format(Locale.US, "%.1f", point.getTotalDistance());
    }

    public static String getLegDistance(FlightLogPoint point) {
        return String.format(Locale.US, "%.1f", point.getLegDistance());
    }
    
    /**
     * Sums great-circle distances between consecutive point locations in list order, so a
     * single-point list yields 0.
     */
    public static double calculateRouteDistance(List<FlightLogPoint> log) {
        double result = 0;
        
        if (log == null || log.size() == 0) {
            return result;
        }
    
        Location prev = null;
        FlightLogPoint last = null;
    
        int size = log.size();
        for (int i = 0; i < size; i++) {
            last = log.get(i);
            if (prev == null) {
                prev = last.getLocation();
            } else {
                Location current = last.getLocation();
                result += distanceGCD(prev.getLatitude(), prev.getLongitude(),
                        current.getLatitude(), current.getLongitude());
                prev = current;
            }
        }
    
        return result;
    }

    public static double distanceGCD(double lat1, double lon1,
            double lat2, double lon2) {
        // Haversine formula on a spherical Earth. For example, one degree of latitude along a
        // meridian is about 111.19 km, which becomes about 60.04 nm after the division below.
        double RADIUS_OF_THE_EARTH = 6371; // kilometers
        double dLon = Math.toRadians(lon2 - lon1);
        double dLat = Math.toRadians(lat2 - lat1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double distance = RADIUS_OF_THE_EARTH * c;
        
        // Converting km to nm
        return distance / 1.852;
    }

    public static long calculateRouteTime(List<FlightLogPoint> log) {
        long result = 0;

        if (log == null || log.size() == 0) {
            return result;
        }

        // Takes the final point's time enroute instead of summing legs. This relies on that field
        // being cumulative, which recalculateColumns also assumes when it derives leg time as a
        // difference.
        return log.get(log.size() - 1).getTimeEnrouteSeconds();
    }

    public static String getInitialFuel(List<FlightLogPoint> log) {
        String result = "";

        if (log == null || log.size() == 0) {
            return result;
        }

        FlightLogPoint first = log.get(0);

        String fuelRemaining = first.getFuelRemaining();
        String fuelConsumed = first.getFuelConsumed();
        double initialFuelRemaining = 0;
        try {
            // Fuel at departure is the first point's remaining plus consumed. If either part is
            // missing or unparsable, the sum stays 0 and an empty string is returned.
            initialFuelRemaining = Double.parseDouble(fuelRemaining) + Double.parseDouble(fuelConsumed);
        } catch (Exception e) {
        }

        if (initialFuelRemaining > 0) {
            String initialFuelRemainingStr = String.format(Locale.US, "%.1f", initialFuelRemaining);
            // Value and upper-cased unit are split across two lines, for example "900.0\nKG" from
            // 850, 50 and "kg".
            result = initialFuelRemainingStr + "\n" + (TextUtils.isEmpty(first.getFuelUnit()) ? "" : first.getFuelUnit().toUpperCase());
        }

        return result;
    }

    /**
     * Runs one pass in list order, and each point reads values already written to its predecessor
     * in the same pass. The first point takes the given route totals; later points inherit from
     * the previous one. For a 100 nm route with legs of 30 and 20 nm, remaining distances come out
     * as 100, 70 and 50.
     */
    public static void recalculateColumns(List<FlightLogPoint> log, double routeDistance,
            long eteTimeSeconds, long etaTimeSeconds) {

        if (log == null || log.size() == 0) {
            return;
        }

        int size = log.size();
        for (int i = 0; i < size; i++) {
            FlightLogPoint current = log.get(i);
            FlightLogPoint prev = null;

            if (i > 0) {
                prev = log.get(i - 1);
            }

            // Leg distance must be set before the total-distance step, which subtracts it. The
            // first point's leg fields are left as they were.
            if (prev != null) {
                Location prevLocation = prev.getLocation();
                Location curLocation = current.getLocation();
                current.setLegDistance(distanceGCD(
                        curLocation.getLatitude(), curLocation.getLongitude(),
                        prevLocation.getLatitude(), prevLocation.getLongitude()
                ));
            }

            // Total Distance
            current.setTotalDistance(prev == null ? routeDistance : prev.getTotalDistance() - current.getLegDistance());

            // Leg Time
            if (prev != null) {
                // Leg time must be set before ETE and ETA, which subtract it from and add it to
                // the predecessor's values respectively.
                current.setLegTimeSeconds(current.getTimeEnrouteSeconds() - prev.getTimeEnrouteSeconds());
            }

            // ETE Time
            current.setEteTimeSeconds(prev == null ? eteTimeSeconds : prev.getEteTimeSeconds() - current.getLegTimeSeconds());

            // ETA Time
            current.setEtaTimeSeconds(prev == null ? etaTimeSeconds : prev.getEtaTimeSeconds() + current.getLegTimeSeconds());
        }
    }
    
    public static int getItemBackgroundColor(int position) {
        // Alternates row shading: even positions get the gray color and odd positions the dark
        // grey. This needs the application context to be available.
        return ContextCompat.getColor(App.getAppContext(),
                position % 2 == 0 ? R.color.color3_gray : R.color.color4_dark_grey);
    }

    /**
     * Enum names are the display labels, while mJsonConst holds the lowercase text matched when
     * reading stage values.
     */
    public enum Stage {
        CLMB(Constants.CLIMB),
        CRS(Constants.CRUISE),
        DESC(Constants.DESCENT);

        public final String mJsonConst;

        Stage(String jsonConst) {
            this.mJsonConst = jsonConst;
        }

        /**
         * Matching ignores case, and anything other than climb or descent, including null, falls
         * back to CRS.
         */
        public static Stage getStageByJsonConst(String jsonValue) {
            if (CLMB.mJsonConst.equalsIgnoreCase(jsonValue)) {
                return CLMB;
            }
            if (DESC.mJsonConst.equalsIgnoreCase(jsonValue)) {
                return DESC;
            }
            return CRS;
        }

        public static class Constants {
            public static final String CRUISE = "cruise";
            public static final String CLIMB = "climb";
            public static final String DESCENT = "descent";
        }

    }
}
