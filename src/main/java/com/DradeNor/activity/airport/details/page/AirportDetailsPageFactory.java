/*
 * Builds the pages of the airport details pager for one airport. Titles and the page count come
 * from AirportDetailsPage. Each page becomes a fragment: NOTAM and weather have their own
 * fragments, and the remaining pages share AirportDetailsPageFragment, which is told which page it
 * shows.
 */
package com.DradeNor.activity.airport.details.page;

import androidx.fragment.app.Fragment;

import com.DradeNor.activity.airport.details.PageFactory;
import com.DradeNor.activity.airport.details.notam.AirportNotamsFragment;
import com.DradeNor.activity.airport.details.weather.AirportWeatherFragment;
import com.DradeNor.database.model.airports.AirportListItem;

public class AirportDetailsPageFactory implements PageFactory<Fragment> {

    public final String mAirportUrn;
    public final AirportListItem mAirport;

    public AirportDetailsPageFactory(AirportListItem airport) {
        mAirport = airport;
        // The URN is read once here, so the airport passed in must not be null.
        mAirportUrn = airport.getUrn();
    }

    @Override
    public CharSequence getTitle(int position) {
        return AirportDetailsPage.getPageByPosition(position).getLabel();
    }

    @Override
    public int size() {
        return AirportDetailsPage.getPagesCount();
    }

    @Override
    public Fragment createFragment(AirportDetailsPage page) {
        switch (page) {
            case PAGE_NOTAM:
                return AirportNotamsFragment.newInstance(mAirportUrn);

            case PAGE_WX:
                // Weather also needs the ICAO code, read from the airport each time a fragment is
                // created.
                return AirportWeatherFragment.newInstance(mAirportUrn, mAirport.getIcao());
        }

        // Covers the other six pages, from PAGE_ALL to PAGE_VFR.
        return AirportDetailsPageFragment.newInstance(page, mAirportUrn);
    }
}
