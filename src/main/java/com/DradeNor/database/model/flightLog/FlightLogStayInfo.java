/*
 * Holds a stay's integer duration and remark, built by FlightLogPoint with Gson from stored JSON.
 * toString prints the duration inside quotes.
 */
package com.DradeNor.database.model.flightLog;

public class FlightLogStayInfo {

    public int duration;

    public String remark;

    public int getDuration() {
        return duration;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String toString() {
        return "FlightLogStayInfo{" +
                "duration='" + duration + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
