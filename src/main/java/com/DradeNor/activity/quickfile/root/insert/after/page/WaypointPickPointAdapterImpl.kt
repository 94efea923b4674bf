/*
 * Fills one pick-list row for a waypoint search result. It shows a bitmap icon from
 * WaypointMarkerCreator, the name above the display name, the formatted coordinates and the
 * distance in nautical miles. All five views are written on every bind, so a recycled row keeps
 * nothing from its previous item.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page

import android.content.Context
import com.DradeNor.globe.wg.layers.view.WaypointMarkerCreator
import screens.charts.CoordinatesUtils
import unnamed.DecimalFormatter

class WaypointPickPointAdapterImpl(context: Context, presenter: PickPointPresenter) : BasePickPointAdapter<SearchDistancePoint>(context, presenter) {

    override fun bindPickHolder(itemViewHolder: ItemViewHolder, item: SearchDistancePoint) {
        bindViewHolder(itemViewHolder, item)
    }

    companion object {
        fun bindViewHolder(itemViewHolder: ItemViewHolder, item: SearchDistancePoint) {
            // The icon comes from iconType. AllPickPointAdapterImpl uses this for WAYPOINT,
            // VRP_WAYPOINT and USER_WAYPOINT rows, and for any type other than CITY and AIRPORT.
            val icon = WaypointMarkerCreator.getIcon(item.iconType)
            itemViewHolder.ivIcon.setImageBitmap(icon)
            itemViewHolder.tvUrn.setText(item.name)
            itemViewHolder.tvName.setText(item.displayName)
            val coordinate = CoordinatesUtils.formatCoordinates(item.location)
            itemViewHolder.tvCoordinate.setText(coordinate)
            // The 1852 divisor turns metres into nautical miles, so a distance of 5556 becomes 3.0
            // before formatting.
            val distance = "(" + DecimalFormatter.format(item.distance / 1852.0) + " NM)"
            itemViewHolder.tvDistance.setText(distance)
        }
    }
}
