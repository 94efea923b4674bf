/*
 * Feeds the airport pages to the ViewPager, taking the count and titles from AirportsPageFactory
 * and turning each position into an AirportsPage before the factory builds its fragment.
 */
package com.DradeNor.activity.airport.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.DradeNor.activity.airport.list.page.AirportsPageFactory;

public class AirportsPagesAdapter extends FragmentStatePagerAdapter {

    public final AirportsPageFactory mAirportsPageFactory = new AirportsPageFactory();

    public AirportsPagesAdapter(FragmentManager childFragmentManager) {
        super(childFragmentManager);
    }

    @Override
    public int getCount() {
        return this.mAirportsPageFactory.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.mAirportsPageFactory.createFragment(AirportsPage.getPageByPosition(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.mAirportsPageFactory.getTitle(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and recreate every page fragment instead
        // of keeping the existing ones.
        return POSITION_NONE;
    }
}
