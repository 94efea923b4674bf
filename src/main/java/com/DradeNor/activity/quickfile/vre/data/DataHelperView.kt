package com.DradeNor.activity.quickfile.vre.data

/**
 * Interface to notify that data is updated
 */
interface DataHelperView {
    /**
     * No argument says what changed, so the whole view should refresh.
     */
    fun onDataUpdated()
}
