/*
 * Declares the commands that draw, clear and recolor the ownship marker and set its aircraft
 * class.
 */
package com.DradeNor.map.features.ownship

import android.location.Location
import com.DradeNor.database.model.aircraft.Aircraft

interface OwnshipPresenter {
   fun actionDrawOwnship(location : Location)
   fun actionClearOwnship()
   fun refreshOwnshipIconColor()
   fun setupAircraftType(aircraftType : Aircraft.CLASS)
}
