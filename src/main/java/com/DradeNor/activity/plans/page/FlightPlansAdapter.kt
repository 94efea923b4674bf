/*
 * Binds a flat list that mixes header and plan entries. Headers are drawn through
 * StickyHeaderAdapter from headerId and formattedDate, while header rows in the main list collapse
 * to zero height. Plan rows render through FlightPlanItem.setPlanData with the stored search text.
 * Clicks report the row's screen Y, its height and the plan's pk to the listener. resetList
 * replaces everything and redraws, while onHighLightSearchResult only stores text that later binds
 * use.
 */
package com.DradeNor.activity.plans.page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.DradeNor.R
import com.DradeNor.activity.plans.FlightPlanItem
import com.DradeNor.activity.plans.model.PlanDataWithHeader
import com.DradeNor.activity.plans.view.StickyHeaderAdapter
import utils.LogUtils.LOGD

class FlightPlansAdapter(private val inflater: LayoutInflater, private val onFlightClickListener: OnFlightClickListener) :
    RecyclerView.Adapter<FlightPlansAdapter.ItemViewHolder>(),
    StickyHeaderAdapter<FlightPlansAdapter.HeaderHolder>
{

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val flightPlanView: FlightPlanItem = itemView.findViewById(R.id.item_flight_plan_root)
    }

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        var header: TextView = itemView.findViewById(R.id.item_flight_list_header_tv)
    }

    interface OnFlightClickListener
    {
        fun onFlightClick(viewY: Int, viewHeight: Int, pk: Int)
        fun onFlightLongClick(viewY: Int, viewHeight: Int, pk: Int)
    }

    companion object
    {
        private val TAG = FlightPlansAdapter::class.java.simpleName
        // Throttle interval for clicks. The timestamp lives on the adapter, so it applies across
        // all rows.
        private const val doubleClickDelayMillis = 500
    }

    private val items = ArrayList<PlanDataWithHeader>()
    private var searchText: String? = null
    private var lastItemClickTimeMillis: Long = 0

    private fun setAction(holder: ItemViewHolder, flightPk: Int)
    {
        holder.flightPlanView.setOnClickListener()
        {
            // The check is strict. For example, clicks at 1000 and 1300 ms fire only the first,
            // while a click at 1600 passes because 600 > 500, and one exactly 500 ms later is
            // ignored. Long clicks are not throttled.
            if (System.currentTimeMillis() - lastItemClickTimeMillis > doubleClickDelayMillis)
            {
                lastItemClickTimeMillis = System.currentTimeMillis()

                val location = IntArray(2)
                // Index 1 of the filled array is the row's Y position on screen.
                holder.itemView.getLocationOnScreen(location)

                onFlightClickListener.onFlightClick(location[1], holder.itemView.height, flightPk)
            }
        }
        holder.flightPlanView.setOnLongClickListener()
        {
            val location = IntArray(2)
            holder.itemView.getLocationOnScreen(location)

            onFlightClickListener.onFlightLongClick(location[1], holder.itemView.height, flightPk)
            // Returning true consumes the long press, so the click listener does not fire as well.
            true
        }
    }

    private fun updateUI(holder: ItemViewHolder, plan: PlanDataWithHeader)
    {
        val view = holder.flightPlanView
        // A recycled holder may come from a collapsed header row, so its visibility and height are
        // restored before binding.
        view.visibility = View.VISIBLE
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.requestLayout()
        view.setPlanData(plan, searchText, inflater)
    }

    /**
     * Entries with equal headerId share one sticky header.
     */
    override fun getHeaderId(position: Int) = items[position].headerId

    override fun getItemCount()= items.size

    fun onHighLightSearchResult(text: String?)
    {
        // Does not notify the list, so the highlight appears only when rows are next bound, for
        // example after resetList.
        searchText = text
    }

    fun resetList(plans: List<PlanDataWithHeader>)
    {
        LOGD(TAG, "resetList: ${plans.size}")
        items.clear()
        items.addAll(plans)
        // Every row is rebound, which also applies any stored search text.
        notifyDataSetChanged()
    }

    override fun onBindHeaderViewHolder(viewholder: HeaderHolder, position: Int)
    {
        viewholder.header.text = items[position].formattedDate
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int)
    {
        // Header entries are collapsed; only plan entries are shown
        val item = items[position]
        if (item.isHeader)
        {
            holder.flightPlanView.visibility = View.GONE
            holder.flightPlanView.layoutParams.height = 0
            holder.flightPlanView.requestLayout()
        }
        else
        {
            updateUI(holder, item)
            // Listeners are reattached on each bind so a recycled holder reports the pk of its
            // current item.
            setAction(holder, items[position].pk)
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderHolder
    {
        val view = inflater.inflate(R.layout.item_flight_list_header, parent, false)
        return HeaderHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder
    {
        val itemView = inflater.inflate(R.layout.item_flight_plan, parent, false)
        return ItemViewHolder(itemView)
    }
}
