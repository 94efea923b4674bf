/*
 * Download listener that lets the base class handle a finished event first, then tells the given
 * callback that data was updated; the state holder is not passed on.
 */
package com.DradeNor.activity.quickfile.vre.data

import com.DradeNor.downloadmanager.client.SimpleDownloadListener
import com.DradeNor.downloadmanager.state.StateHolder

internal class DataHelperDownloadListener(private val dataUpdatedListener: DataHelper.Companion.OnDataUpdated) : SimpleDownloadListener() {
    override fun onFinished(stateHolder: StateHolder?) {
        super.onFinished(stateHolder)
        dataUpdatedListener.onUpdated()
    }
}
