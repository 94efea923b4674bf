/*
 * Event carrying one location that the view should focus on.
 */
package com.DradeNor.map.features.route.display

import android.location.Location

class EventFocusOnLocation(val location: Location)
