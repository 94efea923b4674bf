package com.DradeNor.scratchpad.adapter;

import com.DradeNor.scratchpad.page.StorageHelper;

/**
 * Factory to create notes pages which can be inserted into scratchpad view.
 */

public interface NotesPageFactory <T> {
    /**
     * Total page number.
     * @return total page number
     */
    int getPageCount();

    /**
     * Title of some page, which will be displayed in the top of the view.
     * @param position current page position.
     * @return title of the page.
     */
    String getPageTitle(int position);

    /**
     * By position provide created page.
     * @param position of the page in <b>all</b> pages list.
     * @param storageHelper to indicate where to save image.
     * @return page.
     */
    T getNotesPage(int position, StorageHelper storageHelper);
}
