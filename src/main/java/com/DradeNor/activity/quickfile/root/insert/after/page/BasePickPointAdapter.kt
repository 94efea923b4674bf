/*
 * Backs a RecyclerView list of map objects that the user can pick as route points. Callers hand
 * results in through swapData, and subclasses fill each row in bindPickHolder. A row click
 * converts the row's object to a route point and passes it to the listener. Set the listener
 * before data arrives, because rows bound earlier get no click handler until they are bound again.
 */
package com.DradeNor.activity.quickfile.root.insert.after.page

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.DradeNor.R
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.map.features.route.MapObjectConverter
import com.itextpdf.tool.xml.exceptions.NotImplementedException
import com.dradenor.routeparser.model.IRoutePoint

abstract class BasePickPointAdapter<T : MapObjectInfo>(context: Context, private val presenter: PickPointPresenter) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Built once from the constructor's context and reused for every new row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val data: MutableList<T> = mutableListOf()
    private var onSelectPointListener: OnSelectPointListener? = null

    /**
     * Converts only when a row is clicked. If the result is not a IRoutePoint, the exception is
     * thrown inside the click handler.
     */
    private fun convertToPoint(info: T): IRoutePoint {
        val part = MapObjectConverter.convertToRoutePart(info)
        if (part is IRoutePoint) {
            return part
        } else {
            throw NotImplementedException("Not Implemented Exception")
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnSelectItemListener(listener: OnSelectPointListener) {
        this.onSelectPointListener = listener
    }

    fun swapData(documents: List<T>?) {
        // Clears and refills the adapter's own list. A null argument leaves the list empty, and
        // later changes to the passed list do not show until swapData is called again.
        data.clear()
        if (documents != null) data.addAll(documents)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val info = data[position]
        bindPickHolder(holder, info)

        onSelectPointListener?.let {listener ->
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onSelected(convertToPoint(info))
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Passes false so that the RecyclerView, not the inflater, attaches the row to the parent.
        val itemView: View = inflater.inflate(R.layout.item_pick_point, parent, false)
        return ItemViewHolder(itemView)
    }

    internal abstract fun bindPickHolder(itemViewHolder: ItemViewHolder, item: T)
}
