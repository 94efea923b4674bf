package unnamed

import android.location.Location
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Location helpers of the route parser. Both change the given location in place.
 */
object LocationUtils {
    private const val EARTH_RADIUS_M = 6371008.8
    private const val METRES_PER_NM = 1852.0

    @JvmStatic
    fun setCoordinates(location: Location, lat: Double, lon: Double) {
        location.latitude = lat
        location.longitude = lon
    }

    /** Moves the location along the great circle by [bearing] degrees true and [distance] NM. */
    @JvmStatic
    fun moveByBearingAndDistance(location: Location, bearing: Float, distance: Float) {
        val angular = distance * METRES_PER_NM / EARTH_RADIUS_M
        val course = Math.toRadians(bearing.toDouble())
        val lat1 = Math.toRadians(location.latitude)
        val lon1 = Math.toRadians(location.longitude)
        val lat2 = asin(sin(lat1) * cos(angular) + cos(lat1) * sin(angular) * cos(course))
        val lon2 = lon1 + atan2(sin(course) * sin(angular) * cos(lat1), cos(angular) - sin(lat1) * sin(lat2))
        setCoordinates(location, Math.toDegrees(lat2), (Math.toDegrees(lon2) + 540) % 360 - 180)
    }
}
