/*
 * Lists the pager's point pages by ordinal and maps a pager position back to its page; pagesCount
 * equals the number of entries.
 */
package com.DradeNor.activity.quickfile.root.insert.after.root

enum class InsertAfterPage {
    PAGE_WAYPOINTS,
    PAGE_AIRPORTS,
    PAGE_CITIES,
    PAGE_ALL;

    companion object {
        @JvmStatic
        fun getPageByPosition(position: Int): InsertAfterPage {
            return if (position == PAGE_AIRPORTS.ordinal) {
                InsertAfterPage.PAGE_AIRPORTS
            } else if (position == PAGE_WAYPOINTS.ordinal) {
                InsertAfterPage.PAGE_WAYPOINTS
            } else if (position == PAGE_CITIES.ordinal) {
                InsertAfterPage.PAGE_CITIES
            } else if (position == PAGE_ALL.ordinal) {
                InsertAfterPage.PAGE_ALL
            } else {
                InsertAfterPage.PAGE_ALL
            }
        }

        val pagesCount: Int
            get() = values().size
    }
}
