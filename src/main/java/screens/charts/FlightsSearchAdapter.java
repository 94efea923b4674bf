/*
 * Feeds a spinner that lists fixed action rows (load flight, flight info, new plan, clear route)
 * ahead of the flight plans. Its rows live in its own mItems list rather than the ArrayAdapter's
 * storage, which is why getCount and getItem are overridden. getItemViewType tells action rows
 * from plan rows by comparing against the four static PlanData markers with equals. createItemView
 * then inflates a one-line label for actions, or a flight layout that shows departure and
 * destination, an EOBT time and a DOF date. refreshHeaders adds or removes the "New Plan" row but
 * does not call notifyDataSetChanged itself.
 */
package screens.charts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.DradeNor.R;
import com.DradeNor.database.model.plan.PlanData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import utils.LogUtils;

public class FlightsSearchAdapter extends ArrayAdapter<PlanData> {
    public static final int ITEM_TYPE_ACTION = 0;
    public static final int ITEM_TYPE_FLIGHT = 1;

    /**
     * Action rows are PlanData holding a label; createItemView reads it back through getAdep() and
     * upper-cases it, so "Flight Info" shows as "FLIGHT INFO".
     */
    public static final PlanData ITEM_ACTION_LOAD_FLIGHT = new PlanData("LOAD FLIGHT");
    public static final PlanData ITEM_ACTION_FLIGHT_INFO = new PlanData("Flight Info");
    public static final PlanData ITEM_ACTION_NEW_PLAN = new PlanData("New Plan");
    public static final PlanData ITEM_ACTION_CLEAR_ROUTE = new PlanData("Clear Route");


    /**
     * The four action rows come first, then the plans, so plan i sits at position i + 4 while "New
     * Plan" is present.
     */
    public final ArrayList<PlanData> mItems;

    /**
     * objects must be a non-null array, because Arrays.asList rejects null.
     */
    public FlightsSearchAdapter(Context context, int resource, PlanData[] objects) {
        super(context, resource);
        mItems = new ArrayList<>();

        mItems.add(ITEM_ACTION_LOAD_FLIGHT);
        mItems.add(ITEM_ACTION_FLIGHT_INFO);
        mItems.add(ITEM_ACTION_NEW_PLAN);
        mItems.add(ITEM_ACTION_CLEAR_ROUTE);

        mItems.addAll(Arrays.asList(objects));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a fresh view is inflated for every call.
        return createItemView(position, parent, false, R.layout.item_flight);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent, true, R.layout.item_flight_dropdown);
    }

    private View createItemView(int position, ViewGroup parent, boolean isDropDown, int resId) {
        final View view;

        switch (getItemViewType(position)) {
            case ITEM_TYPE_ACTION:
                final View headerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_dropdown_item_1line, parent, false);
                TextView textView = headerView.findViewById(android.R.id.text1);

                PlanData headerItem = getItem(position);

                if (headerItem != null) {
                    String label = headerItem.getAdep().toUpperCase();

                    // In the open drop-down list the "Load Flight" row becomes a zero-height, GONE
                    // view, so it shows only in the closed spinner, where getView passes
                    // isDropDown as false.
                    if (ITEM_ACTION_LOAD_FLIGHT.equals(headerItem)) {
                        if (isDropDown) {
                            TextView hiddenView = new TextView(getContext());
                            hiddenView.setHeight(0);
                            hiddenView.setVisibility(View.GONE);

                            return hiddenView;
                        }
                    }

                    textView.setText(label);
                }

                return headerView;
            case ITEM_TYPE_FLIGHT:
                // resId is the collapsed layout for getView and the drop-down layout for
                // getDropDownView.
                view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, parent, false);

                TextView adepAdesTextView = view.findViewById(R.id.flight_item_adep_ades);
                TextView timeTextView = view.findViewById(R.id.flight_item_time);
                TextView dateTextView = view.findViewById(R.id.flight_item_date);

                PlanData item = getItem(position);
                if (item != null) {
                    adepAdesTextView.setText(String.format(Locale.US, "%s - %s", item.getAdep(), item.getAdes()));

                    // A four-character time such as "0930" becomes " 09:30", shown as " 09:30 Z";
                    // any other length leaves just " Z".
                    String stringTime = formatTime(item.getEOBT());
                    timeTextView.setText(stringTime + " Z");

                    String stringDate = formatDate(item.getDOF());
                    dateTextView.setText(stringDate);
                }

                break;
            default:
                throw new IllegalStateException("unknown item type for position: " + position);
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        PlanData item = getItem(position);

        return ((ITEM_ACTION_LOAD_FLIGHT.equals(item)
                || ITEM_ACTION_FLIGHT_INFO.equals(item))
                || ITEM_ACTION_NEW_PLAN.equals(item))
                || ITEM_ACTION_CLEAR_ROUTE.equals(item)
                ? ITEM_TYPE_ACTION
                : ITEM_TYPE_FLIGHT;
    }

    /**
     * Only strings of exactly four characters are parsed as HHmm; a parse failure or any other
     * length returns an empty string.
     */
    private String formatTime(String rawTime) {
        String stringTime = "";

        int length = rawTime.length();

        if (length == 4) {
            try {
                LogUtils.LOGD("qwe", " time: " + rawTime);
                final SimpleDateFormat sdfSource = new SimpleDateFormat("HHmm", Locale.US);
                final SimpleDateFormat sdfDestination = new SimpleDateFormat("HH:mm", Locale.US);
                final Date date = sdfSource.parse(rawTime);

                LogUtils.LOGD("qwe", " time: " + sdfDestination.format(date));
                stringTime = " " + sdfDestination.format(date);
            } catch (ParseException pe) {
                LogUtils.LOGD("qwe", pe.getMessage());
                pe.printStackTrace();
                stringTime = "";
            }
        }

        return stringTime;
    }


    /**
     * A six-character yyMMdd value becomes day, three-letter month and two-digit year,
     * upper-cased; any other length or a parse failure gives an empty string.
     */
    private String formatDate(String rawDate) {
        String stringDate;

        int length = rawDate.length();

        if (length == 6) {
            try {
                LogUtils.LOGD("qwe", " date: " + rawDate);
                final SimpleDateFormat sdfSource = new SimpleDateFormat("yyMMdd", Locale.US);
                final SimpleDateFormat sdfDestination = new SimpleDateFormat("dd MMM yy", Locale.US);
                final Date date = sdfSource.parse(rawDate);

                LogUtils.LOGD("qwe", " time: " + sdfDestination.format(date));
                stringDate = sdfDestination.format(date);
            } catch (ParseException pe) {
                LogUtils.LOGD("qwe", pe.getMessage());
                pe.printStackTrace();
                stringDate = "";
            }

        } else stringDate = "";

        return stringDate.toUpperCase();
    }

    /**
     * The contains check prevents a duplicate row; the row is re-inserted at index 1, directly
     * after "Load Flight".
     */
    public void refreshHeaders(boolean isInNavigation) {
        if (isInNavigation) {
            if (!mItems.contains(ITEM_ACTION_NEW_PLAN)) {
                mItems.add(1, ITEM_ACTION_NEW_PLAN);
            }
        } else {
            mItems.remove(ITEM_ACTION_NEW_PLAN);
        }
    }

    @Nullable
    @Override
    public PlanData getItem(int position) {
        return mItems.get(position);
    }
}
