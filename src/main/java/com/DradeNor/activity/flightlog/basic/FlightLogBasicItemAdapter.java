/*
 * Adapter for the item list: each FlightLogPoint row shows two of four text fields, chosen by the
 * view type that FlightLogUtils assigns to the point. The fragment calls resetPoints with the same
 * points it gives the detail adapter, so the rows of both lists line up.
 */
package com.DradeNor.activity.flightlog.basic;

import lorrevio.App;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.R;
import com.DradeNor.activity.flightlog.FlightLogUtils;
import com.DradeNor.database.model.flightLog.FlightLogPoint;

import java.util.List;

public class FlightLogBasicItemAdapter extends ArrayAdapter<FlightLogPoint> {

    public final LayoutInflater mInflater;

    public FlightLogBasicItemAdapter(Context ctx) {
        super(ctx, R.layout.item_flight_log_basic_item_list);
        mInflater = LayoutInflater.from(App.getAppContext());
    }

    @Override
    public int getItemViewType(int position) {
        return FlightLogUtils.getItemViewType(getItem(position));
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value FlightLogUtils.getItemViewType can return; the switch below
        // handles 0 to 3.
        return 4;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View itemView;

        // ListView recycles views by type, so a reused view comes from a row of the same type; all
        // four visibilities are still set again below.
        if (convertView != null) {
            itemView = convertView;
        } else {
            itemView = mInflater.inflate(R.layout.item_flight_log_basic_item_list, parent, false);
        }

        // The colour depends only on the position, so it is set again on every bind of a recycled
        // view.
        itemView.setBackgroundColor(FlightLogUtils.getItemBackgroundColor(position));

        // fill data
        FlightLogPoint item = getItem(position);

        TextView code = itemView.findViewById(R.id.item_flight_log_basic_item_list_code);
        TextView name = itemView.findViewById(R.id.item_flight_log_basic_item_list_name);
        TextView location = itemView.findViewById(R.id.item_flight_log_basic_item_list_location);
        TextView stayInfo = itemView.findViewById(R.id.item_flight_log_basic_item_list_stayinfo);

        // Type 0 shows code and name, 1 shows code and location, 3 shows the raw code and stay
        // info, and 2 shows name and location with no code; any other type leaves the view as it
        // was recycled or inflated.
        switch (getItemViewType(position)) {

            case 0: {
                code.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                location.setVisibility(View.GONE);
                stayInfo.setVisibility(View.GONE);

                name.setText(item.getName());
                code.setText(FlightLogUtils.getFormattedCodeStr(item));
            }
            break;
            case 1: {
                code.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
                location.setVisibility(View.VISIBLE);
                stayInfo.setVisibility(View.GONE);

                code.setText(FlightLogUtils.getFormattedCodeStr(item));
                location.setText(FlightLogUtils.getFormattedLocationStr(item));
            }
            break;
            case 3: {

                code.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
                location.setVisibility(View.GONE);
                stayInfo.setVisibility(View.VISIBLE);

                // Unlike types 0 and 1, this uses the point's raw code rather than the formatted
                // code string.
                code.setText(item.getCode());
                stayInfo.setText(FlightLogUtils.getFormattedStayInfoStr(item));
            }
            break;
            case 2: {
                code.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
                location.setVisibility(View.VISIBLE);
                stayInfo.setVisibility(View.GONE);

                name.setText(item.getName());
                location.setText(FlightLogUtils.getFormattedLocationStr(item));
            }
            break;
        }

        return itemView;
    }

    /**
     * Replaces all rows with the given list and redraws the list.
     */
    public void resetPoints(List<FlightLogPoint> points) {
        clear();
        addAll(points);
        notifyDataSetChanged();
    }

}
