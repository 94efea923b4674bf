/*
 * Focus targets for the view: a map point, a map point with an altitude, or a location.
 */
package com.DradeNor.map.features.route.display

import android.location.Location
import com.mousebird.maply.Point2d

interface RouteFocusView {

	fun onFocus(loc: Point2d)

	fun onFocus(loc: Point2d, altitude: Double)

	fun onFocus(loc: Location)

	fun onFocusNoZoom(loc: Location)
}
