/*
 * Background job that searches the local database for airports matching a query on one airports
 * page. When a location is supplied, each result gets its distance from that location. The results
 * are then sorted by search order, with distance breaking ties. On every status update the job
 * posts a SearchJobEvent on the default EventBus, carrying the query and page so subscribers can
 * tell results apart.
 */
package com.DradeNor.activity.airport.search;

import android.location.Location;
import android.text.TextUtils;

import apinew.jobs.BaseCommunicationRRJob;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.ListItemWrapper;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.AirportListItem;
import com.birbit.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

public class SearchAirportsByPageJob extends BaseCommunicationRRJob<ArrayList<ListItemWrapper>> {


    public static final String TAG = SearchAirportsByPageJob.class.getSimpleName();

    /**
     * Queries shorter than this return no results without touching the database.
     */
    public static final int MIN_SEARCH_REQUEST_LENGTH = 2;


    public final String mSearchQuery;
    public final AirportsPage mPage;
    public final Location mLocation;

    public SearchAirportsByPageJob(String searchQuery, AirportsPage page, Location location) {
        // Priority 10, and jobs of this class share one group, so the job queue runs them one
        // after another.
        super(TAG, new Params(10).groupBy(TAG).addTags(TAG));

        this.mSearchQuery = searchQuery;
        this.mPage = page;
        this.mLocation = location;
    }


    @Override
    public ArrayList<ListItemWrapper> onExecuteRequest() throws Exception {

        // For example, "A" returns an empty list, while "AB" runs the search.
        if (mSearchQuery.length() < MIN_SEARCH_REQUEST_LENGTH)
            return new ArrayList<>();

        ArrayList<ListItemWrapper> wrappers;

        // Installed and favourite pages have their own queries; every other page searches all
        // airports.
        switch (mPage) {
            case PAGE_INSTALLED:
                wrappers = Db.getAirportSearchSQL().searchAirportsInstalled(mSearchQuery);
                break;
            case PAGE_FAVOURITES:
                wrappers = Db.getAirportSearchSQL().searchAirportsFavourite(mSearchQuery);
                break;
            default:
                wrappers = Db.getAirportSearchSQL().searchAirportsAll(mSearchQuery);
                break;
        }

        // Without a location, or when there are no hits, the results keep the order the database
        // returned.
        if (mLocation != null && wrappers.size() > 0) {
            for (ListItemWrapper wrapper : wrappers) {
                // The cast requires every wrapper from the search to be an AirportListItem.
                AirportListItem airport = (AirportListItem) wrapper;

                // A temporary Location holding the airport's coordinates, used only to measure the
                // distance.
                Location location = new Location("");
                location.setLatitude(airport.getLat());
                location.setLongitude(airport.getLon());

                // distanceTo gives metres between the airport and the supplied location.
                airport.setDistance(location.distanceTo(mLocation));
            }

            Collections.sort(wrappers, new Comparator<ListItemWrapper>() {
                @Override
                public int compare(ListItemWrapper wrapper1, ListItemWrapper wrapper2) {
                    AirportListItem airport1 = (AirportListItem) wrapper1;
                    AirportListItem airport2 = (AirportListItem) wrapper2;

                    // Equal search orders are ordered by distance, nearest first; otherwise the
                    // search order strings compare lexicographically, so "10" sorts before "2".
                    if (TextUtils.equals(airport1.getSearchOrder(), airport2.getSearchOrder()))
                        return Double.compare(airport1.getDistance(), airport2.getDistance());
                    else
                        return airport1.getSearchOrder().compareTo(airport2.getSearchOrder());
                }
            });

        }

        return wrappers;
    }

    @Override
    public void onHandleResponse(ArrayList<ListItemWrapper> response) {

    }


    @Override
    public void onJobStatusUpdate(int jobStatus, ArrayList<ListItemWrapper> response, String message) {

        // The response is posted as-is for every status, together with the query and page the job
        // was built with.
        EventBus.getDefault().post(new SearchJobEvent(jobStatus, mSearchQuery, mPage, response));

    }




    /**
     * Result message for one page search: status, query, page and matching items.
     */
    public static class SearchJobEvent {

        public final ArrayList<ListItemWrapper> mItems;

        public final AirportsPage mPage;
        public final String mSearch;
        public final int mStatus;

        public SearchJobEvent(int status, String search, AirportsPage page, ArrayList<ListItemWrapper>
                items) {
            mStatus = status;
            mSearch = search;
            mPage = page;
            mItems = items;
        }

        public ArrayList<ListItemWrapper> getItems() {
            return mItems;
        }

        public AirportsPage getPage() {
            return mPage;
        }

        public String getSearch() {
            return mSearch;
        }

        public int getStatus() {
            return mStatus;
        }

    }

}
