/*
 * Dialog for a direct-to point. newInstance stores both points, whether delete is offered and the
 * listener, and makes the direct-to point the clicked part. initView builds the title from a
 * DctOperation, replacing the second subtitle with the point's name and its rounded distance from
 * the starting point. It shows insert plus an optional delete row, and a click on either forwards
 * the direct-to point and dismisses the dialog.
 */
package com.DradeNor.activity.quickfile.vre.dialogs

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.DradeNor.R
import com.DradeNor.activity.quickfile.QuickFileUtils
import com.DradeNor.activity.quickfile.vre.dialogs.title.TitleBuilder
import kotlin.math.roundToInt
import unnamed.BaseStayPoint
import unnamed.CoordinatesPart
import unnamed.DctOperation
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.RouteStringFormatter
import unnamed.UnknownPoint
import utils.Utils

class VREDctMenuDialog : VREBaseDialog() {
    companion object {
        @JvmField
        val TAG: String = VREDctMenuDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(fromPoint: IRoutePoint, directToPoint: IRoutePoint,
                        addDeleteButton: Boolean, listener: VREBaseDialogActionListener): VREBaseDialog {
            val result = VREDctMenuDialog()
            result.actionListener = listener
            // showDeleteButton also decides how coordinate points are named in the subtitle,
            // because it is passed on as showName.
            result.showDeleteButton = addDeleteButton
            result.fromPoint = fromPoint
            result.directToPoint = directToPoint
            result.clickedPart = directToPoint
            return result
        }

        /**
         * API 24 and up takes a mode flag; older versions only have the deprecated one-argument
         * form.
         */
        @Suppress("DEPRECATION")
        private fun fromHtml(html: String): Spanned {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(html)
            }
        }

        /**
         * Formats the direct-to point name and its distance in NM as styled text
         */
        @JvmStatic
        fun getFormattedDistanceTo(fromPoint: IRoutePoint, directToPoint: IRoutePoint, showName: Boolean, context: Context): Spannable {
            // Distance is 0 when either point is an UnknownPoint. Otherwise the location distance
            // is divided by 1852.0 and rounded, so 5000 gives 2.7, shown as 3.
            val distanceNm = if (fromPoint !is UnknownPoint && directToPoint !is UnknownPoint) {
                (fromPoint.getLocation().distanceTo(directToPoint.getLocation()) /
                        1852.0).roundToInt()
            } else {
                0
            }
            // Masking with 0xFFFFFF drops the alpha byte so the color fits a six-digit HTML code;
            // for example, 0xFF1A2B3C becomes #1A2B3C.
            val cl = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.rr_white))

            // A stay point is unwrapped so the type check below sees the point it wraps.
            val point = if (directToPoint is BaseStayPoint) directToPoint.getPoint() else directToPoint

            // Coordinate points show either the text after the last slash with seconds trimmed, or
            // the getAdepAdesTextName result for the unwrapped directToPoint when showName is
            // false. Other points go through RouteStringFormatter, and the color and distance text
            // fill the remaining format arguments.
            val string = context.getString(R.string.lbl_vre_direct_to_point_with_distance,
                            if (point is CoordinatesPart)
                                if (showName)
                                    Utils.trimSecondsFromCoordinate(point.toRouteString().substringAfterLast("/"))
                                else
                                    QuickFileUtils.getAdepAdesTextName(directToPoint)
                            else
                                RouteStringFormatter().format(directToPoint.toRouteString()).text(),
                            cl,
                            "$distanceNm NM")

            return fromHtml(string) as Spannable
        }
    }

    private var showDeleteButton: Boolean = true
    private lateinit var fromPoint: IRoutePoint
    private lateinit var directToPoint: IRoutePoint

    /**
     * Ignores the subtitle text it is given and, when a context is available, writes the formatted
     * distance instead. It reads fromPoint and directToPoint, so newInstance must have set them.
     */
    private val titleBuilder = object : TitleBuilder() {
        override fun setSubTitle2(subTitle2TextView: TextView, subTitle2: String) {
            context?.let {
                subTitle2TextView.text = getFormattedDistanceTo(fromPoint, directToPoint, showDeleteButton, it)
            }
        }
    }

    override fun initView(view: View) {
        titleBuilder.init(view, DctOperation()).build()

        showInsertAction(this)
        hideEditAction()
        hideMoveAction()
        if(showDeleteButton) {
            showDeleteAction(this)
        } else {
            hideDeleteAction()
        }
        hideStayAction()
        hideSpeedAltitudeAction()
    }

    /**
     * Only delete and insert are shown, so only those ids are handled; any click dismisses the
     * dialog.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.frg_dlg_vre_delete -> actionListener.onActionDelete(clickedPart)
            R.id.frg_dlg_vre_insert -> actionListener.onActionInsert(clickedPart)
        }
        dialog?.dismiss()
    }
}
