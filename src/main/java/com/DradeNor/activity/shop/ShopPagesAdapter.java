/*
 * Supplies one ShopPageFragment per shop page to a view pager; a page factory builds each fragment
 * with the current currency, and each tab is titled with its page enum constant's name.
 * setCurrency calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every
 * existing fragment is then dropped and recreated through getItem with the new currency.
 */
package com.DradeNor.activity.shop;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ShopPagesAdapter extends FragmentStatePagerAdapter {
    public final ShopFactory<ShopPageFragment> mShopPageFactory;
    public RRCurrency mCurrency;

    public ShopPagesAdapter(FragmentManager fm, RRCurrency currency) {
        super(fm);
        mCurrency = currency;
        mShopPageFactory = new ShopPageFactory();
    }

    @Override
    public int getCount() {
        return mShopPageFactory.getPageCount();
    }

    @Override
    public Fragment getItem(int position) {
        return mShopPageFactory.getShopPage(position, mCurrency);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Pages page = Pages.getItemByPosition(position);
        return page.name();
    }

    public void setCurrency(RRCurrency currency) {
        mCurrency = currency;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
