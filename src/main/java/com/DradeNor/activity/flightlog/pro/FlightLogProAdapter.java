/*
 * A RecyclerView adapter that shows flight log points, one row per point with its code and type.
 * setPoints copies the given points into the adapter's own list and redraws every row.
 * onCreateViewHolder inflates a row, and ItemViewHolder looks up its two text views once.
 * onBindViewHolder then only passes the point at that position to init.
 */
package com.DradeNor.activity.flightlog.pro;

import lorrevio.App;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.database.model.flightLog.FlightLogPoint;

import java.util.ArrayList;
import java.util.List;

public class FlightLogProAdapter extends RecyclerView.Adapter<FlightLogProAdapter.ItemViewHolder> {

    /**
     * One inflater is made with the adapter and reused for every row.
     */
    public final LayoutInflater mInflater = LayoutInflater.from(App.getAppContext());
    public final ArrayList<FlightLogPoint> mPoints = new ArrayList<>();

    @Override
    public int getItemCount() {
        return mPoints.size();
    }

    public void setPoints(final List<FlightLogPoint> points) {
        // Clearing and then copying means later changes to the caller's list do not reach the
        // adapter. A null list makes addAll throw after the clear, which leaves the adapter empty.
        mPoints.clear();
        mPoints.addAll(points);
        // The whole list is redrawn, with no item-level change animations.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final FlightLogPoint point = mPoints.get(position);
        holder.init(point);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the row's layout params.
        return new ItemViewHolder(mInflater.inflate(R.layout.item_flight_log_pro, parent, false));
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView mIdent, mType;

        public ItemViewHolder(final View root) {
            super(root);
            mIdent = root.findViewById(R.id.item_flight_log_pro_ident);
            mType = (TextView) root.findViewById(R.id.item_flight_log_pro_type);
        }

        /**
         * Called for every bind, so each recycled row gets the point's code and type again.
         */
        public void init(final FlightLogPoint flightLogPoint) {
            mIdent.setText(flightLogPoint.getCode());
            mType.setText(flightLogPoint.getType());
        }
    }
}
