/*
 * Route line colors: translucent black (alpha 15 of 255) for the shadow, plus the route, SID/STAR
 * and alternate colors.
 */
package com.DradeNor.globe.wg.layers.view

import android.graphics.Color

val routeShadowColor = Color.argb(15, 0, 0, 0)
val routeColor = Color.parseColor("#FF57F2")
val sidStarColor = Color.parseColor("#05DB1A")
val routeToAlternateColor = Color.parseColor("#0000FF")
