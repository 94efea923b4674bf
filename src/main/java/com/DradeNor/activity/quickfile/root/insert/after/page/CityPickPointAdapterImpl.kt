/*
 * Fills one pick-list row for a city search result. It shows a fixed city icon, the name above the
 * display name, the formatted coordinates and the distance in nautical miles.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page

import android.content.Context
import com.DradeNor.R
import screens.charts.CoordinatesUtils
import unnamed.DecimalFormatter

class CityPickPointAdapterImpl(context: Context, presenter: PickPointPresenter) : BasePickPointAdapter<SearchDistancePoint>(context, presenter) {

    override fun bindPickHolder(itemViewHolder: ItemViewHolder, item: SearchDistancePoint) {
        bindViewHolder(itemViewHolder, item)
    }

    companion object {
        /**
         * Kept in the companion so AllPickPointAdapterImpl can fill CITY rows without an instance.
         * A distance of 926 becomes 0.5 before formatting.
         */
        fun bindViewHolder(itemViewHolder: ItemViewHolder, item: SearchDistancePoint) {
            itemViewHolder.ivIcon.setImageResource(R.drawable._ic_selected_city_tab)
            itemViewHolder.tvUrn.setText(item.name)
            itemViewHolder.tvName.setText(item.displayName)
            val coordinate = CoordinatesUtils.formatCoordinates(item.location)
            itemViewHolder.tvCoordinate.setText(coordinate)
            val distance = "(" + DecimalFormatter.format(item.distance / 1852.0) + " NM)"
            itemViewHolder.tvDistance.setText(distance)
        }
    }
}
