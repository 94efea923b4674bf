/*
 * Commands to draw, update and clear a destination's alternates, generic in the point type.
 */
package com.DradeNor.map.features.route

interface DrawAlternatesPresenter<T>{
    fun actionDrawAlternates(ades: T, alt1Route: List<T>?, alt2Route: List<T>?, alt1: T?, alt2: T?)
    fun actionUpdateAlternates()
    fun actionCleanAlternates()
}
