/*
 * Holds one pick-list row's five views. They are looked up once, when the holder is built, so each
 * bind only sets their content.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.DradeNor.R

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each id must exist in item_pick_point, the layout the adapter inflates, or building the
     * holder fails.
     */
    val ivIcon: ImageView = itemView.findViewById(R.id.item_pick_point_icon)
    val tvUrn: TextView = itemView.findViewById(R.id.item_pick_point_urn)
    val tvName: TextView = itemView.findViewById(R.id.item_pick_point_name)
    val tvCoordinate: TextView = itemView.findViewById(R.id.item_pick_point_coordinates)
    val tvDistance: TextView = itemView.findViewById(R.id.item_pick_point_distance)
}
