/*
 * Shows SID/STAR records in a RecyclerView with one extra first row, and reports the tapped
 * record, or null, to a StarSelectListener. Position 0 always gets the header type and an empty
 * holder, and each later position p shows items[p - 1]. One shared click listener reads the tapped
 * row's tag, and this adapter only ever tags item rows, so the extra row reports null.
 * refreshItems replaces the list contents in place and redraws every row.
 */
package com.DradeNor.activity.quickfile.form.alternate.star

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.DradeNor.R
import com.DradeNor.database.model.SidStar

import unnamed.DecimalFormatter

class AirportStarAdapter(
    private val inflater: LayoutInflater,
    private val items: MutableList<SidStar>,
    private val starSelectListener: StarSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_HEADER: Int = 0
        const val VIEW_TYPE_ITEM: Int = 1
    }

    // One extra leading row lets the user pick no STAR at all
    override fun getItemCount(): Int = items.size + 1

    /**
     * Shared by every row: the tag set in bindView carries the record, and a tag that is missing
     * or not a SidStar turns into null, the no-STAR choice.
     */
    private val starClickListener: View.OnClickListener =
        View.OnClickListener { view ->
            view?.let {
                starSelectListener.onStarSelect(view.tag as? SidStar)
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Item holders subtract one because position 0 is the extra row, so position 3 shows
        // items[2].
        when (holder) {
            is EmptyItemViewHolder -> holder.itemView.setOnClickListener(starClickListener)
            is SidStarItemViewHolder -> holder.bindView(items[position - 1], starClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_HEADER -> EmptyItemViewHolder(inflater.inflate(R.layout.item_sid_star_empty, parent, false))
            VIEW_TYPE_ITEM -> SidStarItemViewHolder(inflater.inflate(R.layout.item_sid_star, parent, false))
            else -> error("Unknown view type: $viewType")
        }

    /**
     * Changes the same list passed to the constructor, so a caller holding that list sees the
     * change too. notifyDataSetChanged rebinds every row, the extra one included.
     */
    fun refreshItems(sidStarList: List<SidStar>) {
        items.clear()
        items.addAll(sidStarList)
        notifyDataSetChanged()
    }

    /**
     * Must match onCreateViewHolder and onBindViewHolder: with two records, position 0 is the
     * header and positions 1 and 2 are items.
     */
    override fun getItemViewType(position: Int): Int =
        when {
            position == 0 -> VIEW_TYPE_HEADER
            else -> VIEW_TYPE_ITEM
        }

    class EmptyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class SidStarItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val sidStarName: TextView = itemView.findViewById(R.id.item_sid_star_name)
        private val sidStarTerminator: TextView = itemView.findViewById(R.id.item_sid_star_terminator)
        private val sidStarDistance: TextView = itemView.findViewById(R.id.item_sid_star_distance)

        fun bindView(sidStar: SidStar, listener: View.OnClickListener) {
            // The tag is set right after the listener and before any click can fire, so the shared
            // listener always finds this row's record.
            itemView.setOnClickListener(listener).also {
                itemView.tag = sidStar
            }
            sidStarName.text = sidStar.ident
            sidStarTerminator.text = sidStar.terminator
            sidStarDistance.text = "${DecimalFormatter.format(sidStar.distance)} NM"
        }
    }

    interface StarSelectListener {
        fun onStarSelect(star: SidStar?)
    }
}
