/*
 * Checks the nav-log arithmetic in FlightLogUtils on a three-point route built by the point
 * helper. It covers the route distance and time, the leg, total, ETE and ETA columns that
 * recalculateColumns writes into each point, the initial fuel string, and the verdict of
 * isValidFuelRemaining on an entered fuel figure between two neighbours. It runs under Robolectric
 * with a plain Application, so none of the app's own startup code runs.
 */
package com.DradeNor.activity.flightlog;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.DradeNor.database.model.flightLog.FlightLogPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The navigation log's distance, time and fuel columns and the check of entered fuel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlightLogRulesTest {

    /**
     * Each point is named "P"+lat and lies at that latitude on longitude "0". The fixed "4.5" and
     * "l" come back from getInitialFuel as 50 + 4.5 = 54.5 with unit "L".
     */
    private static FlightLogPoint point(String lat, String timeEnroute, String fuelRemaining, String actualFuel) {
        return new FlightLogPoint(0, "1", "P" + lat, "P" + lat, null, null, null, lat, "0", timeEnroute, fuelRemaining,
                "4.5", "l", null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, actualFuel, null);
    }

    @Test
    public void columnsAreSummedAlongTheRoute() {
        List<FlightLogPoint> log = Arrays.asList(point("0", "0", "50", null), point("1", "600", "46", null),
                point("2", "1500", "40", null));
        double distance = FlightLogUtils.calculateRouteDistance(log);
        // Each one-degree leg measures 60.04, as the second point's leg distance shows, so 2 ×
        // 60.04 = 120.08.
        assertEquals(120.08, distance, 0.01); // two legs of one degree of latitude
        assertEquals(1500, FlightLogUtils.calculateRouteTime(log));

        // The 1000 acts as the start time in seconds: the last ETA is 1000 + 1500 = 2500.
        FlightLogUtils.recalculateColumns(log, distance, 1500, 1000);
        FlightLogPoint second = log.get(1), last = log.get(2);
        assertEquals(60.04, second.getLegDistance(), 0.01);
        assertEquals(60.04, second.getTotalDistance(), 0.01);
        // The total column holds the distance still to go: 60.04 remains at the second point and 0
        // at the end.
        assertEquals(0, last.getTotalDistance(), 0.01);
        // The last leg's time is the difference of times en route: 1500 − 600 = 900.
        assertEquals(900, last.getLegTimeSeconds());
        assertEquals(900, second.getEteTimeSeconds());
        assertEquals(0, last.getEteTimeSeconds());
        assertEquals(2500, last.getEtaTimeSeconds());
        // fuel at the first point plus the fuel used to reach it
        assertEquals("54.5\nL", FlightLogUtils.getInitialFuel(log));
    }

    @Test
    public void enteredFuelMustNotRiseAlongTheRoute() {
        // These neighbours bound the middle point's entered fuel to the range from 30 to 40.
        FlightLogPoint prev = point("0", "0", "50", "40"), next = point("2", "1500", "40", "30");
        // 42 is above the previous point's 40.
        assertEquals(FlightLogUtils.RESULT_LOG_POINT_FUEL_REMAINING_GREATER_THAN_PREV,
                FlightLogUtils.isValidFuelRemaining(point("1", "600", "46", "42"), prev, next));
        // 25 is below the next point's 30.
        assertEquals(FlightLogUtils.RESULT_LOG_POINT_FUEL_REMAINING_LESS_THAN_NEXT,
                FlightLogUtils.isValidFuelRemaining(point("1", "600", "46", "25"), prev, next));
        assertEquals(FlightLogUtils.RESULT_LOG_POINT_IS_VALID,
                FlightLogUtils.isValidFuelRemaining(point("1", "600", "46", "35"), prev, next));
        // An empty entry is not compared with its neighbours and passes.
        assertEquals(FlightLogUtils.RESULT_LOG_POINT_IS_VALID,
                FlightLogUtils.isValidFuelRemaining(point("1", "600", "46", ""), prev, next));
    }
}
