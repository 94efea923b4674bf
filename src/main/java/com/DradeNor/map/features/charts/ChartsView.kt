/*
 * View side of the charts feature: shows an active-chart dialog for a product id, or hides it.
 */
package com.DradeNor.map.features.charts

interface ChartsView {
    fun showActiveChartDialog(productId: Int)
    fun hideActiveChartDialog()
}
