/*
 * Binds one autorouter route row in a RecyclerView. The column views are looked up once per
 * holder, and bindView then fills them from an AutorouterItemModel: it picks the validity and
 * source icons, and marks error rows with red text and "---" placeholders. Callers then use the
 * other setters to bold the sort column, colour the background and divider, and attach click
 * listeners. Each listener finds its row through the view's tag, which holds either the model or
 * the route UUID. bindView hides both error toggle buttons, so showErrorOpenBtn or
 * showErrorCloseBtn must be called after it for either button to appear.
 */
package com.DradeNor.activity.quickfile.autorouter.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.DradeNor.R
import java.util.UUID

class FlightItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are resolved once in init, so rebinding a recycled holder does no further findViewById
     * lookups.
     */
    val eetView: TextView
    val distanceView: TextView
    val gcdView: TextView
    val flightLevelView: TextView
    val burnView: TextView
    val wsView: TextView
    val sourceView: TextView
    val sourceIconView: AppCompatImageView
    val validityView: AppCompatImageView
    val filingHistoryRemarksView: TextView
    val divider: View
    val errorOpenBtn: AppCompatImageView
    val errorCloseBtn: AppCompatImageView
    val errorHighlight: View
    val detailsView: View

    init {
        eetView = itemView.findViewById(R.id.item_autorouter_col_eet)
        distanceView = itemView.findViewById(R.id.item_autorouter_col_distance)
        gcdView = itemView.findViewById(R.id.item_autorouter_col_gcd)
        flightLevelView = itemView.findViewById(R.id.item_autorouter_col_flight_level)
        burnView = itemView.findViewById(R.id.item_autorouter_col_burn)
        wsView = itemView.findViewById(R.id.item_autorouter_col_ws)
        sourceView = itemView.findViewById(R.id.item_autorouter_source)
        sourceIconView = itemView.findViewById(R.id.item_autorouter_source_icon)
        validityView = itemView.findViewById(R.id.item_autorouter_icon_validity)
        filingHistoryRemarksView = itemView.findViewById(R.id.item_autorouter_filing_history_remarks)
        divider = itemView.findViewById(R.id.item_autorouter_divider)
        errorOpenBtn = itemView.findViewById(R.id.item_autorouter_error_open_btn)
        errorCloseBtn = itemView.findViewById(R.id.item_autorouter_error_close_btn)
        errorHighlight = itemView.findViewById(R.id.item_autorouter_error_highlight)
        detailsView = itemView.findViewById(R.id.item_autorouter_details)
    }

    /**
     * Gives all six numeric columns one text colour: red for an error row and white otherwise.
     * Because both branches assign a colour, a recycled row never keeps the previous item's
     * colour. The source, remarks and divider views are not touched.
     */
    private fun highlightErrorItem(isError: Boolean, context: Context) {
        val color = if (isError) {
            ContextCompat.getColor(context, R.color.rr_red_one)
        } else {
            ContextCompat.getColor(context, R.color.rr_white)
        }

        eetView.setTextColor(color)
        distanceView.setTextColor(color)
        gcdView.setTextColor(color)
        flightLevelView.setTextColor(color)
        burnView.setTextColor(color)
        wsView.setTextColor(color)
    }

    fun bindView(itemModel: AutorouterItemModel) {
        // Int.MAX_VALUE or Int.MIN_VALUE in fuelConsumed is treated as an error just like
        // hasErrors. For example, fuelConsumed = Int.MAX_VALUE with hasErrors false still shows
        // "---" for EET and burn, while distance, GCD, flight level and WS keep their values.
        val hasError = (itemModel.hasErrors
                || itemModel.fuelConsumed == Int.MAX_VALUE
                || itemModel.fuelConsumed == Int.MIN_VALUE)

        eetView.text = if (hasError)
            "---"
        else
            itemModel.eet
        distanceView.text = itemModel.distance.toString()
        gcdView.text = itemModel.gcd.toString()
        flightLevelView.text = itemModel.fl
        burnView.text = if (!hasError)
            itemModel.fuelConsumed.toString()
        else
            "---"
        wsView.text = itemModel.ws.toString()

        // ManualCorrection uses the same icon as Invalid, so the two look identical in this row.
        validityView.setImageResource(
            when (itemModel.routeValidity) {
                AutorouterItemModel.Validity.Invalid -> R.drawable.v_ic_autorouter_status_invalid
                AutorouterItemModel.Validity.Valid -> R.drawable.v_ic_autorouter_status_valid
                AutorouterItemModel.Validity.Unknown -> R.drawable.v_ic_autorouter_status_unknown
                AutorouterItemModel.Validity.ManualCorrection -> R.drawable.v_ic_autorouter_status_invalid
            }
        )

        // Any source other than the three named ones falls to the else branch and gets the freshly
        // generated label and icon.
        when (itemModel.routeSource) {
            AutorouterItemModel.RouteSource.CompanyPreferred -> {
                sourceView.text = itemView.context.getString(R.string.lbl_autorouter_source_cpr)
                sourceIconView.setImageResource(R.drawable.v_ic_autorouter_source_cpr)
            }
            AutorouterItemModel.RouteSource.FlightTrackService -> {
                sourceView.text = itemView.context.getString(R.string.lbl_autorouter_source_fts)
                sourceIconView.setImageResource(R.drawable.v_ic_autorouter_source_recently_filed)
            }
            AutorouterItemModel.RouteSource.ATCPreferred -> {
                sourceView.text = itemView.context.getString(R.string.lbl_autorouter_source_pr)
                sourceIconView.setImageResource(R.drawable.v_ic_autorouter_source_atc_preferred)
            }
            else -> {
                sourceView.text = itemView.context.getString(R.string.lbl_autorouter_source_fg)
                sourceIconView.setImageResource(R.drawable.v_ic_autorouter_source_freshly_generated)
            }
        }

        // Both error buttons are hidden on every bind, so a recycled row starts with neither
        // shown. Callers reveal one afterwards.
        errorOpenBtn.visibility = View.GONE
        errorCloseBtn.visibility = View.GONE
        // Empty remarks use GONE rather than INVISIBLE, so the view takes no space in the row.
        filingHistoryRemarksView.visibility =
            if (itemModel.filingHistoryRemarks.isEmpty()) View.GONE else View.VISIBLE
        filingHistoryRemarksView.text = itemModel.filingHistoryRemarks

        highlightErrorItem(hasError, itemView.context)

        // The highlight view follows the same hasError flag that drives the placeholders and the
        // red text.
        errorHighlight.visibility = if (hasError) View.VISIBLE else View.GONE
    }

    /**
     * Each of the six columns is compared with sortColumn and set to bold or regular. At most one
     * column ends up bold, and a recycled row drops any earlier bold. A value matching none of the
     * six leaves every column regular.
     */
    fun highlightSortedColumn(sortColumn: AutorouterColumn) {
        eetView.typeface = if (sortColumn == AutorouterColumn.COL_EET) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.DEFAULT
        }

        distanceView.typeface = if (sortColumn == AutorouterColumn.COL_DISTANCE) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.DEFAULT
        }

        gcdView.typeface = if (sortColumn == AutorouterColumn.COL_GCD) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.DEFAULT
        }

        flightLevelView.typeface = if (sortColumn == AutorouterColumn.COL_FLIGHT_LEVEL) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.DEFAULT
        }

        burnView.typeface = if (sortColumn == AutorouterColumn.COL_BURN) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.DEFAULT
        }

        wsView.typeface = if (sortColumn == AutorouterColumn.COL_WS) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.DEFAULT
        }
    }

    /**
     * dividerColor is used as a colour value, not a resource id.
     */
    fun setBackgroundDividerColor(dividerColor: Int) {
        divider.setBackgroundColor(dividerColor)
    }

    /**
     * The model goes into each view's tag, so one shared listener can read the clicked row from
     * view.tag. The WS column is wired here rather than to the flight listener.
     */
    fun setErrorsWarningsClickListener(
        itemModel: AutorouterItemModel,
        onErrorWarningsClickListener: View.OnClickListener
    ) {
        wsView.tag = itemModel
        wsView.setOnClickListener(onErrorWarningsClickListener)
        errorOpenBtn.tag = itemModel
        errorOpenBtn.setOnClickListener(onErrorWarningsClickListener)
        errorCloseBtn.tag = itemModel
        errorCloseBtn.setOnClickListener(onErrorWarningsClickListener)
    }

    /**
     * The UUID goes into each tag so the shared listener can tell which route was clicked. wsView
     * is left out, so its clicks go only to the errors/warnings listener.
     */
    fun setFlightClickListener(itemUUID: UUID, onFlightClickListener: View.OnClickListener) {
        eetView.tag = itemUUID
        eetView.tag = itemUUID
        distanceView.tag = itemUUID
        gcdView.tag = itemUUID
        flightLevelView.tag = itemUUID
        burnView.tag = itemUUID
        detailsView.tag = itemUUID

        eetView.setOnClickListener(onFlightClickListener)
        distanceView.setOnClickListener(onFlightClickListener)
        gcdView.setOnClickListener(onFlightClickListener)
        flightLevelView.setOnClickListener(onFlightClickListener)
        burnView.setOnClickListener(onFlightClickListener)
        detailsView.setOnClickListener(onFlightClickListener)
    }

    /**
     * The value is passed to setBackgroundResource, so it must be a drawable or colour resource
     * id, not a colour int.
     */
    fun setItemBackgroundColor(backgroundColor: Int) {
        itemView.setBackgroundResource(backgroundColor)
    }

    /**
     * Only shows the button. bindView hides it again on the next bind.
     */
    fun showErrorCloseBtn() {
        errorCloseBtn.visibility = View.VISIBLE
    }

    /**
     * Only shows the button. bindView hides it again on the next bind.
     */
    fun showErrorOpenBtn() {
        errorOpenBtn.visibility = View.VISIBLE
    }
}
