/*
 * Feeds the details pager with one fragment per category page, creating each from the page at its
 * position and taking the count and titles from the factory.
 */
package com.DradeNor.activity.airport.details.page;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.DradeNor.database.model.airports.AirportListItem;

public class AirportDetailsPagesAdapter extends FragmentStatePagerAdapter {

    public final AirportDetailsPageFactory mAirportDetailsPageFactory;

    public AirportDetailsPagesAdapter(FragmentManager fm, AirportListItem listItem) {
        super(fm);
        mAirportDetailsPageFactory = new AirportDetailsPageFactory(listItem);
    }

    @Override
    public int getCount() {
        return mAirportDetailsPageFactory.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mAirportDetailsPageFactory.createFragment(AirportDetailsPage.getPageByPosition(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mAirportDetailsPageFactory.getTitle(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page fragment whenever
        // notifyDataSetChanged is called on this adapter.
        return POSITION_NONE;
    }
}
