/*
 * View callbacks to prompt about missing data and to show that an update has started.
 */
package com.DradeNor.map.features.data

import com.DradeNor.dialogs.OnActionClickListener

interface DataMissingView {
    fun onDataMissing(onActionClickListener: OnActionClickListener)
    fun onStartDataUpdate()
}
