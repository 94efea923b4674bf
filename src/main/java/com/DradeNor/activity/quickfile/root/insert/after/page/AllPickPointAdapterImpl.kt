package com.DradeNor.activity.quickfile.root.insert.after.page

import android.content.Context
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType

class AllPickPointAdapterImpl(context: Context, presenter: PickPointPresenter) : BasePickPointAdapter<SearchDistancePoint>(context, presenter) {

    override fun bindPickHolder(itemViewHolder: ItemViewHolder, item: SearchDistancePoint) {
        // Picks the row layout from the item type. Other types fill the row as waypoints do, so a
        // recycled holder never keeps the last item's content.
        when(item.type) {
            MapObjectType.CITY -> { CityPickPointAdapterImpl.bindViewHolder(itemViewHolder, item) }
            MapObjectType.AIRPORT -> { AirportPickPointAdapterImpl.bindViewHolder(itemViewHolder, item) }
            MapObjectType.WAYPOINT,
            MapObjectType.VRP_WAYPOINT,
            MapObjectType.USER_WAYPOINT -> { WaypointPickPointAdapterImpl.bindViewHolder(itemViewHolder, item) }
            else -> { WaypointPickPointAdapterImpl.bindViewHolder(itemViewHolder, item) }
        }
    }
}
