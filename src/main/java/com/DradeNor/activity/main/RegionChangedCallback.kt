/*
 * Callback that receives the boolean result of a region URL check.
 */
package com.DradeNor.activity.main

interface RegionChangedCallback {
    fun changed(action: Boolean)
}
