/*
 * Presenter actions and lifecycle hooks for the briefing pack screen.
 */
package com.DradeNor.activity.briefing

interface BriefingPackPresenter {

    fun actionDeleteBriefingPack()
    fun actionRefreshBriefingPack()
    fun onStart()
    fun onStop()
    
}
