/*
 * Binds airports to list rows that show ICAO, IATA, upper-cased name and distance, colouring the
 * part of each field that matches the current search. resetList sets the search text and location
 * and replaces the items, and getView reads those fields on every bind, so resetList must run
 * before rows are drawn. Each row stores its airport as a view tag, which lets a single shared
 * click listener tell the rows apart.
 */
package com.DradeNor;

import lorrevio.App;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.AirportSearch;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Used to show list of airports.
 */
public class AirportSearchAdapter extends ArrayAdapter<Airport> {
    /**
     * Resolved once when the class loads, so the application context must already be available.
     */
    public static final int HIGHLIGHT_COLOR = ContextCompat.getColor(App.getAppContext(), R.color.rr_orange_one);

    /**
     * Used both as a literal prefix for the codes and as a regular expression for the name.
     */
    public String mSearch;
    public Location mLocation;
    public final View.OnClickListener mOnItemClickListener;
    public final boolean mForce2LinesLayout;

    public AirportSearchAdapter(@NonNull Context context, @Nullable View.OnClickListener onItemClickListener) {
        this(context, onItemClickListener, false);
    }

    public AirportSearchAdapter(@NonNull Context context, @Nullable View.OnClickListener onItemClickListener, boolean force2LinesLayout) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0);
        mOnItemClickListener = onItemClickListener;
        mForce2LinesLayout = force2LinesLayout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The orientation change is applied only on inflation; recycled views keep it.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_airports_search, parent, false);
            if(mForce2LinesLayout) {
                LinearLayout layout = convertView.findViewById(R.id.item_airports_search_main_info);
                layout.setOrientation(LinearLayout.VERTICAL);
            }
        }
        Airport airport = getItem(position);
        // The listener gets the clicked view, so the tag is how it finds the airport.
        convertView.setTag(airport);
        convertView.setOnClickListener(mOnItemClickListener);

        TextView icao = convertView.findViewById(R.id.item_airports_search_airport_icao);
        TextView iata = convertView.findViewById(R.id.item_airports_search_airport_iata);
        TextView name = convertView.findViewById(R.id.item_airports_search_airport_name);
        TextView distance = convertView.findViewById(R.id.item_airports_search_airport_distance);

        distance.setText(AirportsUtils.createDistanceLabel(airport, mLocation));
        if(TextUtils.isEmpty(airport.getIcao())) {
            icao.setText("ZZZZ");
        } else if(airport.getIcao().startsWith(mSearch)) {
            icao.setText(HighlightTextUtils.highlightText(airport.getIcao(), mSearch, HIGHLIGHT_COLOR, 0));
        } else {
            icao.setText(airport.getIcao());
        }

        if(TextUtils.isEmpty(airport.getIata())) {
            iata.setText("---");
        } else if(airport.getIata().startsWith(mSearch)) {
            iata.setText(HighlightTextUtils.highlightText(airport.getIata(), mSearch, HIGHLIGHT_COLOR, 0));
        } else {
            iata.setText(airport.getIata());
        }

        // Only called with the highlighter when the regex compiled and matched, because
        // highlightTextByRegex does not catch syntax errors.
        if(isSearchMatchByName(airport.getName().toUpperCase(), mSearch)) {
            name.setText(HighlightTextUtils.highlightTextByRegex(airport.getName().toUpperCase(), mSearch, HIGHLIGHT_COLOR, 0));
        } else {
            name.setText(airport.getName().toUpperCase());
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * AirportSearch items can be added here only because the compiler accepts them as Airport
     * subtypes.
     */
    public void resetList(final List<AirportSearch> airports, String searchParam, Location location) {
        mSearch = searchParam;
        mLocation = location;
        clear();
        addAll(airports);
        notifyDataSetChanged();
    }


    /**
     * A search that is not a valid regex counts as no match instead of throwing.
     */
    private boolean isSearchMatchByName(String name, String searchText) {
        Pattern pattern;
        try {
            pattern = Pattern.compile(searchText);
        } catch (PatternSyntaxException e) {
            return false;
        }
        Matcher matcher = pattern.matcher(name);

        if(matcher.find()) {
            return true;
        } else {
            return false;
        }
    }
}
