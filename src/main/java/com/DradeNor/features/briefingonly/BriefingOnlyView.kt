/*
 * Gets the callbacks that turn briefing-only mode on or off.
 */
package com.DradeNor.features.briefingonly

interface BriefingOnlyView {

    fun onBriefingOnlyModeEnabled()

    fun onBriefingOnlyModeDisabled()
}
