/*
 * Produces an expanding, fading ring around the ownship as a Maply wide vector, one animation
 * frame at a time. getCurrentAnimationFrame maps the wall-clock time since startTime to a frame in
 * a 2.5 s cycle. getMarker builds a ring only when that frame differs from the last one returned,
 * and returns null otherwise. The radius scales with the caller's height and grows linearly, while
 * alpha, green and blue fall linearly toward zero.
 */
package com.DradeNor.globe.wg.layers.ownship

import android.graphics.Color
import android.location.Location
import com.mousebird.maply.Point2d
import com.mousebird.maply.VectorObject
import com.mousebird.maply.WideVectorInfo
import screens.charts.CoordinatesUtils

class CircleIconMarker {
    class CircleMarker(val vector: VectorObject, val info: WideVectorInfo)

    private val thickness: Float = 8f
    private val durationMillis = 2500
    private val radiusStart = 10
    private val radiusEnd = 1000
    private val alphaStart = 255
    private var alphaEnd = 0
    private var colorRedStart = 0
    private var colorRedEnd = 0
    private val colorGreenStart = 153
    private var colorGreenEnd = 0
    private val colorBlueStart = 255
    private var colorBlueEnd = 0

    private val framesPerSecond = 25
    /**
     * 25 × 2500 / 1000 gives 62 frames per cycle, with indices running from 0 to 61.
     */
    private val animationFrames = framesPerSecond * durationMillis / 1000

    private var startTime: Long = 0L
    private var lastAnimationFrame = -1

    /**
     * These are integer divisions, so at frame 31 alpha is 255 − 31·255/62 = 255 − 127 = 128. Red
     * starts and ends at 0, so it stays 0.
     */
    private fun getAlpha(currentFrame: Int) = alphaStart -
        currentFrame * (alphaStart - alphaEnd) / animationFrames

    private fun getBlue(currentFrame: Int) = colorBlueStart -
        currentFrame * (colorBlueStart - colorBlueEnd) / animationFrames

    private fun getCurrentAnimationFrame(): Int {
        val currentTime = System.currentTimeMillis()

        // The first call (startTime 0), or any call 2500 ms or more after the start, restarts the
        // cycle at frame 0. Otherwise, 1000 ms after the start gives 62·1000/2500 = 24.
        return if (startTime == 0L || currentTime - startTime >= durationMillis) {
            startTime = currentTime
            0
        } else {
            (animationFrames * (currentTime - startTime) / durationMillis).toInt()
        }
    }

    private fun getGreen(currentFrame: Int) = colorGreenStart -
        currentFrame * (colorGreenStart - colorGreenEnd) / animationFrames

    /**
     * The radius is 10·height at frame 0 and about 984·height at frame 61 (990·61/62 + 10).
     */
    private fun getRadius(currentFrame: Int, height: Double): Float {
        return ((radiusEnd - radiusStart).toDouble() * height / animationFrames.toDouble() *
                currentFrame.toDouble() + radiusStart.toDouble() * height).toFloat()
    }

    private fun getRed(currentFrame: Int) = colorRedStart -
        currentFrame * (colorRedStart - colorRedEnd) / animationFrames

    private fun getVectorInfo(currentFrame: Int): WideVectorInfo {
        return WideVectorInfo().apply {
            setLineWidth(thickness)
            setColor(Color.argb(
                getAlpha(currentFrame),
                getRed(currentFrame),
                getGreen(currentFrame),
                getBlue(currentFrame)
            ))
            setDrawPriority(108100)
        }
    }

    private fun getVectorObject(currentFrame: Int, location: Location, height: Double): VectorObject {
        return VectorObject().apply {
            val points = mutableListOf<Point2d>()
            val radius = getRadius(currentFrame, height)

            // 0..360 in steps of 5 gives 73 points, with the first and last at the same bearing,
            // so the polyline closes.
            for (bearing in 0..360 step 5) {
                val circlePointLocation = CoordinatesUtils.applyBearingDistance(
                    location,
                    bearing,
                    radius
                )

                points.add(Point2d.FromDegrees(
                    circlePointLocation.longitude,
                    circlePointLocation.latitude
                ))
            }

            addLinear(points.toTypedArray())
        }
    }

    fun getMarker(location: Location, height: Double): CircleMarker? {
        val currentFrame = getCurrentAnimationFrame()

        // A null result means the frame has not changed, so at 25 fps a new ring comes back at
        // most every 40 ms.
        return if (lastAnimationFrame != currentFrame) {
            lastAnimationFrame = currentFrame
            CircleMarker(
                getVectorObject(currentFrame, location, height),
                getVectorInfo(currentFrame)
            )
        } else {
            null
        }
    }
}
