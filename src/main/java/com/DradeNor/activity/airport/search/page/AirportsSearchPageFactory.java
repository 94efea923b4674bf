/*
 * Makes the airports page factory return an AirportsSearchPageFragment for the given page.
 */
package com.DradeNor.activity.airport.search.page;

import androidx.fragment.app.Fragment;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.AirportsPageFactory;

public class AirportsSearchPageFactory extends AirportsPageFactory {
    @Override
    public Fragment createFragment(AirportsPage page) {
        return AirportsSearchPageFragment.newInstance(page);
    }
}
