/*
 * Draws a bearing line ahead of the ownship from the Location's position and bearing. It stacks
 * translucent shadow lines, then a white line, then a blue line from the current point to a point
 * stepsCount × distanceBetweenStepsMiles ahead, and places step markers along that line. getMarker
 * returns the vectors and markers together. Every call rebuilds all objects, and no state is kept
 * between calls.
 */
package com.DradeNor.globe.wg.layers.ownship

import lorrevio.App
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import com.DradeNor.R
import com.mousebird.maply.MarkerInfo
import com.mousebird.maply.Point2d
import com.mousebird.maply.ScreenMarker
import com.mousebird.maply.VectorObject
import com.mousebird.maply.WideVectorInfo
import screens.charts.CoordinatesUtils

class BearingLineMarker {
    class BearingVector(val vector: VectorObject, val info: WideVectorInfo)
    class BearingMarker(val marker: ScreenMarker, val info: MarkerInfo)

    /**
     * With 4 steps of 5 miles, markers sit at 5, 10, 15 and 20, and the line ends at 20.
     */
    private val stepsCount: Int = 4
    private val distanceBetweenStepsMiles: Int = 5 // Miles
    private val blueLineWidth = App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_bearing_blue_line_width).toFloat()
    private val whiteLineWidth = App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_bearing_white_line_width).toFloat()
    private val colorBlue = Color.rgb(0, 153, 255)
    private val shadowColor = Color.argb(3, 0, 0, 0)
    /**
     * This descending range holds 19 widths, from 30 down to 12. Each width gets its own nearly
     * transparent line, so the overlapping layers darken toward the middle of the line.
     */
    private val shadowWidth = 30 downTo 12
    private val stepIcon = BitmapFactory.decodeResource(App.getAppContext().resources,
            R.drawable.bearing_line_step)
    private val endIcon = BitmapFactory.decodeResource(App.getAppContext().resources,
            R.drawable.bearing_line_step_end)

    private fun getMarkers(location: Location): Array<BearingMarker> {
        return mutableListOf<BearingMarker>().apply {
            for (i in 1..stepsCount) {
                // The bearing is truncated to whole degrees, so 45.7 becomes 45, while the marker
                // rotation below uses the full value.
                val stepLocation = CoordinatesUtils.applyBearingDistance(
                    location,
                    location.bearing.toInt(),
                    (distanceBetweenStepsMiles * i).toFloat()
                )

                val marker = ScreenMarker().apply {
                    // Only the last step uses endIcon, but size always comes from stepIcon's
                    // dimensions, including for the end icon.
                    image = if (i == stepsCount) endIcon else stepIcon
                    loc = Point2d.FromDegrees(
                        stepLocation.longitude,
                        stepLocation.latitude
                    )
                    size = Point2d(
                        stepIcon.width.toDouble(),
                        stepIcon.height.toDouble()
                    )
                    rotation = Math.toRadians(-location.bearing.toDouble())
                }

                val markerInfo = MarkerInfo().apply {
                    setLayoutImportance(Float.MAX_VALUE)
                    // This priority places the steps below the aircraft icon (108400) and above
                    // both coloured lines.
                    setDrawPriority(108300)
                }

                add(BearingMarker(marker, markerInfo))
            }
        }.toTypedArray()
    }

    private fun getVectors(location: Location): Array<BearingVector> {
        return mutableListOf<BearingVector>().apply {
            val finishLocation = CoordinatesUtils.applyBearingDistance(
                    location,
                    location.bearing.toInt(),
                    (stepsCount * distanceBetweenStepsMiles).toFloat()
            )

            // The shadow, white and blue lines all share these two points, so they overlap
            // exactly.
            val points = arrayOf(
                Point2d.FromDegrees(location.longitude, location.latitude),
                Point2d.FromDegrees(finishLocation.longitude, finishLocation.latitude)
            )

            // The shadow infos set no draw priority, unlike the white and blue lines.
            for (width in shadowWidth) {
                val shadowVector = VectorObject().apply {
                    addLinear(points)
                }

                val shadowVectorInfo = WideVectorInfo().apply {
                    setLineWidth(width.toFloat())
                    setColor(shadowColor)
                }

                add(BearingVector(shadowVector, shadowVectorInfo))
            }

            val whiteVector = VectorObject().apply {
                addLinear(points)
            }

            val whiteVectorInfo = WideVectorInfo().apply {
                setLineWidth(whiteLineWidth)
                setColor(Color.WHITE)
                // The blue line's priority is one higher than the white line's, so blue is drawn
                // over white.
                setDrawPriority(108200)
            }
            add(BearingVector(whiteVector, whiteVectorInfo))

            val blueVector = VectorObject().apply {
                addLinear(points)
            }

            val blueVectorInfo = WideVectorInfo().apply {
                setLineWidth(blueLineWidth)
                setColor(colorBlue)
                setDrawPriority(108201)
            }
            add(BearingVector(blueVector, blueVectorInfo))
        }.toTypedArray()
    }

    /**
     * The vectors come first in the pair and the markers second.
     */
    fun getMarker(location: Location): Pair<Array<BearingVector>, Array<BearingMarker>> {
        return Pair(getVectors(location), getMarkers(location))
    }
}
