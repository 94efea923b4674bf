/*
 * Backs a list of flight log points, showing one row of formatted values per point. setPoints
 * works out the route distance and time, has FlightLogUtils recalculate each point's derived
 * columns, then copies the points into mPoints and refreshes. getView fills a row from the point
 * at its position and flags the actual-fuel text in red when FlightLogUtils reports a positive
 * result. A row tap hands that point, its neighbours, the route time and mEOBTSeconds to the
 * listener. updateLogPoint saves one point to the database and refreshes without recalculating.
 */
package com.DradeNor.activity.flightlog.basic;

import lorrevio.App;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.DradeNor.R;
import com.DradeNor.activity.flightlog.FlightLogUtils;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.flightLog.FlightLogPoint;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

public class FlightLogBasicDetailAdapter extends ArrayAdapter<FlightLogPoint> {

    public static final String TAG = FlightLogBasicDetailAdapter.class.getSimpleName();

    public final LayoutInflater mInflater;
    public final ArrayList<FlightLogPoint> mPoints;
    public final OnLogPointClickListener mOnLogPointClickListener;
    /**
     * Zero until setPoints first runs, then holds the total from calculateRouteDistance for the
     * latest list.
     */
    public double mRouteDistance;
    /**
     * Set with mRouteDistance in setPoints; onEdit reads it at click time, so it reflects the last
     * setPoints call.
     */
    public long mRouteTimeSeconds;
    /**
     * Fixed at construction and passed to both recalculateColumns and onEdit.
     */
    public long mEOBTSeconds;

    public FlightLogBasicDetailAdapter(final Context context, final long eobtSeconds,
                                       final OnLogPointClickListener listener) {
        // Rows come from mPoints, not the superclass's own list; getCount and getItem are
        // overridden to read mPoints.
        super(context, R.layout.item_flight_log_basic_detail_list);
        // Rows are inflated from the application context, while colours in getView come from
        // getContext(), the context passed in.
        mInflater = LayoutInflater.from(App.getAppContext());
        mOnLogPointClickListener = listener;
        mPoints = new ArrayList<>();
        mEOBTSeconds = eobtSeconds;
    }

    @Override
    public int getCount() {
        return mPoints.size();
    }

    @Nullable
    @Override
    public FlightLogPoint getItem(int position) {
        // Out-of-range positions give null, so getView can ask for position - 1 and position + 1
        // at the ends: with 3 points, row 0 gets a null previous point and row 2 a null next
        // point.
        if (position >= 0 && position < getCount()) {
            return mPoints.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Expects a position from 0 to getCount() - 1; getItem returns null outside that range.
        return getItem(position).getPk();
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        View rowView = convertView;

        // A recycled row is reused as it is; a new row is inflated only when there is none to
        // reuse.
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.item_flight_log_basic_detail_list, parent, false);
        }
        // Set on every bind, because a recycled row still has the colour of the position it showed
        // before.
        rowView.setBackgroundColor(FlightLogUtils.getItemBackgroundColor(position));

        FlightLogPoint currentItem = getItem(position);
        FlightLogPoint nextItem = getItem(position + 1);
        FlightLogPoint prevItem = getItem(position - 1);

        String airway = FlightLogUtils.getFormattedAirway(currentItem);
        String alt = FlightLogUtils.getFormattedAltitudeStr(currentItem);
        String mora = FlightLogUtils.getFormattedMORA(currentItem);
        String mea = FlightLogUtils.getFormattedMEA(currentItem);
        String tas = FlightLogUtils.getFormattedSpeed(currentItem.getTas());

        String gs = FlightLogUtils.getFormattedSpeed(currentItem.getGs());
        String vnd = FlightLogUtils.getFormattedWind(currentItem);
        String temp = FlightLogUtils.getFormattedTemperature(currentItem.getAbsoluteTemperature());
        String isa = FlightLogUtils.getFormattedTemperature(currentItem.getIsaDeviationTemperature());
        String trk = FlightLogUtils.getFormattedTracking(currentItem);

        String hdg = FlightLogUtils.getFormattedHeading(currentItem);
        String legDistance = FlightLogUtils.getLegDistance(currentItem);
        String totalDistance = FlightLogUtils.getTotalDistance(currentItem);
        String leg = FlightLogUtils.getLegTime(currentItem);
        String ete = FlightLogUtils.getEteTime(currentItem);

        String ata = FlightLogUtils.getFormattedATA(currentItem);
        String eta = FlightLogUtils.getFormattedETA(currentItem);

        // An empty actual-fuel value is shown as a blank, not passed to the formatter.
        String fuelActual = TextUtils.isEmpty(currentItem.getActualFuelRemaining()) ? "" :
                FlightLogUtils.getFormattedFuel(currentItem.getActualFuelRemaining());
        String fuelRemaining = FlightLogUtils.getFormattedFuel(currentItem.getFuelRemaining());
        String fuelUsed = FlightLogUtils.getFormattedFuel(currentItem.getFuelConsumed());
        String remarks = FlightLogUtils.getFormattedRemark(currentItem);

        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_airway)).setText(airway);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_alt)).setText(alt);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_mora)).setText(mora);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_mea)).setText(mea);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_tas)).setText(tas);

        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_gs)).setText(gs);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_wind)).setText(vnd);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_temp)).setText(temp);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_isa)).setText(isa);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_trk)).setText(trk);

        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_hdg)).setText(hdg);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_leg_dist)).setText(legDistance);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_tot_dist)).setText(totalDistance);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_leg)).setText(leg);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_ete)).setText(ete);

        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_ate)).setText("");
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_ata)).setText(ata);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_eta)).setText(eta);

        final TextView fuelActualTV = rowView.findViewById(R.id.item_flight_log_basic_detail_list_fuel_actual);
        fuelActualTV.setText(fuelActual);
        // The colour is set in both cases, so a recycled row that was red turns white again when
        // its new point passes the check.
        fuelActualTV.setTextColor(ContextCompat.getColor(getContext(),
                FlightLogUtils.isValidFuelRemaining(currentItem, prevItem, nextItem) > 0 ?
                        R.color.color10_bright_red : R.color.color0_white));

        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_fuel_remaining)).setText(fuelRemaining);
        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_fuel_consumed)).setText(fuelUsed);

        ((TextView) rowView.findViewById(R.id.item_flight_log_basic_detail_list_remark)).setText(remarks);

        // The three points are captured when the row is bound, while mRouteTimeSeconds is read
        // when the row is tapped.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // With no listener, a tap does nothing.
                if (mOnLogPointClickListener != null) {
                    mOnLogPointClickListener.onEdit(currentItem, prevItem, nextItem, mRouteTimeSeconds, mEOBTSeconds);
                }
            }
        });

        return rowView;
    }

    public List<FlightLogPoint> getPoints() {
        // Returns the adapter's own list, not a copy, so changes to it show up in getCount and
        // getView.
        return mPoints;
    }

    public void setPoints(final List<FlightLogPoint> logPoints) {
        // Distance and time are worked out first because recalculateColumns takes both as inputs.
        mRouteDistance = FlightLogUtils.calculateRouteDistance(logPoints);
        mRouteTimeSeconds = FlightLogUtils.calculateRouteTime(logPoints);

        // Runs on the caller's point objects, and those same objects are then stored, so the
        // caller sees the recalculated columns.
        FlightLogUtils.recalculateColumns(logPoints, mRouteDistance, mRouteTimeSeconds, mEOBTSeconds);

        // The copy is made before clear so that passing getPoints() back in still works; otherwise
        // clear would empty the source and addAll would add nothing.
        final List<FlightLogPoint> newPoints = new ArrayList<>(logPoints);
        mPoints.clear();
        mPoints.addAll(newPoints);
        notifyDataSetChanged();
    }

    public void updateLogPoint(final FlightLogPoint point) {
        LogUtils.LOGD(TAG, "EDITED LOG: " + point.toString());
        // The saved point is redrawn, but other rows' derived columns are not recalculated until
        // setPoints runs again.
        Db.getFlightLogSQL().updateFlightLogPoint(point);
        notifyDataSetChanged();

    }
}
