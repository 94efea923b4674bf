package com.DradeNor.scratchpad.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.DradeNor.scratchpad.page.NotesFragment;
import com.DradeNor.scratchpad.page.StorageHelper;

import java.util.Locale;

/**
 * Standard pages factory for scratchpad {@link Fragment}.
 */

public class ScratchpadPageFactory implements NotesPageFactory<Fragment> {

    /**
     * By default there will be 5 draw pages.
     */
    public static final int DEFAULT_PAGE_COUNT = 5;

    /**
     * The prefix used to format titles.
     */
    public final String mPagePrefix;

    /**
     * Array of titles of default pages.
     */
    public SparseArray<String> mTitles;

    /**
     * Create a new factory which formats page titles with the given prefix.
     */
    public ScratchpadPageFactory(String pagePrefix) {
        mPagePrefix = pagePrefix;
        mTitles = initializeTitles();
    }

    /**
     * Generate titles of pages by the provided {@link ScratchpadPageFactory#mPagePrefix}, numbered from 1.
     */
    private SparseArray<String> initializeTitles() {
        SparseArray<String> titles = new SparseArray<>();
        for (int i = 0; i < DEFAULT_PAGE_COUNT; i++) {
            // mPagePrefix is a format pattern that takes one int, so titles are numbered from 1.
            // For example, "Page %d" gives "Page 1" for position 0 and "Page 5" for position 4. A
            // prefix without a specifier gives every page the same title.
            titles.put(i, String.format(Locale.US, mPagePrefix, i + 1));
        }

        return titles;
    }

    @Override
    public int getPageCount() {
        // Zero if the titles were never built, otherwise DEFAULT_PAGE_COUNT. The titles array
        // alone sets the page count.
        return mTitles == null ? 0 : mTitles.size();
    }

    @Override
    public String getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public Fragment getNotesPage(int position, StorageHelper storageHelper) {
        // Page ids start at 1 to match the title numbers. The id names the stored image file, so
        // changing this offset points pages at different files.
        return NotesFragment.createInstance(storageHelper, position + 1);
    }
}
