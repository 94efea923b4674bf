/*
 * Feeds a RecyclerView with two fixed header rows followed by one row per ShopItemState, and turns
 * each item's numeric state code into both a row appearance and a set of click actions. The
 * constructor and resetList take a BiMap from product id to list index plus the item list; setList
 * stores both and asks the presenter to check tasks marked started or in progress. On bind,
 * ShopItemUtils.getState turns an item and the delete-mode flag into a code, which setActionState
 * uses to wire clicks to presenter calls and ItemViewHolder.updateUIState uses to set status text,
 * days left, progress and icons. Delete mode keeps a selection list matched by productId and
 * reports it to the presenter on every change. updateItem patches one item's StateHolder and
 * redraws only that row, shifted past the two headers.
 */
package com.DradeNor.activity.chart.ui

import android.content.Context
import android.os.Build
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.DradeNor.R
import com.DradeNor.Utils
import com.DradeNor.activity.chart.core.ChartsListPresenter
import com.DradeNor.activity.chart.model.ShopItemState
import com.DradeNor.activity.chart.utils.ShopItemUtils
import com.DradeNor.downloadmanager.state.StateHolder
import com.DradeNor.downloadmanager.state.TaskStateConstants

import java.util.Calendar
import java.util.Date

import com.google.common.collect.BiMap
import utils.LogUtils

/**
 * The pair's first value maps product id to an index in the pair's second value, and updateItem
 * indexes the list with that number, so both halves of the pair must describe the same ordering.
 */
class ChartsListAdapter(
    context: Context,
    mapListPair: Pair<BiMap<Long, Int>, List<ShopItemState>>,
    private val presenter: ChartsListPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder;
     * positions 0 and 1 always get the two header types, every other position gets ITEM_TYPE_ITEM.
     */
    companion object {
        const val ITEM_TYPE_ITEM = 1
        const val ITEM_TYPE_HEADER_AIRBP = 2
        const val ITEM_TYPE_HEADER_GEO_NAMES = 3
        val TAG = ChartsListAdapter::class.java.simpleName
    }

    private val inflater: LayoutInflater
    /**
     * Items in display order without the headers: adapter position p shows index p - 2. Assigned
     * in init through setList, so the !! reads below rely on the constructor having run setList.
     */
    private var mShopItemList: List<ShopItemState>? = null
    /**
     * Passed to ShopItemUtils.getState on every bind, so changing it alters each row's state code
     * only once rows are bound again.
     */
    private var isActionModeDelete: Boolean = false
    /**
     * Items marked while in delete mode. Membership is by productId rather than object identity,
     * and this same mutable instance is handed to the presenter and returned by getSelectedItems.
     */
    private val selectedItemsList: MutableList<ShopItemState> = ArrayList()
    /**
     * List index, not adapter position, for each product id; updateItem adds 2 when notifying.
     */
    private var mMappingProductIdToPosition: Map<Long, Int>? = null
    /**
     * Inverse view of the same BiMap, giving the product id stored at each list index.
     */
    private var mMappingPositionToProductId: Map<Int, Long>? = null

    init {
        // The inflater is created before setList so the adapter is complete before the presenter
        // is called from setList.
        inflater = LayoutInflater.from(context)
        setList(mapListPair)
    }

    /**
     * The checkbox itself is not clickable in the selection layout, so this row click flips it
     * manually and then brings the selection list in line with the new checked state before
     * reporting the whole list.
     */
    private fun actionDeleteItem(holder: ItemViewHolder, item: ShopItemState) {
        holder.checkBox.isChecked = !holder.checkBox.isChecked
        if(holder.checkBox.isChecked) {
            selectItem(item)
        } else {
            unSelectItem(item)
        }
        presenter.onSelectionChanged(selectedItemsList)
    }

    /**
     * Asks the presenter to confirm a re-download. Only the primary action marks the item
     * STATE_STARTED and redraws it with layout code 6 (pause icon, loading status) at once, ahead
     * of any StateHolder update; the secondary action leaves the row as it was. Only the visuals
     * change here, since the click listeners chosen in setActionState stay until the row is bound
     * again.
     */
    private fun actionReDownloadItem(holder: ItemViewHolder, item: ShopItemState) {
        presenter.actionReDownloadChart(item, object : ChartsListPresenter.OnActionCallback {
            override fun onPrimaryActionClicked() {
                item.stateCode = TaskStateConstants.STATE_STARTED
                holder.updateUIState(item, 6)
            }

            override fun onSecondaryActionClicked() {}
        })
    }

    /**
     * Same pattern as re-download, except the secondary action redraws the row with layout code 4,
     * which shows the activated status together with the update-required strip.
     */
    private fun actionUpdateItem(holder: ItemViewHolder, item: ShopItemState) {
        presenter.actionUpdateChart(item, object : ChartsListPresenter.OnActionCallback {
            override fun onPrimaryActionClicked() {
                item.stateCode = TaskStateConstants.STATE_STARTED
                holder.updateUIState(item, 6)
            }

            override fun onSecondaryActionClicked() {
                holder.updateUIState(item, 4)
            }

        })
    }

    /**
     * Matches on productId, so an item from a list passed later to resetList still counts as
     * selected if an earlier object with the same id was picked.
     */
    private fun isSelectedItem(item: ShopItemState): Boolean {
        return selectedItemsList.any { state ->
            state.productId == item.productId
        }
    }

    /**
     * Skips items already present, so selecting twice never duplicates an entry and
     * toggleSelectAll cannot grow the list past the number of distinct product ids.
     */
    private fun selectItem(item: ShopItemState) {
        if(!isSelectedItem(item)) {
            selectedItemsList.add(item)
        }
    }

    /**
     * Wires the row's click targets for one state code; the same code is then passed to
     * updateUIState so appearance and behaviour stay paired.
     */
    private fun setActionState(holder: ItemViewHolder, item: ShopItemState, state: Int) {
        // Holders are recycled, so the root listener from a previously bound item is dropped
        // first; otherwise a code with no branch would keep another item's click action.
        holder.root.setOnClickListener(null)
        when (state) {
            // Codes 0 and 8 make the whole row a purchase button. Only isClickable is cleared on
            // the icon; any listener left from an earlier bind stays attached but the view no
            // longer takes clicks.
            0, 8 -> {
                holder.actionIv.isClickable = false
                holder.root.setOnClickListener {
                    presenter.actionPurchaseChart(item)
                }
            }
            // Row click starts a download with no callback.
            1 -> {
                holder.actionIv.isClickable = false
                holder.root.setOnClickListener {
                    presenter.actionDownloadChart(item, null)
                }
            }
            // Codes 2 and 3 differ only in the flag passed to onToggleActivate; setOnClickListener
            // also makes the icon clickable again after an earlier bind cleared it.
            2 -> {
                holder.actionIv.setOnClickListener { actionReDownloadItem(holder, item) }
                holder.root.setOnClickListener { presenter.onToggleActivate(item, false) }
            }

            3 -> {
                holder.actionIv.setOnClickListener { actionReDownloadItem(holder, item) }
                holder.root.setOnClickListener { presenter.onToggleActivate(item, true) }
            }

            4 -> {
                holder.actionIv.isClickable = false
                holder.root.setOnClickListener { presenter.onToggleActivate(item, false) }
            }

            // The row click for code 5 goes through actionUpdateItem, so the row redraws itself
            // once the presenter's dialog calls back.
            5 -> {
                holder.actionIv.isClickable = false
                holder.root.setOnClickListener { actionUpdateItem(holder, item) }
            }

            // Codes 6 and 7 use the row to stop the task identified by item.taskId.
            6, 7 -> {
                holder.actionIv.isClickable = false
                holder.root.setOnClickListener { presenter.actionStopChartDownloading(item.taskId) }
            }
            // Codes 9 and 10 split the row: the icon buys, the row toggles activation, again
            // differing only in the flag.
            9 -> {
                holder.actionIv.setOnClickListener { presenter.actionPurchaseChart(item) }
                holder.root.setOnClickListener { presenter.onToggleActivate(item, false) }
            }
            10 -> {
                holder.actionIv.setOnClickListener { presenter.actionPurchaseChart(item) }
                holder.root.setOnClickListener { presenter.onToggleActivate(item, true) }
            }
            // Selection mode: the checkbox reflects the selection list on every bind, so recycled
            // rows show the right mark; it is made non-clickable so only the row click changes it.
            11 -> {
                holder.checkBox.isChecked = isSelectedItem(item)
                holder.checkBox.isClickable = false
                holder.root.setOnClickListener { actionDeleteItem(holder, item) }
            }
            // Row click resumes the task by taskId.
            12 -> {
                holder.actionIv.isClickable = false
                holder.root.setOnClickListener { presenter.actionContinueChartDownloading(item.taskId) }
            }
            else -> {

            }
        }
    }

    /**
     * Replaces list and maps together. Any item whose stateCode is STATE_STARTED or
     * STATE_IN_PROGRESS triggers checkIsTaskRunning with its taskId and taskType, one call per
     * such item; the selection list is left untouched.
     */
    private fun setList(mapListPair: Pair<BiMap<Long, Int>, List<ShopItemState>>) {
        mMappingProductIdToPosition = mapListPair.first
        // BiMap.inverse returns a view backed by the same map, so both fields always agree with
        // each other.
        mMappingPositionToProductId = mapListPair.first.inverse()
        mShopItemList = mapListPair.second
        for (i in 0 until mShopItemList!!.size) {
            val item = mShopItemList!![i]
            if (item.stateCode == TaskStateConstants.STATE_STARTED || item.stateCode == TaskStateConstants.STATE_IN_PROGRESS) {
                presenter.checkIsTaskRunning(item.taskId, item.taskType)
            }
        }
    }

    private fun unSelectItem(item: ShopItemState) {
        val state = selectedItemsList.firstOrNull { state -> state.productId == item.productId }
        if (state != null) {
            selectedItemsList.remove(state)
        }
    }

    override fun getItemCount(): Int {
        // Adding 2 for header items:
        // 0 -> AirBP
        // 1 -> GeoNames
        // 2 .. n -> Regular charts
        return (mShopItemList?.size ?: 0) + 2
    }

    /**
     * Returns the live list, not a copy, so later selection changes show through to the caller.
     */
    fun getSelectedItems() = selectedItemsList

    /**
     * Header rows read their on/off value from the presenter on every bind rather than from this
     * adapter's state.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderAirBPItemViewHolder -> {
                holder.bindView(presenter.getAirBpOn())
                // The listener is attached after bindView has set the checkbox, and a click
                // anywhere on the header toggles the checkbox, which in turn reaches this
                // listener.
                holder.setOnCheckedChangeListener { buttonView, isChecked ->
                    presenter.actionAirBp(isChecked)
                }
            }
            is HeaderGeoNamesItemViewHolder -> {
                holder.bindView(presenter.getGeoNamesOn())
                holder.setOnCheckedChangeListener { buttonView, isChecked ->
                    presenter.actionGeoNames(isChecked)
                }
            }
            is ItemViewHolder -> {
                // Positions 0 and 1 are headers, so position 2 shows list index 0; with 5 items
                // getItemCount is 7 and position 6 shows index 4.
                val item = mShopItemList!![position - 2]

                holder.setTitle(item.name)
                holder.setSubTitle(item.subname)
                // The same code drives both the listeners and the visuals, so both calls must
                // receive the value computed here.
                val state = ShopItemUtils.getState(item, isActionModeDelete)
                setActionState(holder, item, state)
                holder.updateUIState(item, state)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both header types inflate the same layout; the two holder classes differ only in the
        // text and icon that bindView puts into it.
        return when (viewType) {
            ITEM_TYPE_HEADER_AIRBP -> {
                val view = inflater.inflate(R.layout.item_header_charts_list, parent, false)
                HeaderAirBPItemViewHolder(view)
            }
            ITEM_TYPE_HEADER_GEO_NAMES -> {
                val view = inflater.inflate(R.layout.item_header_charts_list, parent, false)
                HeaderGeoNamesItemViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_charts_list_state, parent, false)
                ItemViewHolder(view)
            }
        }
    }

    /**
     * Swaps in new data and redraws every row; the selection list survives because it matches by
     * productId.
     */
    fun resetList(mapListPair: Pair<BiMap<Long, Int>, List<ShopItemState>>) {
        setList(mapListPair)
        notifyDataSetChanged()
    }

    /**
     * Clears the selection on both entering and leaving delete mode. It does not notify the
     * adapter, so rows keep their old layout until they are bound again.
     */
    fun setModeDeletedMode(isDelete: Boolean) {
        isActionModeDelete = isDelete
        selectedItemsList.clear()
    }

    /**
     * Ignored outside delete mode. Rebuilds the selection from scratch with every item, reports
     * it, then rebinds all rows so each checkbox picks up isSelectedItem.
     */
    fun toggleSelectAll() {
        if (isActionModeDelete) {
            selectedItemsList.clear()
            for (i in mShopItemList!!.indices) {
                selectItem(mShopItemList!![i])
            }
            presenter.onSelectionChanged(selectedItemsList)
            notifyDataSetChanged()
        }
    }

    /**
     * Ignored outside delete mode; empties the selection, reports the empty list and rebinds so
     * all checkboxes clear.
     */
    fun toggleSelectNone() {
        if (isActionModeDelete) {
            selectedItemsList.clear()
            presenter.onSelectionChanged(selectedItemsList)
            notifyDataSetChanged()
        }
    }

    /**
     * Updates one row in place: the product id is mapped to its list index, that item gets the new
     * StateHolder, and only its row is redrawn. Unknown product ids return quietly.
     */
    fun updateItem(productId: Long, stateHolder: StateHolder) {
        // For example, a product mapped to index 4 is redrawn at adapter position 6.
        val position = mMappingProductIdToPosition!![productId] ?: return
        try {
            with(mShopItemList!![position]) {
                this?.let {
                    this.setStateHolder(stateHolder)
                    notifyItemChanged(position + 2 /* Adding 2 to count for 2 header items: AirBp and GeoNames */)
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("ChartListAdapter", e.message)
        }
    }

    /**
     * Fixed layout: the AirBP header is always first, the GeoNames header second, and every later
     * position is a chart row.
     */
    override fun getItemViewType(position: Int) = when (position) {
        0 -> ITEM_TYPE_HEADER_AIRBP
        1 -> ITEM_TYPE_HEADER_GEO_NAMES
        else -> ITEM_TYPE_ITEM
    }

    /**
     * Header row with an AirBP label, a logo drawn left of the title, and a checkbox for the
     * presenter's AirBP switch.
     */
    class HeaderAirBPItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.item_header_charts_list_title)
        val check: CheckBox = itemView.findViewById(R.id.item_header_charts_list_checkbox)

        fun bindView(on: Boolean) {
            with(title) {
                text = itemView.context.getString(R.string.lbl_airbp_locations)
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.bp_logo, 0, 0, 0)
            }
            check.isChecked = on

            // A tap on the whole header toggles the checkbox, so the tap goes through the same
            // checked-change listener as a tap on the box itself.
            itemView.setOnClickListener {
                check.toggle()
            }
        }

        fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
            check.setOnCheckedChangeListener(listener)
        }
    }

    /**
     * Same header layout as the AirBP one, labelled for GeoNames and with no logo.
     */
    class HeaderGeoNamesItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.item_header_charts_list_title)
        val check: CheckBox = itemView.findViewById(R.id.item_header_charts_list_checkbox)

        fun bindView(on: Boolean) {
            with(title) {
                text = itemView.context.getString(R.string.lbl_geo_names_locations)
            }
            check.isChecked = on

            itemView.setOnClickListener {
                check.toggle()
            }
        }

        fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
            check.setOnCheckedChangeListener(listener)
        }
    }

    /**
     * Holds one chart row's views. updateUIState sets every part that any state code changes, so a
     * recycled row shows nothing left over from its previous item in the shown branches.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: LinearLayout = itemView.findViewById(R.id.item_charts_list_root)
        private val title: TextView = itemView.findViewById(R.id.item_charts_list_title)
        private val subtitle: TextView = itemView.findViewById(R.id.item_charts_list_subtitle)
        private val daysLeftAndProgress: TextView = itemView.findViewById(R.id.item_charts_list_tv_info)
        /**
         * Days in the current calendar year, 365 or 366, fixed when the holder is created;
         * showDaysLeft uses it to switch from days to years.
         */
        private val daysInYear: Int = Calendar.getInstance().apply {
            time = Date()
        }.getActualMaximum(Calendar.DAY_OF_YEAR)
        val actionIv: ImageView = itemView.findViewById(R.id.item_charts_list_iv_action)
        val checkBox: CheckBox = itemView.findViewById(R.id.item_charts_list_check)
        private val statusAndSize: TextView = itemView.findViewById(R.id.item_charts_list_tv_status)
        private val updateRequiredRoot: View = itemView.findViewById(R.id.item_charts_list_update_required_root)
        val progress: ProgressBar = itemView.findViewById(R.id.item_charts_list_download_progress)
        private val progressPercents: TextView = itemView.findViewById(R.id.item_charts_list_download_progress_percents)

        /**
         * Clears the text as well as hiding it, so a later showDaysLeft or updateProgress starts
         * from empty.
         */
        private fun hideDaysLeft() {
            daysLeftAndProgress.visibility = View.GONE
            daysLeftAndProgress.text = null
        }

        /**
         * Resets bar and label to zero as well as hiding the label; the bar's own visibility is
         * not changed here.
         */
        private fun hideDownloadProgress() {
            progress.progress = 0
            progressPercents.text = "0%"
            progressPercents.visibility = View.GONE

        }

        /**
         * Makes the status line visible and sets its colour and string resource in one step.
         */
        private fun setStatus(textColor: Int, strId: Int) {
            statusAndSize.visibility = View.VISIBLE
            statusAndSize.setTextColor(textColor)
            statusAndSize.setText(strId)
        }

        /**
         * Shows whole years once daysLeft reaches a full year. With 365 days in the year, 200
         * gives years 0 and the days plural with 200, while 400 gives years 1 and the years plural
         * with 1; integer division drops the 35 remaining days.
         */
        private fun showDaysLeft(daysLeft: Int) {
            daysLeftAndProgress.visibility = View.VISIBLE
            val years = daysLeft / daysInYear
            if (years == 0) {
                daysLeftAndProgress.text =
                    itemView.context.resources.getQuantityString(R.plurals.chart_item_days_left, daysLeft, daysLeft)
            } else {
                daysLeftAndProgress.text =
                    itemView.context.resources.getQuantityString(R.plurals.chart_item_years_left, years, years)
            }
        }

        /**
         * Sets bar value and percent label together so they always show the same number.
         */
        private fun showDownloadProgress(textColor: Int, percentage: Int) {
            progress.progress = percentage
            progressPercents.setTextColor(textColor)
            progressPercents.text = "$percentage%"
            progressPercents.visibility = View.VISIBLE
        }

        /**
         * Shows the expired text in red on the days-left line.
         */
        private fun showExpiredLabel() {
            daysLeftAndProgress.visibility = View.VISIBLE
            daysLeftAndProgress.setTextColor(ContextCompat.getColor(itemView.context, R.color.rr_red_one))
            daysLeftAndProgress.setText(R.string.lbl_chart_list_item_expired)
        }

        /**
         * The checkbox and the action icon share one slot: showing one always hides the other.
         */
        private fun showHideCheckBox(show: Boolean) {
            actionIv.visibility = if (show) View.GONE else View.VISIBLE
            checkBox.visibility = if (show) View.VISIBLE else View.GONE
        }

        /**
         * The purchase background goes on the root, and passing false removes it by setting a null
         * background.
         */
        private fun showHidePurchaseBackground(show: Boolean) {
            val background =
                if (show) ContextCompat.getDrawable(itemView.context, R.drawable.chart_item_purchase_background) else null
            // Above JELLY_BEAN the background property is set directly; the older path uses
            // setBackgroundDrawable, which is why updateUIState carries @Suppress("DEPRECATION").
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                root.background = background
            else
                root.setBackgroundDrawable(background)
        }

        private fun showHideUpdateRequired(show: Boolean) {
            updateRequiredRoot.visibility = if (show) View.VISIBLE else View.GONE
        }

        /**
         * A positive byte size is shown formatted in white. Zero or a negative size falls back to
         * the purchase label through setStatus with colour 0.
         */
        private fun showSize(sizeBytes: Long) {
            if (sizeBytes > 0) {
                statusAndSize.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                statusAndSize.visibility = View.VISIBLE
                statusAndSize.text = ShopItemUtils.getProductFileSize(sizeBytes)
            } else {
                setStatus(0, R.string.lbl_chart_item_purchase)
            }
        }

        /**
         * Builds text such as "12 MB / 48 MB" from downloaded and total sizes through
         * Utils.readableFileSizeMB.
         */
        private fun updateProgress(item: ShopItemState) {
            val progressString = Utils.readableFileSizeMB(item.downloadedSize) + " / " + Utils.readableFileSizeMB(item.getTotalSize())
            daysLeftAndProgress.text = progressString
        }

        fun setSubTitle(subTitle: String) {
            subtitle.text = subTitle
        }

        fun setTitle(titleStr: String) {
            title.text = titleStr
        }

        @Suppress("DEPRECATION")
        fun updateUIState(item: ShopItemState, state: Int) {
            when (state) {
                // Unpurchased look: green purchase status, purchase icon and the purchase
                // background.
                0 -> {
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color13_bright_green),
                        R.string.lbl_chart_item_purchase
                    )
                    showHideUpdateRequired(false)
                    hideDaysLeft()
                    hideDownloadProgress()
                    actionIv.setImageResource(R.drawable._ic_action_purchase)
                    showHidePurchaseBackground(true)
                    showHideCheckBox(false)
                }
                // Size line instead of a status, with days left and the download icon.
                1 -> {
                    showSize(item.getFileSize())
                    showHideUpdateRequired(false)
                    showDaysLeft(item.days)
                    hideDownloadProgress()
                    actionIv.setImageResource(R.drawable._ic_chart_item_download)
                    showHidePurchaseBackground(false)
                    showHideCheckBox(false)
                }
                2 -> {
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color14_green),
                        R.string.lbl_chart_list_item_activated
                    )
                    showHideUpdateRequired(false)
                    showDaysLeft(item.days)
                    hideDownloadProgress()
                    actionIv.setImageResource(R.drawable._ic_chart_item_redownload)
                    showHidePurchaseBackground(false)
                    showHideCheckBox(false)
                }
                3 -> {
                    showDaysLeft(item.days)
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color10_bright_red),
                        R.string.lbl_chart_list_item_disabled
                    )
                    showHideUpdateRequired(false)
                    hideDownloadProgress()
                    actionIv.setImageResource(R.drawable._ic_chart_item_redownload)
                    showHidePurchaseBackground(false)
                    showHideCheckBox(false)
                }
                4 -> {
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color14_green),
                        R.string.lbl_chart_list_item_activated
                    )
                    showDaysLeft(item.days)
                    hideDownloadProgress()
                    // Codes 4 and 5 add the update-required strip; they differ only in the
                    // activated or disabled status.
                    showHideUpdateRequired(true)
                    actionIv.setImageResource(R.drawable._ic_action_update)
                    showHidePurchaseBackground(false)
                    showHideCheckBox(false)
                }
                5 -> {
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color10_bright_red),
                        R.string.lbl_chart_list_item_disabled
                    )
                    showDaysLeft(item.days)
                    hideDownloadProgress()
                    showHideUpdateRequired(true)
                    actionIv.setImageResource(R.drawable._ic_action_update)
                    showHidePurchaseBackground(false)
                    showHideCheckBox(false)
                }
                // Code 6 is also drawn straight from the re-download and update callbacks.
                6 -> {
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color6_blue),
                        R.string.lbl_loading_chart_information
                    )
                    showHideUpdateRequired(false)
                    hideDownloadProgress()
                    // INVISIBLE rather than GONE keeps the line's space in the layout.
                    daysLeftAndProgress.visibility = View.INVISIBLE
                    actionIv.setImageResource(R.drawable._ic_action_pause)
                    showHidePurchaseBackground(false)
                    showHideCheckBox(false)
                }

                // The zero check prevents division by zero; with no total known, progress and the
                // days/progress line are hidden.
                12 -> {
                    if (item.totalSize != 0L) {
                        // Multiplying before dividing keeps precision in Long: 30 MB of 120 MB
                        // gives 3000 / 120 = 25, whereas dividing first would give 0.
                        val percentage = (item.downloadedSize * 100 / item.totalSize).toInt()
                        showDownloadProgress(ContextCompat.getColor(itemView.context, R.color.color1_bright_gray), percentage)
                        // Here the days-left line is reused to show downloaded over total size.
                        updateProgress(item)
                        daysLeftAndProgress.visibility = View.VISIBLE
                    } else {
                        hideDownloadProgress()
                        hideDaysLeft()
                    }
                    showHideUpdateRequired(false)
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color7_dark_blue),
                        R.string.lbl_chart_item_paused
                    )
                    actionIv.setImageResource(R.drawable._ic_action_play)
                    showHidePurchaseBackground(false)
                    showHideCheckBox(false)
                }

                // Same progress path as code 12, drawn in blue with the in-progress status and a
                // pause icon.
                7 -> {
                    if (item.totalSize != 0L) {
                        val percentage = (item.downloadedSize * 100 / item.totalSize).toInt()
                        showDownloadProgress(ContextCompat.getColor(itemView.context, R.color.color6_blue), percentage)
                        updateProgress(item)
                        daysLeftAndProgress.visibility = View.VISIBLE
                    } else {
                        hideDownloadProgress()
                        hideDaysLeft()
                    }
                    showHideUpdateRequired(false)
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color6_blue),
                        R.string.lbl_chart_item_in_progress
                    )
                    actionIv.setImageResource(R.drawable._ic_action_pause)
                    showHidePurchaseBackground(false)
                    showHideCheckBox(false)
                }
                // Expired look: red status, no days line, purchase icon and background.
                8 -> {
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color15_red),
                        R.string.lbl_chart_list_item_expired
                    )
                    hideDaysLeft()
                    showHideUpdateRequired(false)
                    hideDownloadProgress()
                    progress.progress = 0
                    actionIv.setImageResource(R.drawable._ic_action_purchase)
                    showHidePurchaseBackground(true)
                    showHideCheckBox(false)
                }
                // Codes 9 and 10 keep the activated or disabled status and add the red expired
                // label on the days line.
                9 -> {
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color14_green),
                        R.string.lbl_chart_list_item_activated
                    )
                    showExpiredLabel()
                    showHideUpdateRequired(false)
                    hideDownloadProgress()
                    progress.progress = 0
                    actionIv.setImageResource(R.drawable._ic_action_purchase)
                    showHidePurchaseBackground(true)
                    showHideCheckBox(false)
                }

                10 -> {
                    setStatus(
                        ContextCompat.getColor(itemView.context, R.color.color10_bright_red),
                        R.string.lbl_chart_list_item_disabled
                    )
                    showExpiredLabel()
                    showHideUpdateRequired(false)
                    hideDownloadProgress()
                    progress.progress = 0
                    actionIv.setImageResource(R.drawable._ic_action_purchase)
                    showHidePurchaseBackground(true)
                    showHideCheckBox(false)
                }
                // Selection layout: no action icon is set because showHideCheckBox(true) hides it
                // in favour of the checkbox, whose checked state was set in setActionState.
                11 -> {
                    showSize(item.getFileSize())
                    showHideUpdateRequired(false)
                    showDaysLeft(item.days)
                    hideDownloadProgress()
                    showHidePurchaseBackground(false)
                    showHideCheckBox(true)
                }
            }
        }
    }

}
