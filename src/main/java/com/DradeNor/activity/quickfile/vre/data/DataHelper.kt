/*
 * Combines the data-missing presenter with start and stop hooks, plus a nested callback for data
 * updates.
 */
package com.DradeNor.activity.quickfile.vre.data

import com.DradeNor.map.features.data.DataMissingPresenter

interface DataHelper : DataMissingPresenter {
    fun onStart()
    fun onStop()

    companion object {
        interface OnDataUpdated {
            fun onUpdated()
        }
    }
}
