/*
 * Callback that gets whether the direct-to line is now shown.
 */
package com.DradeNor.map.features.directto

interface DirectToView {
    fun onShowDirectTo(isDisplayed: Boolean)
}
