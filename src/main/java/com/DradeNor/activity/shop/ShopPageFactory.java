/*
 * Supplies the three shop tabs in Pages order and creates each tab's fragment from its position
 * and the current currency.
 */
package com.DradeNor.activity.shop;

import android.util.SparseArray;

public class ShopPageFactory implements ShopFactory<ShopPageFragment> {


    /**
     * Maps positions 0 to 2 to the Pages constant names, which getShopPage turns back into
     * constants.
     */
    public final SparseArray<String> mPageTitles = initializeTitles();

    private SparseArray<String> initializeTitles() {
        SparseArray<String> titles = new SparseArray<>();
        titles.put(0, Pages.MEMBERSHIPS.name());
        titles.put(1, Pages.CHARTS.name());
        titles.put(2, Pages.PLATES.name());
        return titles;
    }

    @Override
    public int getPageCount() {
        return mPageTitles.size();
    }

    @Override
    public ShopPageFragment getShopPage(int page, RRCurrency currency) {
        // For a position outside 0 to 2, get returns null and Pages.valueOf throws
        // NullPointerException.
        return ShopPageFragment.newInstance(Pages.valueOf(mPageTitles.get(page)), currency);
    }
}
