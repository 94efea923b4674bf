/*
 * Fills one pick-list row for an airport search result. The icon is a bitmap chosen by the item's
 * icon type, the display name goes on the upper line and the name below it, and the row also shows
 * the formatted coordinates and the distance.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page

import android.content.Context
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator
import screens.charts.CoordinatesUtils
import unnamed.DecimalFormatter

class AirportPickPointAdapterImpl(context: Context, presenter: PickPointPresenter) : BasePickPointAdapter<SearchDistancePoint>(context, presenter) {

    override fun bindPickHolder(itemViewHolder: ItemViewHolder, item: SearchDistancePoint) {
        bindViewHolder(itemViewHolder, item)
    }

    companion object {
        fun bindViewHolder(itemViewHolder: ItemViewHolder, item: SearchDistancePoint) {
            val icon = AirportMarkerCreator.getIcon(item.iconType)
            itemViewHolder.ivIcon.setImageBitmap(icon)
            itemViewHolder.tvUrn.setText(item.displayName)
            itemViewHolder.tvName.setText(item.name)
            val coordinate = CoordinatesUtils.formatCoordinates(item.location)
            itemViewHolder.tvCoordinate.setText(coordinate)
            // Divides by 1852, the metres in a nautical mile, so a distance of 3704 becomes 2.0
            // before DecimalFormatter formats it.
            val distance = "(" + DecimalFormatter.format(item.distance / 1852.0) + " NM)"
            itemViewHolder.tvDistance.setText(distance)
        }
    }
}
