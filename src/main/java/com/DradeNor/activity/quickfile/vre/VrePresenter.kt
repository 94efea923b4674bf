/*
 * Declares event subscription hooks, mode switching and click handling for VRE items built from
 * tag route parts.
 */
package com.DradeNor.activity.quickfile.vre

import com.DradeNor.routeparser.tag.TagRoutePart

interface VrePresenter {

    fun subscribeOnEvents()
    fun unSubscribeFromEvents()
    fun switchVreMode(currentRoute: String)
    fun clickOnVREAddItem()
    fun clickOnVREItem(tagRoutePart: TagRoutePart, position: Int)

}
