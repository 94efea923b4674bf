/*
 * Drives the autorouter route list: one row per AutorouterItemModel and, while isLoading is true,
 * one extra loading row after the last item. refreshItems replaces the list contents, then
 * sortItems orders them through AutorouterItemSorter, records the last company-preferred route for
 * a highlighted divider and redraws everything. Selection is tracked by UUID rather than index, so
 * it survives re-sorting. Row clicks move the selection, redraw the old and new rows and report to
 * the FlightActionListener.
 */
package com.DradeNor.activity.quickfile.autorouter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.DradeNor.R

import java.util.UUID

class AutorouterItemAdapter(val inflater: LayoutInflater,
                            var items: MutableList<AutorouterItemModel>,
                            private var selectedItemUUID: UUID,
                            private var isLoading: Boolean,
                            private val flightClickListener: FlightActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface FlightActionListener {
        fun onFlightSelect(itemUUID: UUID)
        fun onFlightClick(itemUUID: UUID)
        fun onErrorsWarningsClick(itemModel: AutorouterItemModel)
    }

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_LOADING = 1
    }

    /**
     * Sorting is by burn, ascending, until sortItems is called.
     */
    private var sortColumn: AutorouterColumn = AutorouterColumn.COL_BURN
    private var sortOrderASC = true
    /**
     * A fresh random UUID matches no item, so no divider is highlighted until sortItems finds a
     * company-preferred route.
     */
    private var lastCPRItemUUID = UUID.randomUUID()

    override fun getItemCount(): Int {
        return if (isLoading) {
            items.size + 1
        } else {
            items.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The loading row sits at index items.size, one past the last item. For example, with 3
        // items while loading, position 3 is the loading row.
        return if (isLoading && items.size == position) {
            VIEW_TYPE_LOADING
        } else {
            VIEW_TYPE_ITEM
        }
    }

    fun isEmpty() : Boolean{
        return items.isEmpty()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows need no binding; only flight rows receive data.
        if (holder is FlightItemViewHolder) {
            val item = items[position]
            val tag = item.uuid
            holder.bindView(item)
            holder.setItemBackgroundColor(if (tag == selectedItemUUID) R.color.rr_dark_grey_two else R.color.rr_dark_grey_four)
            holder.setBackgroundDividerColor(ContextCompat.getColor(holder.itemView.context, if (tag == lastCPRItemUUID) R.color.rr_blue_one else R.color.rr_dark_grey_one))
            holder.highlightSortedColumn(sortColumn)
            // The shared listeners below read the clicked view's tag as a UUID and as an
            // AutorouterItemModel, so these setters must tag their views that way.
            holder.setFlightClickListener(tag, fightClickListener)
            holder.setErrorsWarningsClickListener(item, errorsClickListener)
            if (item.validationErrors.isNotEmpty() ||
                    item.errorsWarnings.isNotEmpty() ||
                    item.atcRemarks.isNotEmpty()) {
                holder.showErrorOpenBtn()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                FlightItemViewHolder(inflater.inflate(R.layout.item_autorouter, parent, false))
            }
            VIEW_TYPE_LOADING -> {
                LoadingItemViewHolder(inflater.inflate(R.layout.item_autorouter_loading, parent, false))
            }
            else -> {
                throw IllegalStateException("Unknown view type: $viewType")
            }
        }
    }

    private val fightClickListener = View.OnClickListener { v ->
        v?.let {
            // The previous selection is redrawn first so it loses its highlight, then the clicked
            // row is redrawn with it.
            val selectedIndex = items.indexOfFirst {model ->
                model.uuid == selectedItemUUID
            }
            notifyItemChanged(selectedIndex)

            selectedItemUUID = it.tag as UUID
            val clickedIndex = items.indexOfFirst {model ->
                model.uuid == selectedItemUUID
            }
            notifyItemChanged(clickedIndex)
            flightClickListener.onFlightClick(selectedItemUUID)
        }
    }

    private val errorsClickListener = View.OnClickListener { v ->
        v?.let {
            flightClickListener.onErrorsWarningsClick(v.tag as AutorouterItemModel)
        }
    }

    fun refreshItems(itemsList: List<AutorouterItemModel>, sortColumn: AutorouterColumn, sortOrderASC: Boolean) {
        // Only a load that fills an empty list auto-selects a row: the first incoming item, before
        // sorting. It also tells the listener, while later refreshes keep the current selection.
        if (items.isEmpty() && itemsList.isNotEmpty()) {
            itemsList.first().uuid.also {
                selectedItemUUID = it
                flightClickListener.onFlightSelect(it)
            }
        }
        items.clear()
        items.addAll(itemsList)
        sortItems(sortColumn, sortOrderASC)
    }

    fun showHideLoadingItem(loading: Boolean) {
        // Adding or removing the loading row changes the item count, so the whole list is
        // refreshed.
        isLoading = loading
        notifyDataSetChanged()
    }

    fun sortItems(sortColumn: AutorouterColumn, sortOrderASC: Boolean) {
        this.sortColumn = sortColumn
        this.sortOrderASC = sortOrderASC
        AutorouterItemSorter.sortItems(items, this.sortColumn, sortOrderASC)
        // The last company-preferred route gets the highlighted divider
        lastCPRItemUUID = items.run {
            // With no company-preferred route, a random UUID is stored so that no row's divider
            // matches.
            if (any { it.routeSource == AutorouterItemModel.RouteSource.CompanyPreferred }) {
                last { it.routeSource == AutorouterItemModel.RouteSource.CompanyPreferred }.uuid
            } else {
                UUID.randomUUID()
            }
        }
        notifyDataSetChanged()
    }
}
