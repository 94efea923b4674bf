/*
 * Colors shared by the direct-to line styles: translucent black (alpha 25 of 255) for the shadows,
 * plus the main line color.
 */
package com.DradeNor.globe.wg.layers.view

import android.graphics.Color

val directToShadowColor = Color.argb(25, 0, 0, 0)
val directToColor = Color.parseColor("#FF57F2")
