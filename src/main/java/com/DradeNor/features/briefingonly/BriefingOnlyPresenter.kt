/*
 * Switches the view in or out of briefing-only mode from feature availability events for
 * "crewbriefingonly". The presenter subscribes to the default EventBus from onStart until onStop.
 * It posts each matching event to a Handler on the constructing thread's looper. State 1 enables
 * the mode, and any other state disables it.
 */
package com.DradeNor.features.briefingonly

import android.os.Handler
import com.DradeNor.features.manager.FeatureManager
import com.DradeNor.features.manager.events.FeatureAvailableEvent
import com.DradeNor.features.presenters.BaseFeaturePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import utils.LogUtils

class BriefingOnlyPresenter(featureManager: FeatureManager,
                            private val view: BriefingOnlyView) : BaseFeaturePresenter(featureManager, "crewbriefingonly") {

    private val handler = Handler()
    private val TAG: String = "javaClass"

    @Subscribe
    @Suppress("unused")
    fun onEvent(event: FeatureAvailableEvent?) {

        // Null events and events for other SKUs are only logged. Posting makes the view callbacks
        // run on the Handler's thread, whatever thread delivered the event.
        if (event != null && featureId == event.sku) {
            handler.post {
                val feature = event.feature
                if (feature.state == 1) {
                    onFeatureAvailable()
                } else {
                    onFeatureNotAvailable()
                }
            }
        } else {
            LogUtils.LOGD(TAG, "Can't handle event")
        }
    }

    override fun onFeatureAvailable() {
        LogUtils.LOGD(TAG, "onFeatureAvailable")
        view.onBriefingOnlyModeEnabled()
    }

    override fun onFeatureNotAvailable() {
        LogUtils.LOGD(TAG, "onFeatureNotAvailable")
        view.onBriefingOnlyModeDisabled()
    }

    override fun onStart() {
        // EventBus throws if a subscriber registers twice, so repeated starts check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onStart()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }
}
