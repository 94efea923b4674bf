/*
 * Holds the title texts and icon for a header. The four-argument constructor sets alternateTitle
 * to an empty string.
 */
package com.DradeNor.activity.quickfile.vre.dialogs.title

import android.graphics.Bitmap

data class TitleData(
    val title: String,
    val alternateTitle: String,
    val subTitle1: String,
    val subTitle2: String = "",
    val icon: Bitmap
) {

    constructor(
        title: String, subTitle1: String, subTitle2: String, icon: Bitmap
    ) : this(title, "", subTitle1, subTitle2, icon)
}
