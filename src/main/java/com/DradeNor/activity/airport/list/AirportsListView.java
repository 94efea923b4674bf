package com.DradeNor.activity.airport.list;

/**
 * Screen with tabs (A tab per airport list source)
 */
public interface AirportsListView {
    /**
     * Updates tabs counts (one count per page, in page order)
     *
     * @param counts airport counts per tab
     */
    void updateTabsAirportsCounts(int[] counts);

    /**
     * Selects tab/page by index
     *
     * @param index to set
     */
    void selectPage(int index);

    /**
     * Reloads current page
     */
    void reloadCurrentPage();

    /**
     * Initializing views
     */
    void initViews();
}
