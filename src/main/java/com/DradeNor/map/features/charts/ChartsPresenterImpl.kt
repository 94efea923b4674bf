/*
 * Bridges chart activation and chart download events to the map and the view. Activation and
 * refresh calls pass straight to IFeatureController. While subscribed, each finished chart
 * download makes the view show an active-chart dialog. onStart and onStop must be called in pairs
 * so that the same listener instance is subscribed and then removed.
 */
package com.DradeNor.map.features.charts

import android.content.Context

import com.DradeNor.database.model.Chart
import com.DradeNor.downloadmanager.DM
import com.DradeNor.downloadmanager.client.SimpleDownloadListener
import com.DradeNor.downloadmanager.state.StateHolder
import com.DradeNor.downloadmanager.tasks.TaskTypes
import com.DradeNor.globe.rr.features.IFeatureController

import java.util.ArrayList

class ChartsPresenterImpl(val featureController: IFeatureController, val chartsView: ChartsView) : ChartsPresenter {

    override fun activateCharts(charts: ArrayList<Chart>) {
        featureController.showActivateChart(charts)
    }

    /**
     * One listener instance is kept for the object's lifetime, so unsubscribing in onStop removes
     * exactly what onStart registered.
     */
    private val downloadChartListener: SimpleDownloadListener = object : SimpleDownloadListener() {
        override fun onFinished(stateHolder: StateHolder) {
            // The finished task's id, converted with toInt(), is passed to the view as its product
            // id.
            chartsView.showActiveChartDialog(stateHolder.taskId.toInt())
        }
    }

    override fun onStart(context: Context) {
        DM.subscribeOnTaskTypeEvents(context, TaskTypes.DOWNLOAD_CHART, downloadChartListener)
    }

    override fun onStop(context: Context) {
        DM.unSubscribeFromTaskTypeEvents(context, TaskTypes.DOWNLOAD_CHART, downloadChartListener)
        // Hides any open active-chart dialog so it does not outlive the subscription.
        chartsView.hideActiveChartDialog()
    }

    override fun refreshActiveCharts() {
        featureController.refreshActiveCharts()
    }
}
