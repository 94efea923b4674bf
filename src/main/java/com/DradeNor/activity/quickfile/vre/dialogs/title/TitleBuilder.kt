/*
 * Fills a map-point title header from a RoutePart. init finds the header's views, shows or hides
 * the direct-to button and computes TitleData once. build then copies that data into the views
 * through the open setters, which subclasses can override. init must run before build, because
 * every field is lateinit and would throw if read unset.
 */
package com.DradeNor.activity.quickfile.vre.dialogs.title

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.DradeNor.R
import unnamed.RoutePart

open class TitleBuilder {

    lateinit var titleTextView: TextView
    lateinit var subTitle1TextView: TextView
    lateinit var subTitle2TextView: TextView
    lateinit var iconImageView: ImageView
    lateinit var btnDirectTo: ImageView
    lateinit var titleData: TitleData

    fun init(view: View, part: RoutePart, directToClickListener: View.OnClickListener? = null): TitleBuilder {
        titleTextView = view.findViewById(R.id.dlg_title_map_point_title)
        subTitle1TextView = view.findViewById(R.id.dlg_title_map_point_subtitle)
        subTitle2TextView = view.findViewById(R.id.dlg_title_map_point_location)
        iconImageView = view.findViewById(R.id.dlg_title_map_point_icon)
        btnDirectTo = view.findViewById(R.id.dlg_title_map_point_direct_to)
        // With no listener the button is GONE, so it takes no space. Otherwise it is made visible
        // and wired to the listener.
        if (directToClickListener == null) btnDirectTo.visibility = View.GONE else {
            btnDirectTo.visibility = View.VISIBLE
            btnDirectTo.setOnClickListener(directToClickListener)
        }
        titleData = TitleDataGenerator.generateData(part)
        // Returning this allows init(...).build() in one chain.
        return this
    }

    fun build() {
        setTitle(titleTextView, titleData)
        setSubTitle1(subTitle1TextView, titleData.subTitle1)
        setSubTitle2(subTitle2TextView, titleData.subTitle2)
        setIcon(iconImageView, titleData.icon)
    }

    open fun setIcon(iconImageView: ImageView, icon: Bitmap) {
        iconImageView.setImageBitmap(icon)
    }

    open fun setSubTitle1(subTitle1TextView: TextView, subTitle1: String) {
        subTitle1TextView.text = subTitle1
    }


    open fun setSubTitle2(subTitle2TextView: TextView, subTitle2: String) {
        subTitle2TextView.text = subTitle2
    }


    /**
     * Unlike the other setters, this one receives the whole TitleData, so an override can use
     * fields such as alternateTitle.
     */
    open fun setTitle(titleTextView: TextView, titleData: TitleData) {
        titleTextView.text = titleData.title
    }
}
