/*
 * Callback for editing a log point, called with its neighbouring points and a default speed and
 * altitude.
 */
package com.DradeNor.activity.flightlog.basic;

import com.DradeNor.database.model.flightLog.FlightLogPoint;

public interface OnLogPointClickListener {
    void onEdit(FlightLogPoint item, FlightLogPoint prevItem, FlightLogPoint nextItem, long defaultSpeed, long defaultAltitude);
}
