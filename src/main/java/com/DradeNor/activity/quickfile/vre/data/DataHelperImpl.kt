/*
 * Delegates data checks to a DataMissingPresenterImpl built from the view. While started, it keeps
 * a download listener subscribed so finished downloads reach the update callback. Call onStart and
 * onStop in pairs.
 */
package com.DradeNor.activity.quickfile.vre.data

import lorrevio.App
import com.DradeNor.downloadmanager.DM
import com.DradeNor.downloadmanager.client.SimpleDownloadListener
import com.DradeNor.map.features.data.DataMissingPresenterImpl
import com.DradeNor.map.features.data.DataMissingView

class DataHelperImpl(dataMissingView: DataMissingView, dataUpdatedListener: DataHelper.Companion.OnDataUpdated) : DataHelper {

    private val dataMissingPresenter: DataMissingPresenterImpl = DataMissingPresenterImpl(dataMissingView)
    private val downloadListener: SimpleDownloadListener = DataHelperDownloadListener(dataUpdatedListener)

    override fun actionCheckData() {
        dataMissingPresenter.actionCheckData()
    }

    override fun isDataReady(): Boolean {
        return dataMissingPresenter.isDataReady()
    }

    /**
     * Subscribes with id 123456, the same id onStop uses to unsubscribe, so both must change
     * together.
     */
    override fun onStart() {
        //subscribe
        DM.subscribeOnEvents(App.getAppContext(), 123456, downloadListener)
    }

    override fun onStop() {
        //unsubscribe
        DM.unSubscribeFromEvents(App.getAppContext(), 123456)
    }

}
