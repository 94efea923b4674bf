/*
 * A pager adapter that keeps the page positions and titles of AirportsPagesAdapter but fills each
 * position with a search-page fragment. Each position is turned into an AirportsPage and then
 * built by AirportsSearchPageFactory.
 */
package com.DradeNor.activity.airport.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.AirportsPagesAdapter;
import com.DradeNor.activity.airport.search.page.AirportsSearchPageFactory;

public class AirportsSearchPagesAdapter extends AirportsPagesAdapter {


    /**
     * A single factory instance serves every page this adapter creates.
     */
    public final AirportsSearchPageFactory mAirportsSearchPageFactory = new AirportsSearchPageFactory();

    /**
     * Public constructor
     *
     * @param fm fragment manager
     */
    public AirportsSearchPagesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position is resolved to its AirportsPage first, so page order follows AirportsPage
        // rather than this adapter.
        AirportsPage page = AirportsPage.getPageByPosition(position);
        return mAirportsSearchPageFactory.createFragment(page);
    }
}
