/*
 * A dialog for choosing where a new point goes in a route. It shows an optional suggested row at
 * the top and a list of route points below it. Tapping either one passes the chosen item's route
 * position, its route point and the new point to the listener, then closes the dialog. newInstance
 * stores the listener, the new point, the suggestion and the list in fields that onCreateDialog
 * reads when it builds the view. The cancel button in the layout only dismisses the dialog.
 */
package com.DradeNor.activity.quickfile.root.insert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.DradeNor.R;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnInsertWaypointListener;
import com.DradeNor.activity.quickfile.root.insert.model.RoutePointItem;

import java.util.List;

import unnamed.RoutePart;

public class InsertWaypointDialogFragment extends DialogFragment {
    public static final String TAG = InsertWaypointDialogFragment.class.getSimpleName();
    /**
     * This is the point being inserted. It is passed through unchanged on every selection.
     */
    public RoutePart mNewPoint;
    public OnInsertWaypointListener mOnInsertWaypointListener;
    public List<RoutePointItem> mPoints;
    /**
     * Can be null, in which case the top row keeps its layout defaults and is not clickable.
     */
    public RoutePointItem mSuggestedPoint;

    private void actionItemClick(int position, RoutePart point) {
        // The listener is called before dismiss, so it receives the choice while the dialog is
        // still showing.
        mOnInsertWaypointListener.onInsertWaypoint(position, point, mNewPoint);
        dismiss();
    }

    public static InsertWaypointDialogFragment newInstance(@NonNull RoutePart newPoint, @Nullable RoutePointItem suggestedPoint,
                                                           @NonNull List<RoutePointItem> points, @NonNull OnInsertWaypointListener listener) {
        final InsertWaypointDialogFragment frg = new InsertWaypointDialogFragment();
        frg.setOnInsertWaypointListener(listener);
        frg.setNewPoint(newPoint);
        frg.setSuggestedPoint(suggestedPoint);
        frg.setRoutePoints(points);
        return frg;
    }
    private void setOnInsertWaypointListener(OnInsertWaypointListener listener) {
        mOnInsertWaypointListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is given because the AlertDialog supplies the container once setView is
        // called.
        View view = inflater.inflate(R.layout.frg_dlg_insert_waypoint, null);

        if (mSuggestedPoint != null) {
            // The suggestion is wired up only when it has a route point that also has a location.
            // Otherwise its row is left untouched.
            if (mSuggestedPoint.getRoutePoint() != null && mSuggestedPoint.getRoutePoint().getLocation() != null) {
                view.findViewById(R.id.frg_dlg_insert_waypoint_item_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionItemClick(mSuggestedPoint.getPosition(), mSuggestedPoint.getRoutePoint());
                    }
                });
                ((TextView) view.findViewById(R.id.frg_dlg_insert_waypoint_item_name)).setText(mSuggestedPoint.getDisplayName());
                ((TextView) view.findViewById(R.id.frg_dlg_insert_waypoint_item_distance)).setText(mSuggestedPoint.getDistance());
            }
        }

        ListView listView = view.findViewById(R.id.frg_dlg_insert_waypoint_list);
        // The shared inflater is passed along so that getView can inflate rows with it. The layout
        // id also goes to ArrayAdapter, although getView inflates rows itself.
        WaypointAdapter adapter = new WaypointAdapter(getContext(), inflater,
                R.layout.frg_dlg_insert_waypoint_item, mPoints);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list row index picks the item, but the listener receives the item's own
                // route position. For example, row 0 may carry route position 3, and it is 3 that
                // gets reported.
                RoutePointItem item = mPoints.get(position);
                actionItemClick(item.getPosition(), item.getRoutePoint());
            }
        });

        // The theme wrapper styles the dialog without changing the fragment's own context.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(),
                R.style.RRDialogThemeSingleButton));
        builder.setView(view);
        builder.setCancelable(true);

        // The builder adds no buttons, so cancelling relies on this view inside the inflated
        // layout.
        view.findViewById(R.id.frg_dlg_vre_layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return builder.create();
    }

    public void setNewPoint(RoutePart newPoint) {
        mNewPoint = newPoint;
    }

    public void setRoutePoints(List<RoutePointItem> points) {
        mPoints = points;
    }

    public void setSuggestedPoint(RoutePointItem suggestedPoint) {
        mSuggestedPoint = suggestedPoint;
    }

    public static class WaypointAdapter extends ArrayAdapter<RoutePointItem> {
        public final LayoutInflater mInflater;

        public WaypointAdapter(@NonNull Context context, LayoutInflater inflater, int resource,
                               @NonNull List<RoutePointItem> objects) {
            super(context, resource, objects);
            mInflater = inflater;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            RoutePointItem item = getItem(position);
            ViewHolder holder;
            // A fresh row is inflated when there is nothing to recycle, or when the recycled view
            // carries no holder tag. Otherwise the cached text views are reused.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.frg_dlg_insert_waypoint_item, parent, false);
                holder.mTvWaypoint = convertView.findViewById(R.id.frg_dlg_insert_waypoint_item_name);
                holder.mTvDistance = convertView.findViewById(R.id.frg_dlg_insert_waypoint_item_distance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTvWaypoint.setText(item.getDisplayName());
            holder.mTvDistance.setText(item.getDistance());
            return convertView;
        }

        /**
         * Caches the two text views of one row so that a recycled row needs no findViewById calls.
         */
        public static class ViewHolder {
            public TextView mTvDistance;
            public TextView mTvWaypoint;

            /**
             * Being private, only code inside InsertWaypointDialogFragment can create holders.
             */
            private ViewHolder() {}
        }
    }
}
