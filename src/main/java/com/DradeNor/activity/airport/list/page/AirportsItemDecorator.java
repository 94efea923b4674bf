/*
 * Adds a top gap above each list row, larger above country rows, deciding by reading the adapter's
 * list at the child's adapter position.
 */
package com.DradeNor.activity.airport.list.page;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AirportsItemDecorator extends RecyclerView.ItemDecoration {

    public static final int PADDING_BIG = 20;
    public static final int PADDING_SMALL = 5;
    public final AirportsAdapter mAdapter;

    public AirportsItemDecorator(AirportsAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = getItemTop(parent.getChildAdapterPosition(view));
    }

    /**
     * Airport rows, position 0 and out-of-range positions (including NO_POSITION, -1) get
     * PADDING_SMALL. A country at position 3 gets PADDING_BIG. Offsets are in pixels.
     */
    private int getItemTop(int position) {
        int padding = PADDING_SMALL;

        if (position > 0 && position < mAdapter.getItemCount()
                && !mAdapter.getList().get(position).isAirport()) {
            padding = PADDING_BIG;
        }

        return padding;
    }
}
