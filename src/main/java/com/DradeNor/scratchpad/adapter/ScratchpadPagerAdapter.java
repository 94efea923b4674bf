package com.DradeNor.scratchpad.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.DradeNor.scratchpad.page.StorageHelper;

/**
 * Main adapter responsible for creating pages or loading them from saved instance.
 */
public class ScratchpadPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = PagerAdapter.class.getSimpleName();

    public NotesPageFactory<Fragment> mPageFactory;
    public final StorageHelper mStorageHelper;

    /**
     * Create a new instance and provide store location handler.
     *
     * @param fragmentManager of container fragment. This adapter works with
     *                        {@link FragmentStatePagerAdapter} in which {@link FragmentManager}
     *                        needed to correctly insert pages.
     * @param pageFactory     pages pages factory.
     * @param storageHelper   helper which determine storage location.
     */
    public ScratchpadPagerAdapter(FragmentManager fragmentManager, NotesPageFactory<Fragment> pageFactory,
                                  StorageHelper storageHelper) {
        // FragmentStatePagerAdapter uses this manager to add, remove and restore the page
        // fragments and their saved state.
        super(fragmentManager);
        mPageFactory = pageFactory;
        mStorageHelper = storageHelper;
    }

    @Override
    public int getCount() {
        // Count, titles and pages all come from the factory, so it alone decides how many pages
        // exist.
        return mPageFactory.getPageCount();
    }

    @Override
    public Fragment getItem(int position) {
        // Called when the pager instantiates a page. Every page gets the same storage helper.
        return mPageFactory.getNotesPage(position, mStorageHelper);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageFactory.getPageTitle(position);
    }
}
