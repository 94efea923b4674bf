/*
 * Shows generated route options as a sortable table in a bottom-sheet dialog. The host calls
 * newInstance to set the items, selection, loading flag, sort column, sort order and listener
 * before the fragment is created. onCreate builds the row adapter from those fields, and
 * onCreateDialog inflates the views and wires the loading buttons and column sort buttons. The
 * host then pushes updates through refreshItems and refreshLoading, which need both steps done
 * first. Tapping a row's errors/warnings swaps the list for a tabbed detail panel, and while it is
 * open, sort changes are ignored.
 */
package com.DradeNor.activity.quickfile.autorouter

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.DradeNor.R
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterColumn
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemAdapter
import com.DradeNor.activity.quickfile.autorouter.adapter.AutorouterItemModel
import com.DradeNor.activity.quickfile.autorouter.adapter.FlightItemViewHolder
import com.DradeNor.dialogs.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import java.util.UUID

class AutorouterDialog : BottomSheetDialog() {

    /**
     * Callbacks to the host. onActionHideDialog carries the current sort column and order so the
     * host can pass them to newInstance the next time it opens the dialog.
     */
    interface ActionListener {
        fun onItemSelect(selectedItemUUID: UUID)
        fun onActionStartLoading()
        fun onActionStopLoading()
        fun onActionHideDialog(sortColumn: AutorouterColumn, sortOrder: SortButton.Companion.Order)
    }

    override val dialogTag: String get() = TAG

    override val heightCoefficientPortrait: Double get() = 0.8

    lateinit var title: TextView
    lateinit var subTitle: TextView
    lateinit var reloadBtn: View
    lateinit var loadingBtn: View
    lateinit var loadingIcon: ImageView
    lateinit var flightsList: RecyclerView
    lateinit var emptyView: View
    lateinit var colEet: SortButton
    lateinit var colDistance: SortButton
    lateinit var colGCD: SortButton
    lateinit var colFlightLevel: SortButton
    lateinit var colBurn: SortButton
    lateinit var colWS: SortButton
    lateinit var colEETIcon: ImageView
    lateinit var colDistanceIcon: ImageView
    lateinit var colGCDIcon: ImageView
    lateinit var colFlightLevelIcon: ImageView
    lateinit var colBurnIcon: ImageView
    lateinit var colWSIcon: ImageView

    lateinit var errorWarningsView: View
    lateinit var errorWarningsViewItem: View
    lateinit var errorWarningsViewTabs: TabLayout
    lateinit var errorWarningsViewPager: ViewPager

    /**
     * Set only by newInstance. Any button tap or row selection before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var actionListener: ActionListener

    /**
     * Turns a full 360 degrees (-90 to 270) around the view's centre every 700 ms, repeating
     * forever. The linear interpolator keeps the speed constant. onStart starts it on loadingIcon.
     */
    private val rotateAnimation: RotateAnimation = RotateAnimation(
        -90f, 270f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = 700
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    }

    /**
     * Start and stop tell the host first, then switch the local loading UI right away without
     * waiting for the host to call refreshLoading. Close reports the sort state before dismissing,
     * because the dialog is not cancelable.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener {
        when(it?.id) {
            R.id.frg_dlg_autorouter_close_btn -> {
                actionListener.onActionHideDialog(sortColumn, sortOrder)
                dismiss()
            }
            R.id.frg_dlg_autorouter_stop_loading_btn -> {
                actionListener.onActionStopLoading()
                refreshLoading(false)
            }
            R.id.frg_dlg_autorouter_start_loading_btn -> {
                actionListener.onActionStartLoading()
                refreshLoading(true)
            }
            else -> {}
        }
    }

    private val sortChangeListener: SortButton.OnSortChangeListener = object : SortButton.OnSortChangeListener {
        override fun onSortChange(view: SortButton, order: SortButton.Companion.Order) {
            // While the errors/warnings panel replaces the list, header taps change neither the
            // adapter order nor the stored sort.
            if (!isListVisible) return

            val column = when(view.id) {
                R.id.frg_dlg_autorouter_col_eet -> AutorouterColumn.COL_EET
                R.id.frg_dlg_autorouter_col_distance -> AutorouterColumn.COL_DISTANCE
                R.id.frg_dlg_autorouter_col_gcd -> AutorouterColumn.COL_GCD
                R.id.frg_dlg_autorouter_col_flight_level -> AutorouterColumn.COL_FLIGHT_LEVEL
                R.id.frg_dlg_autorouter_col_burn -> AutorouterColumn.COL_BURN
                R.id.frg_dlg_autorouter_col_ws -> AutorouterColumn.COL_WS
                else -> sortColumn
            }
            // sortOrder must be stored before refreshColumnsState, which reads it to style the new
            // column. sortColumn is updated inside that call, after it is compared with the old
            // value. Example: sorted by Burn ASC, the user taps EET and gets DESC. The adapter
            // sorts EET descending, Burn goes back to plain text with no arrow and an OFF state,
            // EET turns bold with the up arrow, and sortColumn becomes COL_EET.
            sortOrder = order
            itemAdapter.sortItems(column, order == SortButton.Companion.Order.ASC)
            refreshColumnsState(column)
        }
    }

    /**
     * A random value matches no row until newInstance supplies the real selection.
     */
    private var selectedItemUUID: UUID = UUID.randomUUID()

    /**
     * Defaults to true, so the title and buttons start in the generating state unless newInstance
     * says otherwise.
     */
    private var isLoading: Boolean = true

    /**
     * False while the errors/warnings panel is shown. It gates sort changes and the list's
     * visibility in updateEmptyViewVisibility.
     */
    private var isListVisible: Boolean = true

    /**
     * Placeholder put into the Burn column title until items that carry fuel units arrive.
     */
    private var fuelUnits: String = "---"

    private var sortColumn: AutorouterColumn = AutorouterColumn.COL_BURN

    private var sortOrder: SortButton.Companion.Order = SortButton.Companion.Order.ASC

    /**
     * Read only in onCreate as the adapter's starting content. refreshItems sends later lists
     * straight to the adapter and does not update this field.
     */
    private var items: List<AutorouterItemModel> = listOf()

    private lateinit var itemAdapter: AutorouterItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MaterialDialog)
        // Back and outside taps do not dismiss. The dialog closes only through the close button
        // (which reports the sort) or a flight click.
        isCancelable = false

        val layoutInflater = LayoutInflater.from(context)

        // The adapter gets a mutable copy of the starting items, the selected UUID and the loading
        // flag. It is then sorted once so the first draw matches the header state.
        itemAdapter = AutorouterItemAdapter(
            layoutInflater,
            items.toMutableList(),
            selectedItemUUID, isLoading,
            AutorouterAutorouterItemAdapterClickListener()
        )
        itemAdapter.sortItems(sortColumn, sortOrder == SortButton.Companion.Order.ASC)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(context)

        val dialogView: View = layoutInflater.inflate(R.layout.frg_dlg_autorouter, null)

        title = dialogView.findViewById(R.id.frg_dlg_autorouter_title)
        subTitle = dialogView.findViewById(R.id.frg_dlg_autorouter_subtitle)
        dialogView.findViewById<View>(R.id.frg_dlg_autorouter_close_btn).setOnClickListener(clickListener)
        reloadBtn = dialogView.findViewById<View>(R.id.frg_dlg_autorouter_start_loading_btn).apply { setOnClickListener(clickListener) }
        loadingBtn = dialogView.findViewById<View>(R.id.frg_dlg_autorouter_stop_loading_btn).apply { setOnClickListener(clickListener) }
        loadingIcon = dialogView.findViewById(R.id.frg_dlg_autorouter_loading_indicator)
        colEet = dialogView.findViewById<SortButton>(R.id.frg_dlg_autorouter_col_eet).apply { setOnSortChangeListener(sortChangeListener) }
        colDistance = dialogView.findViewById<SortButton>(R.id.frg_dlg_autorouter_col_distance).apply { setOnSortChangeListener(sortChangeListener) }
        colGCD = dialogView.findViewById<SortButton>(R.id.frg_dlg_autorouter_col_gcd).apply { setOnSortChangeListener(sortChangeListener) }
        colFlightLevel = dialogView.findViewById<SortButton>(R.id.frg_dlg_autorouter_col_flight_level).apply { setOnSortChangeListener(sortChangeListener) }
        colBurn = dialogView.findViewById<SortButton>(R.id.frg_dlg_autorouter_col_burn).apply { setOnSortChangeListener(sortChangeListener) }
        colWS = dialogView.findViewById<SortButton>(R.id.frg_dlg_autorouter_col_ws).apply { setOnSortChangeListener(sortChangeListener) }
        colEETIcon = dialogView.findViewById(R.id.frg_dlg_autorouter_col_eet_icon)
        colDistanceIcon = dialogView.findViewById(R.id.frg_dlg_autorouter_col_distance_icon)
        colGCDIcon = dialogView.findViewById(R.id.frg_dlg_autorouter_col_gcd_icon)
        colFlightLevelIcon = dialogView.findViewById(R.id.frg_dlg_autorouter_col_flight_level_icon)
        colBurnIcon = dialogView.findViewById(R.id.frg_dlg_autorouter_col_burn_icon)
        colWSIcon = dialogView.findViewById(R.id.frg_dlg_autorouter_col_ws_icon)

        flightsList = dialogView.findViewById<RecyclerView>(R.id.frg_dlg_autorouter_list).apply {
            layoutManager = LinearLayoutManager(this@AutorouterDialog.context)
            adapter = itemAdapter
        }
        errorWarningsView = dialogView.findViewById(R.id.frg_dlg_autorouter_error_warnings)
        errorWarningsViewItem = errorWarningsView.findViewById(R.id.item_autorouter_errors_warnings_item)
        errorWarningsViewTabs = errorWarningsView.findViewById(R.id.item_autorouter_errors_warnings_tabs)
        errorWarningsViewPager = errorWarningsView.findViewById(R.id.item_autorouter_errors_warnings_view_pager)
        emptyView = dialogView.findViewById(R.id.frg_dlg_autorouter_empty)

        // initColumnsState sets the active SortButton's own state. refreshColumnsState is then
        // called with the same column, so it takes the equal branch and only applies bold text and
        // the arrow.
        initColumnsState(sortColumn, sortOrder)
        refreshColumnsState(sortColumn)
        refreshSubtitle()

        val builder = AlertDialog.Builder(context)
        builder.setView(dialogView)
        val dialog = builder.create()
        // The window has to exist, so this runs after builder.create().
        setupDialogPresentation(dialog.window)

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // The views exist by now, so the stored loading flag, possibly set by newInstance, can be
        // applied. The rotation restarts on every onStart.
        refreshLoading(isLoading)
        loadingIcon.startAnimation(rotateAnimation)
    }

    /**
     * An empty list keeps the previous fuel units. Otherwise the first item's units are used for
     * the whole table. The adapter re-sorts the new list by the current column and order, then the
     * subtitle counts and the Burn title are rebuilt.
     */
    fun refreshItems(items: List<AutorouterItemModel>) {
        val isEmpty = items.isEmpty()
        if(!isEmpty) {
            fuelUnits = items.first().fuelUnits
        }
        itemAdapter.refreshItems(items, sortColumn, sortOrder == SortButton.Companion.Order.ASC)
        refreshSubtitle()
        refreshFuelUnits()
    }

    /**
     * Swaps the title text and which of the reload and stop buttons is visible. The empty view
     * appears only when the adapter has no rows and loading has finished. For example, a stop with
     * zero rows shows the empty view, while zero rows during loading keeps the list.
     */
    fun refreshLoading(loading: Boolean) {
        this.isLoading = loading

        itemAdapter.showHideLoadingItem(loading)

        title.setText(
            when(this.isLoading) {
                true -> R.string.lbl_autorouter_title_generating_routes
                false -> R.string.lbl_autorouter_title_routes
            }
        )
        reloadBtn.visibility = if(this.isLoading) View.GONE else View.VISIBLE
        loadingBtn.visibility = if(this.isLoading) View.VISIBLE else View.GONE

        updateEmptyViewVisibility(itemAdapter.isEmpty() && !this.isLoading)
    }

    /**
     * With the same column, the current order is re-applied. With a new column, the old column's
     * text, arrow and button state are first reset to OFF, then the new column gets sortOrder, and
     * only then is sortColumn replaced. The reset uses the old value, so the assignment must stay
     * last.
     */
    internal fun refreshColumnsState(newSortColumn: AutorouterColumn) {
        if(newSortColumn == sortColumn) {

            refreshColumnTextHighlight(sortColumn, sortOrder)
            refreshColumnArrowIcon(sortColumn, sortOrder)

        } else {

            refreshColumnTextHighlight(sortColumn, SortButton.Companion.Order.OFF)
            refreshColumnArrowIcon(sortColumn, SortButton.Companion.Order.OFF)
            initColumnsState(sortColumn, SortButton.Companion.Order.OFF)

            refreshColumnTextHighlight(newSortColumn, sortOrder)
            refreshColumnArrowIcon(newSortColumn, sortOrder)

            sortColumn = newSortColumn
        }
    }

    /**
     * Touches only the one SortButton for the given column. The other buttons keep whatever state
     * they already had.
     */
    private fun initColumnsState(column: AutorouterColumn, sortOrder: SortButton.Companion.Order) {
        when(column) {
            AutorouterColumn.COL_EET -> colEet.setSortState(sortOrder)
            AutorouterColumn.COL_DISTANCE -> colDistance.setSortState(sortOrder)
            AutorouterColumn.COL_GCD -> colGCD.setSortState(sortOrder)
            AutorouterColumn.COL_FLIGHT_LEVEL -> colFlightLevel.setSortState(sortOrder)
            AutorouterColumn.COL_BURN -> colBurn.setSortState(sortOrder)
            AutorouterColumn.COL_WS -> colWS.setSortState(sortOrder)
        }
    }

    /**
     * Rebuilds the Burn title with the current units and bolds its first four characters only
     * while Burn is the active sort. The formatted title must be at least four characters long, or
     * setSpan throws.
     */
    private fun refreshFuelUnits() {
        val burnTitle = SpannableStringBuilder(getString(R.string.lbl_autorouter_col_burn, fuelUnits))
        if(sortColumn == AutorouterColumn.COL_BURN && sortOrder != SortButton.Companion.Order.OFF) {
            burnTitle.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        colBurn.text = burnTitle
    }

    private fun refreshSubtitle() {
        // Counts rows whose validity is Valid. For example, 5 rows with 3 valid format the
        // subtitle with the arguments 5 and 3.
        val validRoutesNumber = itemAdapter.items.filter { it.routeValidity == AutorouterItemModel.Validity.Valid }.size
        subTitle.text = getString(R.string.lbl_autorouter_subtitle, itemAdapter.items.size, validRoutesNumber)
    }

    /**
     * Most columns bold the whole label through the typeface. GCD and Burn rebuild their text and
     * bold only a leading span (3 and 4 characters), leaving the rest, such as the fuel units,
     * regular.
     */
    private fun refreshColumnTextHighlight(column: AutorouterColumn, sortOrder: SortButton.Companion.Order) {
        when(column) {
            AutorouterColumn.COL_EET -> colEet.setTypeface(if(sortOrder == SortButton.Companion.Order.OFF) Typeface.DEFAULT else Typeface.DEFAULT_BOLD)
            AutorouterColumn.COL_DISTANCE -> colDistance.setTypeface(if(sortOrder == SortButton.Companion.Order.OFF) Typeface.DEFAULT else Typeface.DEFAULT_BOLD)
            AutorouterColumn.COL_GCD -> colGCD.text = SpannableStringBuilder(getString(R.string.lbl_autorouter_col_gcd)).also {
                if(sortOrder != SortButton.Companion.Order.OFF) it.setSpan(StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            AutorouterColumn.COL_FLIGHT_LEVEL -> colFlightLevel.setTypeface(if(sortOrder == SortButton.Companion.Order.OFF) Typeface.DEFAULT else Typeface.DEFAULT_BOLD)
            AutorouterColumn.COL_BURN -> colBurn.text = SpannableStringBuilder(getString(R.string.lbl_autorouter_col_burn, fuelUnits)).also {
                if(sortOrder != SortButton.Companion.Order.OFF) it.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            AutorouterColumn.COL_WS -> colWS.setTypeface(if(sortOrder == SortButton.Companion.Order.OFF) Typeface.DEFAULT else Typeface.DEFAULT_BOLD)
        }
    }

    /**
     * Maps a column to its arrow view, then styles that view with the overload below.
     */
    private fun refreshColumnArrowIcon(column: AutorouterColumn, sortOrder: SortButton.Companion.Order) {
        val iconView = when(column) {
            AutorouterColumn.COL_EET -> colEETIcon
            AutorouterColumn.COL_DISTANCE -> colDistanceIcon
            AutorouterColumn.COL_GCD -> colGCDIcon
            AutorouterColumn.COL_FLIGHT_LEVEL -> colFlightLevelIcon
            AutorouterColumn.COL_BURN -> colBurnIcon
            AutorouterColumn.COL_WS -> colWSIcon
        }
        refreshColumnArrowIcon(iconView, sortOrder)
    }

    /**
     * ASC shows the down-arrow drawable and DESC the up-arrow. OFF uses INVISIBLE rather than
     * GONE, so the icon keeps its space and the header does not shift.
     */
    private fun refreshColumnArrowIcon(iconView: ImageView, sortOrder: SortButton.Companion.Order) {
        when (sortOrder) {
            SortButton.Companion.Order.OFF ->
                iconView.visibility = View.INVISIBLE
            SortButton.Companion.Order.ASC -> {
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(
                    AppCompatResources.getDrawable(
                        iconView.context!!,
                        R.drawable.v_ic_arrow_down_selector
                    )
                )
            }
            SortButton.Companion.Order.DESC -> {
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(
                    AppCompatResources.getDrawable(
                        iconView.context!!,
                        R.drawable.v_ic_arrow_up_selector
                    )
                )
            }
        }
    }

    /**
     * The list is hidden either when the empty view shows or when the errors/warnings panel has
     * replaced it. The empty view depends only on the flag passed in.
     */
    private fun updateEmptyViewVisibility(isVisible: Boolean) {
        flightsList.visibility = if(isVisible || !isListVisible) View.GONE else View.VISIBLE
        emptyView.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Handles row callbacks from the adapter. It opens and closes the errors/warnings panel that
     * temporarily replaces the list.
     */
    inner class AutorouterAutorouterItemAdapterClickListener : AutorouterItemAdapter.FlightActionListener {

        /**
         * Creates a new pager adapter for the three message lists and adds one tab per page. Old
         * page and tab listeners are removed before new ones are added, so opening the panel again
         * does not stack them. The two listeners keep swipes and tab taps in step.
         */
        private fun initTabsErrorWarnings(validationErrors: List<String>, errorsWarnings: List<String>, atcRemarks: List<String>) {
            val adapter = ErrorsWarningsPagerAdapter(context!!, validationErrors, errorsWarnings, atcRemarks)
            errorWarningsViewPager.adapter = adapter
            errorWarningsViewTabs.removeAllTabs()
            for (i in 0 until adapter.count) {
                errorWarningsViewTabs.addTab(errorWarningsViewTabs.newTab().setText(adapter.getPageTitle(i)))
            }

            errorWarningsViewPager.clearOnPageChangeListeners()
            errorWarningsViewTabs.clearOnTabSelectedListeners()
            errorWarningsViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(errorWarningsViewTabs))

            errorWarningsViewTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    errorWarningsViewPager.currentItem = tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }

        /**
         * Reuses a row view holder on the panel's header item to show the chosen route, using a
         * darker grey when it is the selected route. Its close button brings the list back and
         * re-applies the current sort styling through the same-column branch of
         * refreshColumnsState.
         */
        private fun initHeaderItemView(itemModel: AutorouterItemModel) {
            FlightItemViewHolder(errorWarningsViewItem).apply {
                bindView(itemModel)

                showErrorCloseBtn()

                setItemBackgroundColor(if(itemModel.uuid == selectedItemUUID) R.color.rr_dark_grey_two else R.color.rr_dark_grey_four)
                setBackgroundDividerColor(ContextCompat.getColor(context!!, R.color.rr_yellow_one))

                setErrorsWarningsClickListener(itemModel, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        updateListVisibility(true)
                        this@AutorouterDialog.refreshColumnsState(sortColumn)
                    }
                })
            }
        }

        /**
         * Sets isListVisible together with the views, so sort taps are ignored exactly while the
         * panel is shown.
         */
        internal fun updateListVisibility(isVisible: Boolean) {
            isListVisible = isVisible
            flightsList.visibility = if(isVisible) View.VISIBLE else View.GONE
            errorWarningsView.visibility = if(isVisible) View.GONE else View.VISIBLE
        }

        /**
         * Only the header styling is turned off. The SortButton state and the stored sort stay as
         * they were, so closing the panel restores them without re-sorting.
         */
        override fun onErrorsWarningsClick(itemModel: AutorouterItemModel) {
            refreshColumnTextHighlight(sortColumn, SortButton.Companion.Order.OFF)
            refreshColumnArrowIcon(sortColumn, SortButton.Companion.Order.OFF)
            updateListVisibility(false)
            initHeaderItemView(itemModel)
            initTabsErrorWarnings(itemModel.validationErrors, itemModel.errorsWarnings, itemModel.atcRemarks)
        }

        /**
         * Reports the choice and closes the dialog without calling onActionHideDialog.
         */
        override fun onFlightClick(itemUUID: UUID) {
            actionListener.onItemSelect(itemUUID)
            dismiss()
        }

        /**
         * Records the selection locally, which the errors/warnings header uses for its background,
         * and keeps the dialog open.
         */
        override fun onFlightSelect(itemUUID: UUID) {
            selectedItemUUID = itemUUID
            actionListener.onItemSelect(itemUUID)
        }
    }

    companion object {

        /**
         * Returned by the dialogTag override.
         */
        val TAG = AutorouterDialog::class.java.simpleName
        const val heightCoefficientPortrait = 0.8

        /**
         * Sets private fields directly on the new fragment, so it must be called before the
         * fragment is shown, since onCreate reads them. The fuel units come from the first item,
         * or "---" when the list is empty.
         */
        @JvmStatic
        fun newInstance(
                items: List<AutorouterItemModel>,
                selectedItemUUID: UUID,
                loading: Boolean,
                sortColumn: AutorouterColumn,
                sortOrder: SortButton.Companion.Order,
                actionListener: ActionListener
        ): AutorouterDialog {
            val fragment = AutorouterDialog()
            fragment.isLoading = loading
            fragment.items = items
            fragment.selectedItemUUID = selectedItemUUID
            fragment.sortColumn = sortColumn
            fragment.sortOrder = sortOrder
            fragment.actionListener = actionListener
            fragment.fuelUnits = if(items.isNotEmpty()) items.first().fuelUnits else "---"
            return fragment
        }
    }
}
