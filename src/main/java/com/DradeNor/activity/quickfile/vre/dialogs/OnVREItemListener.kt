/*
 * Click callback for a route item and its position; the item may be null.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import com.DradeNor.routeparser.tag.TagRoutePart

interface OnVREItemListener {
    fun onVREItemClick(item: TagRoutePart?, position: Int)
}
