/*
 * Drives the map's control overlay: a main button opens and closes the menu, four
 * ExpandableLinearLayout groups choose the weather, airways, airports and waypoints layers, and
 * other buttons open the scratchpad and charts and hide all layers. Each layer's chosen state
 * lives in the companion object, so it outlives this controller. On construction each group shows
 * the item for its stored state. Each later selection converts the item id back to a
 * WGModel.NextWGObject constant, stores it and forwards it to the OnActionListener. Expanding one
 * group collapses the other three. While the menu is open a Handler closes it after 70 seconds,
 * and every expand or selection restarts that countdown.
 */
package com.DradeNor.map.controls

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.DradeNor.R
import com.DradeNor.globe.wg.drawapi.WGModel

class MapControlsOverlayController(
    rootView: View,
    private val listener: OnActionListener
) {
    companion object {
        /**
         * 70000 ms, that is 70 seconds, before an open menu closes itself.
         */
        private const val AUTO_COLLAPSE_TIME_OUT = 70000L

        /**
         * Companion fields are shared by all instances and live as long as the process, so a newly
         * built controller restores the last chosen layers.
         */
        var weatherState: Int = WGModel.NextWGObject.WEATHER_GROUP_OFF
        var airwaysState: Int = WGModel.NextWGObject.AW_GROUP_OFF
        var airportsState: Int = WGModel.NextWGObject.ARP_GROUP_OFF
        var waypointsState: Int = WGModel.NextWGObject.WPT_GROUP_OFF
        /**
         * When false, every layer is reported to the listener as off while the four states above
         * keep the user's choices.
         */
        var enableMapActions = true // hide / show map actions
    }

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the constructing
     * thread; the controller must be created on a thread that has one, such as the main thread.
     */
    private val handler = Handler() // auto collapse controls

    private val overlayView: ConstraintLayout = rootView.findViewById(R.id.view_map_controls_overlay)

    private val btnMain: ImageView = rootView.findViewById(R.id.view_map_controls_overlay_btn_main)
    private val btnMapScratchpad: ImageView = rootView.findViewById(R.id.view_map_controls_overlay_scratchpad)
    private val btnMapControlsHide: ImageView = rootView.findViewById(R.id.view_map_controls_overlay_hide)
    private val btnMapControlsCharts: ImageView = rootView.findViewById(R.id.view_map_controls_overlay_charts)

    private val ellMapActionWaypoints: ExpandableLinearLayout = rootView.findViewById(R.id.view_map_controls_overlay_waypoints)
    private val ellMapActionAirports: ExpandableLinearLayout = rootView.findViewById(R.id.view_map_controls_overlay_airports)
    private val ellMapActionAirways: ExpandableLinearLayout = rootView.findViewById(R.id.view_map_controls_overlay_airways)
    private val ellMapActionWX: ExpandableLinearLayout = rootView.findViewById(R.id.view_map_controls_overlay_wx)
    /**
     * Whether the menu is open; showHideMenus keeps it in step with the main button's look.
     */
    private var showOverlay = false

    interface OnActionListener {
        fun onSelectWaypointsState(state: Int)
        fun onSelectWeatherState(state: Int)
        fun onSelectAirwaysState(state: Int)
        fun onSelectAirportsState(state: Int)
        fun onOpenScratchpad()
        fun onOpenCharts()
    }

    /**
     * Runs when the countdown ends and closes the menu the same way a main-button press on an open
     * menu would.
     */
    private val autoCollapseRunnable = object : Runnable {
        override fun run() {
            showOverlay = false

            showHideMenus(showOverlay)
            showHideActions(showOverlay)
        }
    }

    init {
        // Opening fades the action buttons in and starts the countdown; closing fades them out and
        // cancels it.
        btnMain.setOnClickListener {
            showOverlay = !showOverlay

            showHideMenus(showOverlay)
            showHideActions(showOverlay)
        }

        btnMapControlsHide.setOnClickListener {
            Toast.makeText(btnMapControlsHide.context, "Not implemented", Toast.LENGTH_SHORT).show()
        }

        btnMapControlsCharts.setOnClickListener {
            listener.onOpenCharts()
        }

        btnMapScratchpad.setOnClickListener {
            listener.onOpenScratchpad()
        }

        // Each init call preselects the stored state and registers that group's listener;
        // initHideMapLayers then sets the hide button's icon and click handling.
        initWeatherControls()
        initAirwaysControls()
        initAirportsControls()
        initWaypointsControls()
        initHideMapLayers()

        // Applies the starting closed state: all groups collapsed, no pending countdown, and the
        // main button in its open style.
        showHideMenus(showOverlay)
    }

    /**
     * Removing first keeps a single pending close, so each call restarts the 70 second countdown
     * instead of queuing another.
     */
    private fun autoCollapse() {
        handler.removeCallbacks(autoCollapseRunnable)
        handler.postDelayed(autoCollapseRunnable, AUTO_COLLAPSE_TIME_OUT)
    }

    private fun initAirportsControls() {
        // init view
        val selectedId = when (airportsState) {
            WGModel.NextWGObject.ARP_GROUP_IFR -> R.id.view_map_controls_overlay_airports_ifr
            WGModel.NextWGObject.ARP_GROUP_VFR -> R.id.view_map_controls_overlay_airports_vfr
            WGModel.NextWGObject.ARP_GROUP_ALL -> R.id.view_map_controls_overlay_airports_all
            WGModel.NextWGObject.ARP_GROUP_HP -> R.id.view_map_controls_overlay_airports_hp
            else -> R.id.view_map_controls_overlay_airports_off
        }

        // Overrides the default picked in onFinishInflate, for example ARP_GROUP_VFR shows the
        // airports_vfr item. The listener registered below is not called here, so the stored state
        // is not re-sent.
        ellMapActionAirports.select(selectedId)

        // listener
        ellMapActionAirports.setSelectListener(object : ExpandableLinearLayout.OnActionListener {
            override fun onItemSelect(view: View) {
                autoCollapse()

                // Reverse of the mapping above; any other id, including the off item, becomes
                // ARP_GROUP_OFF, and the value is stored before it is forwarded.
                airportsState = when (view.id) {
                    R.id.view_map_controls_overlay_airports_ifr -> WGModel.NextWGObject.ARP_GROUP_IFR
                    R.id.view_map_controls_overlay_airports_vfr -> WGModel.NextWGObject.ARP_GROUP_VFR
                    R.id.view_map_controls_overlay_airports_all -> WGModel.NextWGObject.ARP_GROUP_ALL
                    R.id.view_map_controls_overlay_airports_hp -> WGModel.NextWGObject.ARP_GROUP_HP

                    else -> WGModel.NextWGObject.ARP_GROUP_OFF
                }

                listener.onSelectAirportsState(airportsState)
            }

            override fun onViewExpand() {
                autoCollapse()

                // Only one group stays expanded at a time, so opening airports collapses the other
                // three.
                ellMapActionWaypoints.collapse()
                ellMapActionAirways.collapse()
                ellMapActionWX.collapse()
            }
        })
    }

    private fun initAirwaysControls() {
        // init view
        val selectedId = when (airwaysState) {
            WGModel.NextWGObject.AW_GROUP_HIGH -> R.id.view_map_controls_overlay_airways_high
            WGModel.NextWGObject.AW_GROUP_LOW -> R.id.view_map_controls_overlay_airways_low
            else -> R.id.view_map_controls_overlay_airways_off
        }

        // Only high and low have their own constants; any other stored state shows the off item.
        ellMapActionAirways.select(selectedId)

        // listener
        ellMapActionAirways.setSelectListener(object : ExpandableLinearLayout.OnActionListener {
            override fun onItemSelect(view: View) {
                autoCollapse()

                // Ids other than high and low, the off item among them, become AW_GROUP_OFF.
                airwaysState = when (view.id) {
                    R.id.view_map_controls_overlay_airways_high -> WGModel.NextWGObject.AW_GROUP_HIGH
                    R.id.view_map_controls_overlay_airways_low -> WGModel.NextWGObject.AW_GROUP_LOW

                    else -> WGModel.NextWGObject.AW_GROUP_OFF
                }

                listener.onSelectAirwaysState(airwaysState)
            }

            override fun onViewExpand() {
                autoCollapse()

                ellMapActionWaypoints.collapse()
                ellMapActionAirports.collapse()
                ellMapActionWX.collapse()
            }
        })
    }

    private fun initHideMapLayers() {
        // The icon shows what a press will do: hide while layers are enabled, show while they are
        // disabled.
        val imageRes = if (enableMapActions) R.drawable.v_ic_map_hide else R.drawable.v_ic_map_show

        btnMapControlsHide.setImageResource(imageRes)
        btnMapControlsHide.setOnClickListener {
            // Disabling reports the OFF constant for every layer but leaves the stored states
            // alone, so re-enabling restores them: with airportsState ARP_GROUP_IFR, one press
            // sends ARP_GROUP_OFF and the next press sends ARP_GROUP_IFR again.
            enableMapActions = !enableMapActions

            listener.onSelectWeatherState(
                if (enableMapActions) weatherState else WGModel.NextWGObject.WEATHER_GROUP_OFF
            )

            listener.onSelectAirwaysState(
                if (enableMapActions) airwaysState else WGModel.NextWGObject.AW_GROUP_OFF
            )

            listener.onSelectAirportsState(
                if (enableMapActions) airportsState else WGModel.NextWGObject.ARP_GROUP_OFF
            )

            listener.onSelectWaypointsState(
                if (enableMapActions) waypointsState else WGModel.NextWGObject.WPT_GROUP_OFF
            )

            // Disabled groups dim to 0.75 alpha and their items ignore clicks, so no layer can be
            // picked while layers are hidden.
            ellMapActionWX.enable(enableMapActions)
            ellMapActionAirways.enable(enableMapActions)
            ellMapActionAirports.enable(enableMapActions)
            ellMapActionWaypoints.enable(enableMapActions)

            // Collapsing closes any group left expanded before the toggle.
            ellMapActionWX.collapse()
            ellMapActionAirways.collapse()
            ellMapActionAirports.collapse()
            ellMapActionWaypoints.collapse()

            btnMapControlsHide.setImageResource(
                if (enableMapActions) R.drawable.v_ic_map_hide else R.drawable.v_ic_map_show
            )
        }
    }

    private fun initWaypointsControls() {
        // init view
        val selectedId = when (waypointsState) {
            WGModel.NextWGObject.WPT_GROUP_USER -> R.id.view_map_controls_overlay_waypoints_user
            WGModel.NextWGObject.WPT_GROUP_VRP -> R.id.view_map_controls_overlay_waypoints_vrp
            WGModel.NextWGObject.WPT_GROUP_ALL -> R.id.view_map_controls_overlay_waypoints_all
            else -> R.id.view_map_controls_overlay_waypoints_off
        }

        // An unmatched state shows the off item; the listener set next is not called for this
        // first selection.
        ellMapActionWaypoints.select(selectedId)
        // listener
        ellMapActionWaypoints.setSelectListener(object : ExpandableLinearLayout.OnActionListener {
            override fun onItemSelect(view: View) {
                autoCollapse()

                waypointsState = when (view.id) {
                    R.id.view_map_controls_overlay_waypoints_user -> WGModel.NextWGObject.WPT_GROUP_USER
                    R.id.view_map_controls_overlay_waypoints_vrp -> WGModel.NextWGObject.WPT_GROUP_VRP
                    R.id.view_map_controls_overlay_waypoints_all -> WGModel.NextWGObject.WPT_GROUP_ALL

                    else -> WGModel.NextWGObject.WPT_GROUP_OFF
                }

                listener.onSelectWaypointsState(waypointsState)
            }

            override fun onViewExpand() {
                autoCollapse()

                ellMapActionAirports.collapse()
                ellMapActionAirways.collapse()
                ellMapActionWX.collapse()
            }
        })
    }

    private fun initWeatherControls() {
        // The all item stands for weather plus lightning, and the radar item for weather alone.
        val selectedId = when (weatherState) {
            WGModel.NextWGObject.WEATHER_GROUP_WEATHER_LIGHTNING -> R.id.view_map_controls_overlay_wx_all
            WGModel.NextWGObject.WEATHER_GROUP_WEATHER -> R.id.view_map_controls_overlay_wx_radar
            WGModel.NextWGObject.WEATHER_GROUP_LIGHTNING -> R.id.view_map_controls_overlay_wx_lightning
            else -> R.id.view_map_controls_overlay_wx_off
        }

        ellMapActionWX.select(selectedId)
        ellMapActionWX.setSelectListener(object : ExpandableLinearLayout.OnActionListener {
            override fun onViewExpand() {
                autoCollapse()

                ellMapActionWaypoints.collapse()
                ellMapActionAirports.collapse()
                ellMapActionAirways.collapse()
            }

            override fun onItemSelect(view: View) {
                autoCollapse()

                // Mirror of the mapping above, falling back to WEATHER_GROUP_OFF for the off item
                // or any other id.
                weatherState = when (view.id) {
                    R.id.view_map_controls_overlay_wx_all -> WGModel.NextWGObject.WEATHER_GROUP_WEATHER_LIGHTNING
                    R.id.view_map_controls_overlay_wx_radar -> WGModel.NextWGObject.WEATHER_GROUP_WEATHER
                    R.id.view_map_controls_overlay_wx_lightning -> WGModel.NextWGObject.WEATHER_GROUP_LIGHTNING

                    else -> WGModel.NextWGObject.WEATHER_GROUP_OFF
                }

                listener.onSelectWeatherState(weatherState)
            }
        })
    }

    private fun showHideActions(show: Boolean) {
        if (show) {
            // The scratchpad button shows only while the menu is closed and trades places with the
            // action buttons.
            btnMapScratchpad.visibility = View.GONE

            btnMapControlsHide.animate().alpha(1f)
            btnMapControlsCharts.animate().alpha(1f)

            // enable animates each group back to 1 or 0.75 alpha, depending on enableMapActions,
            // which undoes the fade to 0 applied on close.
            ellMapActionWX.enable(enableMapActions)
            ellMapActionAirways.enable(enableMapActions)
            ellMapActionAirports.enable(enableMapActions)
            ellMapActionWaypoints.enable(enableMapActions)
        } else {
            btnMapScratchpad.visibility = View.VISIBLE

            btnMapControlsHide.animate().alpha(0f)
            btnMapControlsCharts.animate().alpha(0f)

            ellMapActionWX.animate().alpha(0f)
            ellMapActionAirways.animate().alpha(0f)
            ellMapActionAirports.animate().alpha(0f)
            ellMapActionWaypoints.animate().alpha(0f)
        }
    }

    private fun showHideMenus(show: Boolean) {
        // Writes showOverlay here so the runnable, the main button and init all leave it
        // consistent with the button's look.
        showOverlay = show
        if (show) {
            // Opening starts the countdown; closing below cancels it so an earlier close cannot
            // fire on a menu opened again.
            autoCollapse()

            btnMain.setBackgroundResource(R.drawable.background_map_overlay_btn_close)
            btnMain.setImageResource(R.drawable.v_ic_map_close)
        } else {
            handler.removeCallbacks(autoCollapseRunnable)

            // Closing collapses every group, so reopening starts with only the selected items
            // visible.
            ellMapActionWX.collapse()
            ellMapActionAirways.collapse()
            ellMapActionAirports.collapse()
            ellMapActionWaypoints.collapse()

            btnMain.setBackgroundResource(R.drawable.background_map_overlay_btn_open)
            btnMain.setImageResource(R.drawable.v_ic_map_settings)
        }
    }

    /**
     * Changes only the container's visibility and leaves the menu state and the countdown as they
     * are.
     */
    fun showHideOverlay(show: Boolean) {
        overlayView.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
