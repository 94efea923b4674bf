/*
 * Item decoration that asks the StickyHeaderAdapter for each row's header id, reserves space above
 * the first row of each id in getItemOffsets and draws the headers in onDrawOver. Each header view
 * is created, bound and laid out once per id and then cached, so it keeps the data of the first
 * position that asked for it. The adapter must give consecutive rows of one group the same id.
 */
package com.DradeNor.activity.plans.view

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws each header group's header above the group's first row, and keeps the header of the top
 * group pinned to the top until the next header pushes it away. With renderInline the header is
 * drawn over the row instead of taking space above it.
 */
class StickyHeaderDecoration(adapter: StickyHeaderAdapter<*>, private val renderInline: Boolean) :
    RecyclerView.ItemDecoration() {

    @Suppress("UNCHECKED_CAST")
    private val adapter = adapter as StickyHeaderAdapter<RecyclerView.ViewHolder>

    /**
     * Header holders cached by header id. The cache is never cleared, so ids must stay stable
     * while this decoration is attached.
     */
    private val headers = HashMap<Int, RecyclerView.ViewHolder>()

    private fun hasHeader(position: Int) = adapter.getHeaderId(position) != NO_HEADER_ID

    /**
     * A row starts a group when it is the first row or when the row above has another id.
     */
    private fun startsGroup(position: Int) =
        position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position)

    private fun getHeader(parent: RecyclerView, position: Int): View {
        val id = adapter.getHeaderId(position)
        val holder = headers.getOrPut(id) {
            val h = adapter.onCreateHeaderViewHolder(parent)
            adapter.onBindHeaderViewHolder(h, position)
            val view = h.itemView
            // Headers without layout params are measured at full width and wrap-content height.
            val lp = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val widthSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
                parent.paddingLeft + parent.paddingRight, lp.width)
            // An UNSPECIFIED height lets the header take the height it wants, while the width is
            // the list's width minus its horizontal padding.
            val heightSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED),
                parent.paddingTop + parent.paddingBottom, lp.height)
            view.measure(widthSpec, heightSpec)
            // Laying out at the origin gives the view a size to draw at; onDrawOver moves the
            // canvas to place it.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            h
        }
        return holder.itemView
    }

    /**
     * Inline headers take no space, so they paint over the top of their group's first row.
     */
    private fun headerSpace(header: View) = if (renderInline) 0 else header.height

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Only the first row of a group that has a header gets a top gap, equal to the header's
        // height.
        val top = if (position != RecyclerView.NO_POSITION && hasHeader(position) && startsGroup(position)) {
            headerSpace(getHeader(parent, position))
        } else 0
        outRect.set(0, top, 0, 0)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var previousId = NO_HEADER_ID
        for (layoutPos in 0 until parent.childCount) {
            val child = parent.getChildAt(layoutPos)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !hasHeader(position)) continue
            val id = adapter.getHeaderId(position)
            // Only the first visible child of each id draws its header. For the top child this may
            // be a row in the middle of its group.
            if (id == previousId) continue
            previousId = id
            val header = getHeader(parent, position)
            val top = headerTop(parent, child, header, position, layoutPos)
            c.save()
            // The header lines up with the child's left edge.
            c.translate(child.left.toFloat(), top.toFloat())
            header.draw(c)
            c.restore()
        }
    }

    private fun headerTop(parent: RecyclerView, child: View, header: View, position: Int, layoutPos: Int): Int {
        // A non-inline header sits just above its row. For example, a row at y 120 with a 40-pixel
        // header puts the header at 80.
        val top = child.y.toInt() - headerSpace(header)
        // Only the topmost child's header can stick.
        if (layoutPos != 0) return top
        // the top group's header sticks to the top, pushed up by the next group's header
        val id = adapter.getHeaderId(position)
        for (i in 1 until parent.childCount) {
            val next = parent.getChildAt(i)
            val nextPos = parent.getChildAdapterPosition(next)
            if (nextPos == RecyclerView.NO_POSITION || !hasHeader(nextPos) || adapter.getHeaderId(nextPos) == id) continue
            // Where the current header would have to start so that it ends at the next group's
            // header. For example, a next row at y 100, a next header 40 high and a current header
            // 40 high give 20.
            val offset = next.y.toInt() - headerSpace(getHeader(parent, nextPos)) - header.height
            // A negative offset means the next header overlaps, so the sticky header moves up by
            // that much. Only the first child with another id is checked.
            if (offset < 0) return offset
            break
        }
        // Otherwise the header stays in its own place, or at 0 once its row scrolls above the top.
        // For example, a row at y -30 with a 40-pixel header gives -70, so the header is drawn at
        // 0.
        return maxOf(0, top)
    }

    companion object {
        const val NO_HEADER_ID = -1
    }
}
