/*
 * View callbacks mirroring DrawAlternatesPresenter, with the same parameters and order.
 */
package com.DradeNor.map.features.route

interface DrawAlternatesView<T>{
    fun onDrawAlternates(ades: T, alt1Route: List<T>?, alt2Route: List<T>?, alt1: T?, alt2: T?)
    fun onUpdateAlternates()
    fun onCleanAlternates()
}
