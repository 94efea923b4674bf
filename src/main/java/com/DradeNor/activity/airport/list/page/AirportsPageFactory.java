/*
 * Supplies the pager's page count, tab titles and fragments, all taken from the AirportsPage enum.
 */
package com.DradeNor.activity.airport.list.page;

import androidx.fragment.app.Fragment;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.PageFactory;
import com.DradeNor.activity.airport.list.page.installed.AirportsPageInstalledFragment;

public class AirportsPageFactory implements PageFactory<Fragment> {

    @Override
    public int size() {
        return AirportsPage.getPagesCount();
    }

    @Override
    public CharSequence getTitle(final int position) {
        return AirportsPage.getPageByPosition(position).getLabel();
    }

    @Override
    public Fragment createFragment(AirportsPage page) {
        // PAGE_INSTALLED gets its own fragment class; every other page shares
        // AirportsPageFragment, which receives the page it shows.
        switch (page) {
            case PAGE_INSTALLED:
                return AirportsPageInstalledFragment.newInstance(page);
            default:
                return AirportsPageFragment.newInstance(page);
        }
    }

}
