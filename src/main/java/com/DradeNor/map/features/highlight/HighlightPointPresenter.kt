/*
 * Generic actions to highlight one point of type T or clear the highlight.
 */
package com.DradeNor.map.features.highlight

interface HighlightPointPresenter<T> {
    fun actionHighlightPoint(point: T)
    fun clearHighlightPoint()
}
