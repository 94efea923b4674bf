/*
 * Screen side of a pick-point page, which shows fetch progress and result lists.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page

interface PickPointView<T> {

    fun hasData(): Boolean
    fun onFetchDataStarted()
    fun onFetchDataFinished()
    fun swapData(data: List<T>)
}
