/*
 * Shared colours: an opaque track colour, and a black shadow at alpha 17 of 255.
 */
@file:JvmName("WGTrackVectorInfoKt")

package com.DradeNor.globe.wg.layers.view

import android.graphics.Color

val trackColor = Color.argb(255, 238, 223, 204)

val shadowColor = Color.argb(17, 0,0,0)
