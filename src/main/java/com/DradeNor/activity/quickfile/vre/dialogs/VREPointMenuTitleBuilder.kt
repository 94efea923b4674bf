/*
 * Hides a subtitle view when its text is empty; otherwise the default TitleBuilder handling fills
 * it.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.widget.TextView
import com.DradeNor.activity.quickfile.vre.dialogs.title.TitleBuilder
import com.DradeNor.view.setVisible

open class VREPointMenuTitleBuilder : TitleBuilder() {
    override fun setSubTitle1(subTitle1TextView: TextView, subTitle1: String) {
        if (subTitle1.isEmpty()) {
            subTitle1TextView.setVisible(false)
        } else {
            super.setSubTitle1(subTitle1TextView, subTitle1)
        }
    }

    override fun setSubTitle2(subTitle2TextView: TextView, subTitle2: String) {
        if (subTitle2.isEmpty()) {
            subTitle2TextView.setVisible(false)
        } else {
            super.setSubTitle2(subTitle2TextView, subTitle2)
        }
    }
}
