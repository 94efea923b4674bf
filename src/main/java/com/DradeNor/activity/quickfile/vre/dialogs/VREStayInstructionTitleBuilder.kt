/*
 * Title builder whose only change is the title text; subtitles use the default TitleBuilder
 * handling.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.widget.TextView
import com.DradeNor.activity.quickfile.vre.dialogs.title.TitleBuilder
import com.DradeNor.activity.quickfile.vre.dialogs.title.TitleData

class VREStayInstructionTitleBuilder : TitleBuilder() {
    override fun setTitle(titleTextView: TextView, titleData: TitleData) {
        // A placeholder title is replaced by the alternate title
        titleTextView.text = if (titleData.title == "---- / ---") {
            titleData.alternateTitle
        } else {
            titleData.title
        }
    }
}
