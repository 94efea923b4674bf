/*
 * Contract for turning the two mode flags into visibility and enablement calls on the PIC control.
 */
package com.DradeNor.activity.preferences

interface IShowPICManager {
    fun managePICInfo(briefOnlyMode: Boolean = false, cisMode: Boolean = false)
}
