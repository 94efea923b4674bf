/*
 * Shows airport search results in a RecyclerView, one row per AirportListItem, with the query
 * highlighted in each row's codes and name and a distance label from the latest location. The
 * fragment feeds rows, query and location together through updateList, and resetLocation redraws
 * the rows when a new location arrives. On each bind the adapter passes its current location to
 * the holder, then the holder sets click listeners, text and highlights. mSearch and mLocation are
 * shared by every row, so all visible rows always use the same query and position.
 */
package com.DradeNor.activity.airport.search.page;

import lorrevio.App;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.HighlightTextUtils;
import com.DradeNor.R;
import com.DradeNor.activity.airport.AirportsUtils;
import com.DradeNor.activity.airport.list.page.AirportsAdapter;
import com.DradeNor.activity.airport.list.page.AirportsPagePresenter;
import com.DradeNor.activity.airport.list.page.ListItemWrapper;
import com.DradeNor.database.model.airports.AirportListItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AirportsSearchAdapter extends AirportsAdapter {


    /**
     * Resolved once, when the class is loaded, from the application context, and shared by every
     * row for the ICAO, IATA and name highlights.
     */
    public final static int HIGHLIGHT_COLOR = ContextCompat.getColor(App.getAppContext(), R.color.rr_orange_one);


    /**
     * Query that produced the current rows; it is set only together with the list in updateList,
     * so the highlights match the results shown.
     */
    public String mSearch;


    /**
     * Latest device location handed to every holder on bind; it stays null until the fragment
     * receives a fix.
     */
    public Location mLocation;


    public AirportsSearchAdapter(Context context, AirportsPagePresenter presenter) {
        super(context, presenter);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Both casts assume the list holds only AirportListItem entries shown by
        // AirportItemViewHolder; any other wrapper or holder type throws ClassCastException here.
        final ListItemWrapper item = mList.get(position);
        AirportItemViewHolder holder = (AirportItemViewHolder) viewHolder;
        holder.mLocation = mLocation;
        holder.bind((AirportListItem) item, mSearch, mOnAirportItemClickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder starts with the mLocation value current at creation; each bind refreshes it
        // before the distance label is built.
        return new AirportItemViewHolder(mInflater.inflate(R.layout.item_airports_list_item_airport, parent, false),
                mLocation);
    }


    public static class AirportItemViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        public final ImageView mFavouriteIcon;

        @NonNull
        public final TextView mIcao;

        @NonNull
        public final TextView mIata;

        @NonNull
        public final TextView mName;

        @NonNull
        public final View mDownloadIcon;

        @NonNull
        public final TextView mDownloadingInfo;

        @NonNull
        public final TextView mDistance;

        /**
         * May be null when no fix has arrived yet; it is passed unchanged to
         * AirportsUtils.createDistanceLabel.
         */
        public Location mLocation;

        public AirportItemViewHolder(@NonNull View itemView, Location location) {
            super(itemView);
            mLocation = location;

            mFavouriteIcon = itemView.findViewById(R.id.item_airports_list_item_airport_favourite);
            mIcao = itemView.findViewById(R.id.item_airports_list_item_airport_icao);
            mIata = itemView.findViewById(R.id.item_airports_list_item_airport_iata);
            mName = itemView.findViewById(R.id.item_airports_list_item_airport_name);
            mDownloadIcon = itemView.findViewById(R.id.item_airports_list_item_airport_download);
            mDownloadingInfo = itemView.findViewById(R.id.item_airports_list_item_airport_progress);
            mDistance = itemView.findViewById(R.id.item_airports_list_item_airport_distance);
        }

        /**
         * The query is compiled as a regular expression, so '.', '*' or '(' act as operators.
         * Matching runs against the upper-cased name, as displayed.
         */
        private boolean isSearchMatchByName(String name, String searchQuery) {
            Pattern p;
            try {
                // A query that is not a valid pattern, such as an unbalanced "(", counts as no
                // match, so the name is shown without a highlight.
                p = Pattern.compile(searchQuery);
            } catch (PatternSyntaxException e) {
                return false;
            }
            Matcher m = p.matcher(name);
            return m.find();
        }

        public void bind(@NonNull final AirportListItem airport, String search, @NonNull final OnAirportItemClickListener itemClickListener) {
            // Listeners are set again on every bind because holders are recycled, so each click
            // acts on the airport bound last, not the one present when the holder was created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.actionOpenAirportDetails(airport);
                }
            });
            mFavouriteIcon.setImageResource(airport.isFavourite() ? R.drawable._ic_star_active : R.drawable._ic_star_inactive);
            mFavouriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.actionAirportFavourite(airport);
                }
            });

            // Search rows hide the download icon and the progress text on every bind.
            mDownloadIcon.setVisibility(View.GONE);
            mDownloadingInfo.setVisibility(View.GONE);

            mDistance.setText(AirportsUtils.createDistanceLabel(airport, mLocation));

            //text fields

            if (TextUtils.isEmpty(airport.getIcao())) {
                // Empty or null ICAO shows this placeholder instead of a blank cell.
                mIcao.setText("ZZZZ");
            } else if (airport.getIcao().startsWith(search)) {
                // The prefix match is case-sensitive and must start the code: the query "EG"
                // highlights "EGLL" but leaves "KEGL" plain.
                mIcao.setText(HighlightTextUtils.highlightText(airport.getIcao(), search, HIGHLIGHT_COLOR, 0));
            } else {
                mIcao.setText(airport.getIcao());
            }


            if (TextUtils.isEmpty(airport.getIata())) {
                // The same rule applies to IATA: an empty code shows "---", and only a code that
                // starts with the query is highlighted.
                mIata.setText("---");
            } else if (airport.getIata().startsWith(search)) {
                mIata.setText(HighlightTextUtils.highlightText(airport.getIata(), search, HIGHLIGHT_COLOR, 0));
            } else {
                mIata.setText(airport.getIata());
            }


            // The name is upper-cased before both matching and display, so the query "HEATH"
            // highlights "LONDON HEATHROW" while "heath" finds no match.
            if (isSearchMatchByName(airport.getName().toUpperCase(), search)) {
                mName.setText(HighlightTextUtils.highlightTextByRegex(airport.getName().toUpperCase(), search, HIGHLIGHT_COLOR, 0));
            } else {
                mName.setText(airport.getName().toUpperCase());
            }
        }
    }

    /**
     * Stores the new location and rebinds all rows, so every distance label is rebuilt; the list
     * and query stay as they were.
     */
    public void resetLocation(Location location) {
        mLocation = location;
        notifyDataSetChanged();
    }

        /**
         * Replaces rows, query and location in one step and redraws everything; mList is cleared
         * and refilled, so the caller's list object is not kept.
         */
        public void updateList(@NonNull List<ListItemWrapper> requests,
                           String search, Location location) {
        mSearch = search;
        mLocation = location;
        mList.clear();
        mList.addAll(requests);
        notifyDataSetChanged();
    }

}
