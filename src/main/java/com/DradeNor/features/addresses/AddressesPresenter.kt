/*
 * Toggles the view's addresses UI from feature availability events for the "99021" feature id. The
 * presenter listens on the default EventBus from onStart until onStop. A matching event is posted
 * to a Handler that is bound to the looper of the thread that built the presenter. It then reports
 * enabled for feature state 1 and disabled for any other state.
 */
package com.DradeNor.features.addresses

import android.os.Handler
import com.DradeNor.features.manager.FeatureManager
import com.DradeNor.features.manager.events.FeatureAvailableEvent
import com.DradeNor.features.presenters.BaseFeaturePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import utils.LogUtils

class AddressesPresenter(featureManager: FeatureManager,
                         private val view: AddressesView) : BaseFeaturePresenter(featureManager, "99021") {

    private val handler = Handler()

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
        view.onAddressesEnabled()
    }

    override fun onFeatureNotAvailable() {
        LogUtils.LOGD(TAG, "onFeatureNotAvailable")
        view.onAddressesDisabled()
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

    companion object {
        private const val TAG = "javaClass"
    }
}
