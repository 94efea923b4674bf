/*
 * Presenter that turns the templates tab on or off when a matching feature-availability event
 * arrives. onStart subscribes it to the default EventBus and onStop unsubscribes it, so events
 * only reach it between those two calls. Each event is checked against the feature id held by the
 * base presenter and then posted to the handler. That handler calls the view.
 */
package com.DradeNor.features.template

import android.os.Handler
import com.DradeNor.features.manager.FeatureManager
import com.DradeNor.features.manager.events.FeatureAvailableEvent
import com.DradeNor.features.presenters.BaseFeaturePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import utils.LogUtils.LOGD

class TemplatesTabPresenter(featureManager: FeatureManager, val view: TemplatesTabView) : BaseFeaturePresenter(featureManager, "99022") {

    /**
     * Handler() with no looper binds to the looper of the thread that builds the presenter, so
     * view callbacks run there.
     */
    private val handler: Handler = Handler()

    @Subscribe
    public fun onEvent(event: FeatureAvailableEvent?) {
        if (event == null || !featureId.equals(event?.sku)) {
            LOGD(TAG, "Can't handle event")
            return
        }

        handler.post {
            // Only state 1 counts as available; any other value disables templates.
            if (event.feature.state == 1) {
                onFeatureAvailable()
            } else {
                onFeatureNotAvailable()
            }
        }
    }

    override fun onFeatureAvailable() {
        LOGD(TAG, "onFeatureAvailable")
        view.onTemplatesEnabled()
    }

    override fun onFeatureNotAvailable() {
        LOGD(TAG, "onFeatureNotAvailable")
        view.onTemplatesDisabled()
    }

    override fun onStart() {
        // EventBus throws if an already registered subscriber registers again, so repeated onStart
        // calls need this check.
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
        const val TAG = "javaClass"
    }
}
