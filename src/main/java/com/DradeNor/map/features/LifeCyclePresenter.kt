/*
 * Contract for presenters that must be told when their host starts and stops.
 */
package com.DradeNor.map.features

interface LifeCyclePresenter {
    fun onStart()
    fun onStop()
}
