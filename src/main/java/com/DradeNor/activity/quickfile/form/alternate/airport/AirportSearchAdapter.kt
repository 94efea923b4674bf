/*
 * Backs the airport search list: a fixed header row at position 0, then one row per AirportSearch
 * in items. Both row kinds share starClickListener, which reads the clicked view's tag and passes
 * it to AirportSelectListener. An airport row therefore reports its bound airport, and the header
 * reports null. refreshItems replaces the whole list and redraws every row.
 */
package com.DradeNor.activity.quickfile.form.alternate.airport

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.DradeNor.R
import com.DradeNor.database.model.AirportSearch
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator

import kotlin.math.roundToInt

import screens.charts.CoordinatesUtils

class AirportSearchAdapter(
    val inflater: LayoutInflater,
    val items: MutableList<AirportSearch>,
    val airportSelectListener: AirportSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the chosen airport, or null when the header row is clicked.
     */
    interface AirportSelectListener {
        fun onAirportSelect(airport: AirportSearch?)
    }

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1
    }

    /**
     * Shared by header and airport rows. The safe cast turns any tag that is not an AirportSearch,
     * such as the header's unset tag, into null instead of throwing.
     */
    val starClickListener = View.OnClickListener { view ->
        if (view != null) {
            airportSelectListener.onAirportSelect(view.tag as? AirportSearch)
        }
    }

    // One extra row for the header at position 0
    override fun getItemCount() = items.size + 1

    /**
     * Only position 0 is the header; every later position maps to items[position - 1].
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return VIEW_TYPE_HEADER

        return VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val itemView = inflater.inflate(R.layout.item_airport_search_empty, parent, false)
                (EmptyItemViewHolder(itemView))
            }
            VIEW_TYPE_ITEM -> {
                val itemView = inflater.inflate(R.layout.item_airport_search, parent, false)
                (AirportItemViewHolder(itemView))
            }
            else -> throw IllegalStateException("Unknown view type: $viewType")
        }
    }

    /**
     * The holder's class, picked in onCreateViewHolder from the view type, decides how the row is
     * bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyItemViewHolder -> {
               holder.itemView.setOnClickListener(starClickListener)
            }

            is AirportItemViewHolder -> {
                // Shift by one to skip the header: position 1 shows items[0].
                val item = items[position - 1]
                holder.bindView(item, starClickListener)
            }
        }
    }

    /**
     * Mutates the same list passed to the constructor in place. notifyDataSetChanged then rebinds
     * all rows, including the header.
     */
    fun refreshItems(airportsList: List<AirportSearch>) {
        items.clear()
        items.addAll(airportsList)
        notifyDataSetChanged()
    }

    class AirportItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val airportIcon = itemView.findViewById<ImageView>(R.id.item_airport_search_icon)
        val airportIcaoIata = itemView.findViewById<TextView>(R.id.item_airport_search_icao_iata)
        val airportName = itemView.findViewById<TextView>(R.id.item_airport_search_name)
        val airportCoordinates =
            itemView.findViewById<TextView>(R.id.item_airport_search_coordinates)
        val airportDistance =
            itemView.findViewById<TextView>(R.id.item_airport_search_distance)

        /**
         * Tagging the row with its airport is what lets starClickListener recover it on click; one
         * listener instance serves every row.
         */
        fun bindView(
            airport: AirportSearch,
            clickListener: View.OnClickListener
        ) {
            with(itemView) {
                setOnClickListener(clickListener)
                tag = airport

                airportIcon.setImageBitmap(AirportMarkerCreator.getIcon(airport.getIconType()))
                // Empty codes are replaced with placeholders so the label always keeps the "ICAO /
                // IATA" shape, e.g. an airport with no IATA code shows "<icao> / ---".
                val icaoText = if (airport.icao.isNotEmpty()) airport.icao else "ZZZZ"
                val iataText = if (airport.iata.isNotEmpty()) airport.iata else "---"
                val icaoIataText = "$icaoText / $iataText"
                airportIcaoIata.text = icaoIataText
                airportName.text = airport.name
                airportCoordinates.text = CoordinatesUtils.formatCoordinates(airport.location)
                // Distance is in metres; 1852 m = 1 nautical mile
                airportDistance.text = "(${(airport.distance / 1852).roundToInt()} NM)"
            }
        }
    }

    /**
     * Header row; it binds no data, only the shared click listener.
     */
    class EmptyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
