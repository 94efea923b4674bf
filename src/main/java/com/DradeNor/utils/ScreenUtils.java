/*
 * Tells tablets from phones by the screen-size bits of the current configuration.
 */
package com.DradeNor.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    /** Large and extra-large screens count as tablets. */
    public static boolean isTablet(Context context) {
        // The mask strips the other screenLayout bits; the size constants rise from small to
        // xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
