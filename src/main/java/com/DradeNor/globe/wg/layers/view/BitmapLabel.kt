/*
 * Draws map labels into new ARGB_8888 bitmaps, either as bold text under a marker icon or as text
 * on a rounded, outlined background box. Each public builder works in the same order. It measures
 * the label with getTextSize, sizes the bitmap from that size (and from the marker, if there is
 * one), then draws the fill and then the stroke of one BaseRoundShape. Last it calls drawText,
 * which centres each line horizontally and splits multi-line labels recursively. The paints and
 * pixel dimensions are shared companion singletons, read from App.getAppContext() resources, so
 * the application context must exist before the first call.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import androidx.core.content.ContextCompat
import com.DradeNor.R
import com.DradeNor.view.base.BaseRoundShape

/**
 * All members live in the companion object, so callers use the builders without an instance, and
 * every returned bitmap is newly allocated and owned by the caller.
 */
class BitmapLabel {

    companion object {

        /**
         * Corner radius in pixels, passed to both setRoundX and setRoundY of each background
         * shape.
         */
        private const val ROUND = 10f

        /**
         * Resolved on first access and then cached; getDimensionPixelSize rounds the dimension to
         * whole pixels before the conversion to Float.
         */
        private val shadowRadiusBackground: Float by lazy {
            App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_background_shadow_radius).toFloat()
        }

        private val shadowDy: Float by lazy {
            App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_shadow_dy).toFloat()
        }

        private val strokeWidthSize: Float by lazy {
            App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_stroke_size).toFloat()
        }

        private val shadowRadius: Float by lazy {
            App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_shadow_radius).toFloat()
        }

        private val backgroundStrokeWidth: Float by lazy {
            App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_background_stroke_size).toFloat()
        }

        /**
         * Unlike the lazy fields, this is computed when the companion is initialised, so it forces
         * shadowRadius at once; with a 4 px radius it adds 20 px of horizontal room to box labels.
         */
        private val labelPadding = shadowRadius * 5

        private val routePointBackground: Paint by lazy {
            Paint().apply {
                color = Color.DKGRAY
                style = Paint.Style.FILL
                setShadowLayer(shadowRadiusBackground, 0f, shadowDy, Color.GRAY)
            }
        }

        /**
         * The disabled fill has no shadow layer and alpha 230 of 255, so it is slightly
         * see-through.
         */
        private val routePointDisableBackground: Paint by lazy {
            Paint().apply {
                color = ContextCompat.getColor(App.getAppContext(), R.color.rr_dark_grey_one)
                style = Paint.Style.FILL
                alpha = 230
            }
        }

        private val routeAirwayLabelBackground: Paint by lazy {
            Paint().apply {
                color = ContextCompat.getColor(App.getAppContext(), R.color.rr_yellow_one)
                style = Paint.Style.FILL
                setShadowLayer(shadowRadiusBackground, 0f, shadowDy, Color.GRAY)
            }
        }

        private val routeSidStarLabelBackground: Paint by lazy {
            Paint().apply {
                color = ContextCompat.getColor(App.getAppContext(), R.color.rr_blue_one)
                style = Paint.Style.FILL
                setShadowLayer(shadowRadiusBackground, 0f, shadowDy, Color.GRAY)
            }
        }

        /**
         * Shares its colour resource with the SID/STAR paint but is a separate Paint instance.
         */
        private val routeIFRBackground: Paint by lazy {
            Paint().apply {
                color = ContextCompat.getColor(App.getAppContext(), R.color.rr_blue_one)
                style = Paint.Style.FILL
                setShadowLayer(shadowRadiusBackground, 0f, shadowDy, Color.GRAY)
            }
        }

        private val routeVFRBackground: Paint by lazy {
            Paint().apply {
                color = ContextCompat.getColor(App.getAppContext(), R.color.rr_green_one)
                style = Paint.Style.FILL
                setShadowLayer(shadowRadiusBackground, 0f, shadowDy, Color.GRAY)
            }
        }

        /**
         * Stroke paints are applied to the same shape after the fill, so the outline lies on top
         * of the fill's edge.
         */
        private val routeStrokeBackground: Paint by lazy {
            Paint().apply {
                color = ContextCompat.getColor(App.getAppContext(), R.color.rr_white)
                style = Paint.Style.STROKE
                strokeWidth = backgroundStrokeWidth
            }
        }

        private val routeStrokeGreyBackground: Paint by lazy {
            Paint().apply {
                color = ContextCompat.getColor(App.getAppContext(), R.color.rr_light_grey_one)
                style = Paint.Style.STROKE
                strokeWidth = backgroundStrokeWidth
            }
        }

        /**
         * No colour is set, so this keeps the Paint default of opaque black; it is paired with
         * paintTextStrokeWhite to give dark text with a white, shadowed halo.
         */
        private val paintTextFillBlack: TextPaint by lazy {
            TextPaint().apply {
                textSize = App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_size).toFloat()
                isAntiAlias = true
                style = Paint.Style.FILL
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            }
        }

        /**
         * drawText paints this stroke before the fill, so the fill covers its inner half and only
         * the outer rim and shadow stay visible.
         */
        private val paintTextStrokeWhite: TextPaint by lazy {
            TextPaint().apply {
                color = ContextCompat.getColor(App.getAppContext(), R.color.rr_white)
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textSize = App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_size).toFloat()
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = strokeWidthSize
                setShadowLayer(shadowRadius, 0f, shadowDy, Color.DKGRAY)
            }
        }

        private val textFillWhitePaint: TextPaint by lazy {
            TextPaint().apply {
                color = ContextCompat.getColor(App.getAppContext(), R.color.rr_white)
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textSize = App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_size).toFloat()
                isAntiAlias = true
                style = Paint.Style.FILL
            }
        }

        private val textFillGreyPaint: TextPaint by lazy {
            TextPaint().apply {
                color = ContextCompat.getColor(App.getAppContext(), R.color.rr_light_grey_one)
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textSize = App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_size).toFloat()
                isAntiAlias = true
                style = Paint.Style.FILL
            }
        }

        private val textFillBlackPaint: TextPaint by lazy {
            TextPaint().apply {
                color = Color.BLACK
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textSize = App.getAppContext().resources.getDimensionPixelSize(R.dimen.screen_label_size).toFloat()
                isAntiAlias = true
                style = Paint.Style.FILL
            }
        }

        /**
         * Worked sizes: for a 40x40 marker and 60x20 text, height = 40*1.25 + 20*2 = 90 and width
         * = max(40, 60)*1.5 = 90. The box then runs from y 42.7 to 83.7, below the marker.
         */
        private fun createRouteIconWithLabel(
            label: String,
            marker: Bitmap,
            background: Paint
        ): Bitmap {
            // Every text paint here uses the same size and bold typeface, so measuring with the
            // white fill paint matches what is drawn.
            val textSize = getTextSize(label, textFillWhitePaint)
            val height = (marker.height.times(1.25f) + textSize.second.times(2)).toInt()
            val width = (marker.width.takeIf { it > textSize.first } ?: textSize.first).times(1.5f).toInt()

            val centerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(centerBitmap)
            // The rectangle's top starts just under the marker's height, so the icon sits above
            // the box and does not overlap it.
            val shape = BaseRoundShape(background).apply {
                setRect(
                    RectF(
                        width * .03f,
                        marker.height + height * .03f,
                        width * .97f,
                        height * .93f
                    )
                )
                setRoundX(ROUND)
                setRoundY(ROUND)
            }
            shape.draw(canvas)

            shape.setPaint(routeStrokeBackground)
            shape.draw(canvas)

            // Places the marker centred horizontally and flush with the top edge of the bitmap.
            val pointXMarker = width / 2f - marker.width / 2f
            canvas.drawBitmap(marker, pointXMarker, 0f, null)

            drawText(
                labelText = label,
                canvas = canvas,
                w = width,
                h = height,
                markerOffset = marker.height.times(1.25f),
                textPaintFill = textFillWhitePaint,
                textPaintStroke = null
            )

            return centerBitmap
        }

        // Multi-line text: widest line, and line height times the number of lines
        private fun getTextSize(labelText: String, paint: Paint): Pair<Int, Int> {
            // getTextBounds gives tight glyph bounds for the whole string, so the height depends
            // on the glyphs actually present.
            val rect = Rect()
            paint.getTextBounds(labelText, 0, labelText.length, rect)
            return if (labelText.contains("\n")) {
                // Rows are the newline count plus one; a trailing newline adds one empty row to
                // the height.
                val numOfRows = labelText.toCharArray().filter { it == '\n' }.size.plus(1)
                // Width is the widest single line, measured recursively. For example, with "AB\nC"
                // the result is the wider of "AB" and "C", and the height is the full-string
                // bounds height times 2.
                val w = labelText.split("\n").maxOfOrNull { getTextSize(it, paint).first } ?: 0
                val h = rect.height().times(numOfRows)

                w to h
            } else {
                rect.width() to rect.height()
            }
        }

        private fun drawText(
            labelText: String,
            canvas: Canvas,
            w: Int,
            h: Int,
            markerOffset: Float,
            textPaintFill: Paint,
            textPaintStroke: Paint?
        ) {
            // Each line is drawn by recursion with markerOffset moved down by index times that
            // line's own measured height. With two 20 px lines and an offset of 50, the baselines
            // fall at 70 and 90.
            if (labelText.contains("\n")) {
                labelText.split("\n").forEachIndexed { index, item ->
                    drawText(
                        labelText = item,
                        canvas = canvas,
                        w = w,
                        h = getTextSize(item, textPaintFill).second.times(index),
                        markerOffset = markerOffset.plus(getTextSize(item, textPaintFill).second.times(index)),
                        textPaintFill = textPaintFill,
                        textPaintStroke = textPaintStroke
                    )
                }
            } else {
                val sizeText = getTextSize(labelText, textPaintFill)
                // Centres the line by its measured width. A 60 px line in a 90 px bitmap starts at
                // x = 15.
                val textX = w / 2f - sizeText.first.toFloat() / 2
                // Puts the baseline one text height below markerOffset, so the glyph tops land
                // near markerOffset.
                val textY = sizeText.second + markerOffset
                // The optional stroke is drawn first so that the fill in the next line is drawn
                // over it.
                textPaintStroke?.let { canvas.drawText(labelText, textX, textY, it) }
                canvas.drawText(labelText, textX, textY, textPaintFill)
            }
        }

        /**
         * No background box is drawn. For a 48x48 marker and 30x16 text, height = 52.8 + 32
         * truncated to 84 and width = 48*1.25 = 60, and the baseline sits at 52.8 + 16 = 68.8.
         */
        fun createIconMarkerWithLabel(
            label: String,
            marker: Bitmap
        ): Bitmap {
            val textSize = getTextSize(label, paintTextFillBlack)
            val height = (marker.height.times(1.1f) + textSize.second.times(2)).toInt()
            val width = (marker.width.takeIf { it > textSize.first } ?: textSize.first).times(1.25f).toInt()

            val centerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(centerBitmap)
            val pointXMarker = width / 2f - marker.width / 2f
            canvas.drawBitmap(marker, pointXMarker, 0f, null)

            drawText(
                labelText = label,
                canvas = canvas,
                w = width,
                h = height,
                markerOffset = marker.height.times(1.1f),
                textPaintFill = paintTextFillBlack,
                textPaintStroke = paintTextStrokeWhite
            )

            return centerBitmap
        }

        /**
         * For 50x20 text and 20 px padding, the bitmap is 70x48 and the box covers x 4.2 to 67.2
         * and y 0.96 to 39.36. An empty label measures 0 high, and Bitmap.createBitmap rejects a
         * height of 0 with IllegalArgumentException.
         */
        fun createRouteLabel(
            label: String,
            clickable: Boolean
        ): Bitmap {
            val textSize = getTextSize(label, textFillWhitePaint)

            val width = textSize.first.toFloat().plus(labelPadding).toInt()
            val height = textSize.second.toFloat().times(2.4f).toInt()

            val centerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(centerBitmap)
            // clickable selects three paints together: a dark shadowed fill, a white stroke and
            // white text, or a translucent grey fill, a grey stroke and grey text.
            val shape = BaseRoundShape(if (clickable) routePointBackground else routePointDisableBackground).apply {
                setRect(RectF((width * 0.06f), (height * 0.02f), (width * 0.96f), (height * 0.82f)))
                setRoundX(ROUND)
                setRoundY(ROUND)
            }
            shape.draw(canvas)

            shape.setPaint(if (clickable) routeStrokeBackground else routeStrokeGreyBackground)
            shape.draw(canvas)

            // An offset of 0.2 of the height puts the baseline at 9.6 + 20 = 29.6 in the 48 px
            // example, inside the box, which ends at 0.82 of the height.
            drawText(
                labelText = label,
                canvas = canvas,
                w = width,
                h = height,
                markerOffset = height.toFloat() * 0.2f,
                textPaintFill = if (clickable) textFillWhitePaint else textFillGreyPaint,
                textPaintStroke = null
            )

            return centerBitmap
        }

        /**
         * Same layout as createRouteLabel, but the padded width is scaled by 1.1, so 50 px text
         * with 20 px padding gives a width of 77. The text is black on the blue fill.
         */
        fun createSidStarLabel(
            label: String
        ): Bitmap {
            val textSize = getTextSize(label, textFillWhitePaint)

            val width = (textSize.first.toFloat().plus(labelPadding) * 1.1f).toInt()
            val height = (textSize.second.toFloat() * 2.4f).toInt()

            val centerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(centerBitmap)
            val shape = BaseRoundShape(routeSidStarLabelBackground).apply {
                setRect(RectF((width * 0.06f), (height * 0.02f), (width * 0.96f), (height * 0.82f)))
                setRoundX(ROUND)
                setRoundY(ROUND)
            }
            shape.draw(canvas)

            shape.setPaint(routeStrokeBackground)
            shape.draw(canvas)

            drawText(
                labelText = label,
                canvas = canvas,
                w = width,
                h = height,
                markerOffset = height * 0.2f,
                textPaintFill = textFillBlackPaint,
                textPaintStroke = null
            )

            return centerBitmap
        }

        /**
         * Uses the same geometry as createSidStarLabel, with black text on the yellow fill and a
         * white outline.
         */
        fun createAirwayLabel(
            label: String
        ): Bitmap {
            val textSize = getTextSize(label, textFillWhitePaint)

            val textPadding = label.length

            val width = (textSize.first.toFloat().plus(labelPadding) * 1.1f).toInt()
            val height = (textSize.second.toFloat() * 2.4f).toInt()

            val centerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(centerBitmap)
            val shape = BaseRoundShape(routeAirwayLabelBackground).apply {
                setRect(RectF((width * 0.06f), (height * 0.02f), (width * 0.96f), (height * 0.82f)))
                setRoundX(ROUND)
                setRoundY(ROUND)
            }
            shape.draw(canvas)

            shape.setPaint(routeStrokeBackground)
            shape.draw(canvas)

            drawText(
                labelText = label,
                canvas = canvas,
                w = width,
                h = height,
                markerOffset = height * 0.2f,
                textPaintFill = textFillBlackPaint,
                textPaintStroke = null
            )

            return centerBitmap
        }

        /**
         * Builds a marker icon with its label in a blue, white-outlined box below it.
         */
        fun createIFRRouteIcon(
            label: String,
            marker: Bitmap
        ): Bitmap {
            return createRouteIconWithLabel(label, marker, routeIFRBackground)
        }

        /**
         * Same as createIFRRouteIcon but uses the green background paint.
         */
        fun createVFRRouteIcon(
            label: String,
            marker: Bitmap
        ): Bitmap {
            return createRouteIconWithLabel(label, marker, routeVFRBackground)
        }
    }
}
