/*
 * Steps a listener through layer numbers once per second on the main thread, and the range grows
 * downward each time it wraps. start() sets the lowest layer and schedules a runnable that reposts
 * itself. On each tick, showLayer() raises the current layer by one until maxLayerNumber. It then
 * restarts one below fromLayer if the listener accepts that layer. stop() cancels the runnable and
 * sets currentAnimationLayer back to 10, but fromLayer keeps its value across restarts.
 */
package com.DradeNor.globe.wg.layers.animation

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicInteger
import utils.LogUtils

class LayerAnimator(val listener: SwitchLayerListener, private var minLayerNumber: Int, private val maxLayerNumber: Int) {

    /**
     * Lowest layer of the cycle. start() only ever lowers it, and showLayer() lowers it by one per
     * wrap while it is above minLayerNumber.
     */
    var fromLayer = AtomicInteger(5)
    var isAnimationStarted = false
    /**
     * start() treats the value 10 as the untouched or stopped state and overwrites it with the
     * requested layer.
     */
    private var currentAnimationLayer = AtomicInteger(10)
    val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself after each tick, so it runs every ANIMATION_TIME ms until removeCallbacks
     * cancels it.
     */
    private val switchLayerRunnable: Runnable = object : Runnable {
        override fun run() {
            showLayer()
            uiHandler.postDelayed(this, ANIMATION_TIME)
        }
    }

    private fun showLayer() {
        // An out-of-range state (current below fromLayer or above max) is snapped to max without
        // notifying, so the next tick takes the wrap branch.
        if (fromLayer.get() > currentAnimationLayer.get() || maxLayerNumber < currentAnimationLayer.get()) {
            currentAnimationLayer.set(maxLayerNumber)
        } else {
            if (currentAnimationLayer.get() >= maxLayerNumber) {
                // Example with fromLayer 5, max 7 and min 3: ticks show 6 and 7, then 4 (fromLayer
                // becomes 4), then 5, 6 and 7, then 3. Later wraps stay at 3.
                if (fromLayer.get() > minLayerNumber) {
                    val nextLayerNumber = fromLayer.get() - 1
                    if (listener.onSwitchLayer(nextLayerNumber) && nextLayerNumber >= minLayerNumber) {
                        currentAnimationLayer.set(nextLayerNumber)
                        fromLayer.set(nextLayerNumber)
                        listener.onSwitchLayer(currentAnimationLayer.get())
                    } else {
                        // When the listener rejects the lower layer, the cycle restarts at the
                        // unchanged fromLayer.
                        currentAnimationLayer.set(fromLayer.get())
                        listener.onSwitchLayer(currentAnimationLayer.get())
                    }
                } else {
                    fromLayer.set(minLayerNumber)
                    currentAnimationLayer.set(fromLayer.get())
                    listener.onSwitchLayer(currentAnimationLayer.get())
                }
            } else {
                currentAnimationLayer.incrementAndGet()
                listener.onSwitchLayer(currentAnimationLayer.get())
            }
        }
    }

    fun isRunning(): Boolean {
        return isAnimationStarted
    }

    fun setMinLayerNumber(minLayer: Int) {
        this.minLayerNumber = minLayer
    }

    fun start(fromLayerNumber: Int) {
        LogUtils.LOGD("Animator", "Animator going to set: $fromLayerNumber")
        isAnimationStarted = true
        // A later start with a higher number keeps the earlier, lower starting layer.
        if (fromLayer.get() > fromLayerNumber) {
            LogUtils.LOGD("Animator", "Animator: $fromLayerNumber")
            fromLayer.set(fromLayerNumber) }
        // A running cycle that is already past the requested layer is left alone, and its timer is
        // not reset.
        if (currentAnimationLayer.get() != 10 && currentAnimationLayer.get() > fromLayerNumber) return
        if (currentAnimationLayer.get() != 10) {
            if (fromLayerNumber + 1 <= currentAnimationLayer.get() && maxLayerNumber >= currentAnimationLayer.get())
                currentAnimationLayer.set(fromLayerNumber)
        } else {
            currentAnimationLayer.set(fromLayerNumber)
        }
        // Removing before posting keeps a single pending tick, so repeated start() calls don't
        // speed up the animation.
        uiHandler.removeCallbacks(switchLayerRunnable)
        uiHandler.postDelayed(switchLayerRunnable, ANIMATION_TIME)
    }

    fun stop() {
        uiHandler.removeCallbacks(switchLayerRunnable)
        isAnimationStarted = false
        // Restoring the value 10 makes the next start() jump straight to its argument.
        currentAnimationLayer.set(10)
    }

    interface SwitchLayerListener {
        /**
         * called when animator want to change layers
         */
        fun onSwitchLayer(layerNumber: Int): Boolean
    }

    companion object {
        const val ANIMATION_TIME = 1000L
    }
}
