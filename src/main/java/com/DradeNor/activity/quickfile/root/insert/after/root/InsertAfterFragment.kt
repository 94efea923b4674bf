/*
 * Shows a panel with a title, an optional subtitle, a search box and a tab-synced pager of point
 * pages, used for inserting, editing or searching a route point. The companion factories store the
 * title, subtitle, anchor point and listeners in fields before the fragment is attached.
 * onCreateView then reads them to set up the views and to build the pager adapter, centred on the
 * anchor's location. Each edit of the search box goes through actionSearch, which pushes the query
 * and the centre to every attached PickPointFragment child. Tab and pager listeners keep the
 * selection in step and swap each tab between its selected and normal icon.
 */
package com.DradeNor.activity.quickfile.root.insert.after.root

import lorrevio.App
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.DradeNor.R
import com.DradeNor.activity.quickfile.QuickFileModel
import com.DradeNor.activity.quickfile.root.insert.after.page.PickPointFragment
import com.DradeNor.activity.quickfile.root.insert.listeners.OnPickPointOnMapListener
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener
import com.DradeNor.view.AutoCompleteTextViewWithClearText
import com.google.android.material.tabs.TabLayout
import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint
import unnamed.UnknownPoint
import utils.Utils

/**
 * Its setters are private, so it is meant to be built through the companion factories;
 * onCreateView reads the lateinit onPointClickListener, which throws if no factory has set it.
 */
class InsertAfterFragment : Fragment() {

    @StringRes
    private var titleResId = R.string.dlg_insert_after_title
    /**
     * Null hides the subtitle view, which is what newSearchPoint passes.
     */
    private var subTitleText: String? = null
    /**
     * Read both when the pages are built and on every search, so both calls use the same centre.
     */
    private var afterPoint: RoutePart? = null

    /**
     * Assigned in onCreateView; the tab listeners read it, so no tab may be selected before it
     * exists.
     */
    private lateinit var pagerAdapter: InsertAfterPagesAdapter

    /**
     * Null leaves the close button without any action.
     */
    private var onCloseListener: OnCloseClickListener? = null
    private lateinit var onPointClickListener: OnSelectPointListener
    /**
     * Null hides the pick-on-map button.
     */
    private var onPickPointOnMapListener: OnPickPointOnMapListener? = null

    private lateinit var viewPager: ViewPager

    /**
     * Selects the factory used by newInstanceInsertEditPoint.
     */
    enum class MODES { INSERT, EDIT, SEARCH }

    interface OnCloseClickListener {
        fun onClose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frg_insert_after_root, container, false)

        view.findViewById<TextView>(R.id.dlg_frg_insert_after_title).setText(titleResId)
        val subTitleView = view.findViewById<TextView>(R.id.dlg_frg_insert_after_subtitle)
        if (subTitleText == null) {
            subTitleView.visibility = View.GONE
        } else {
            subTitleView.visibility = View.VISIBLE
            subTitleView.text = subTitleText
        }

        view.findViewById<View>(R.id.dlg_frg_insert_after_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onCloseListener?.onClose()
            }
        })

        // Runs after every change, including clearing the box, so actionSearch can receive an
        // empty string.
        class SearchTextWatcher : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                actionSearch(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }

        val searchTextbox = view.findViewById<AutoCompleteTextViewWithClearText>(R.id.frg_dlg_insert_edit_search)
        // setFilters replaces any filters already on the view; AllCaps upper-cases typed letters,
        // so actionSearch receives queries in capitals.
        searchTextbox.setFilters(arrayOf<InputFilter>(InputFilter.AllCaps()))
        searchTextbox.addTextChangedListener(SearchTextWatcher())

        val pickPointOnMapBtn = view.findViewById<View>(R.id.frg_dlg_insert_edit_pick_point_on_map)

        // Search mode passes no map listener, so the button stays hidden there.
        if (null == onPickPointOnMapListener) {
            pickPointOnMapBtn.visibility = View.GONE
        } else {
            pickPointOnMapBtn.visibility = View.VISIBLE
            pickPointOnMapBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionPickPointOnMap()
                }
            })
        }

        val tabLayout: TabLayout = view.findViewById(R.id.dlg_frg_insert_after_tab_layout)
        viewPager = view.findViewById(R.id.dlg_frg_insert_after_view_pager)

        // The override does not call super and moves the pager itself; it also swaps in the page's
        // selected icon, while onTabUnselected restores the normal one.
        tabLayout.addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                tab.icon = ContextCompat.getDrawable(context!!, pagerAdapter.getSelectedPageIcon(tab.position))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.icon = ContextCompat.getDrawable(context!!, pagerAdapter.getPageIcon(tab.position))
            }
        })

        // Pages search around the given point, or around the current location when there is none
        val coords: Location
        // Only a IRoutePoint or an UnknownPoint supplies its own location. A null or any other
        // RoutePart searches around the current location.
        if (afterPoint is IRoutePoint) {
            coords = (afterPoint as IRoutePoint).location
        } else if (afterPoint is UnknownPoint) {
            coords = (afterPoint as UnknownPoint).location
        } else {
            coords = QuickFileModel.getInstance().getCurrentGoogleLocation()
        }

        // Needs onPointClickListener already set by a factory, and the coords chosen above.
        pagerAdapter = InsertAfterPagesAdapter(childFragmentManager, onPointClickListener, coords)
        viewPager.adapter = pagerAdapter
        val pagesCount = pagerAdapter.count
        // Setting the limit to the page count keeps every page's fragment attached, so
        // actionSearch can reach all of them and not only the neighbours of the visible page.
        viewPager.offscreenPageLimit = pagesCount
        // Moves the tab indicator when the user swipes pages.
        viewPager.addOnPageChangeListener(object : TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewPager.setCurrentItem(position, true)
            }
        })

        // Tabs are added only after the adapter is assigned. Adding the first tab to an empty
        // TabLayout selects it, which fires onTabSelected and reads pagerAdapter. With four pages
        // this creates tabs 0 to 3, and tab 0 gets its selected icon.
        var pageInd = 0
        while (pageInd < pagesCount) {
            tabLayout.addTab(tabLayout.newTab()
                .setIcon(ContextCompat.getDrawable(context!!, pagerAdapter.getPageIcon(pageInd))))
            ++pageInd
        }
        return view
    }

    private fun actionPickPointOnMap() {
        onPickPointOnMapListener?.onPickOnMap()
    }

    /**
     * Returns early once the fragment has no fragmentManager. Otherwise it sends the query to
     * every added PickPointFragment child, not just the visible page. curItem is used only to
     * check that the child list is longer than the current index.
     */
    private fun actionSearch(newText: String) {
        val curItem = viewPager.currentItem
        if (fragmentManager == null) return

        if (childFragmentManager.fragments.size > curItem) {
            childFragmentManager.fragments.forEach {
                if (it is PickPointFragment) {
                    if (it.isAdded) {
                        val coords: Location
                        // A IRoutePoint or an UnknownPoint centres this search, as on the first
                        // page load.
                        if (afterPoint is IRoutePoint) {
                            coords = (afterPoint as IRoutePoint).location
                        } else if (afterPoint is UnknownPoint) {
                            coords = (afterPoint as UnknownPoint).location
                        } else {
                            coords = QuickFileModel.getInstance().getCurrentGoogleLocation()
                        }
                        it.updateSearch(newText, coords)
                    }
                }
            }
        }
    }

    /**
     * The private setters are called only from newInstance. Their values are read in onCreateView,
     * so they must be set before the view is created.
     */
    private fun setAfterPoint(afterPoint: RoutePart?) {
        this.afterPoint = afterPoint
    }

    private fun setOnCloseClickListener(listener: OnCloseClickListener?) {
        onCloseListener = listener
    }

    private fun setOnPickOnMapListener(listener: OnPickPointOnMapListener?) {
        onPickPointOnMapListener = listener
    }

    private fun setOnPointClickListener(listener: OnSelectPointListener) {
        onPointClickListener = listener
    }

    private fun setSubtitleText(subTitleText: String?) {
        this.subTitleText = subTitleText
    }

    private fun setTitleText(@StringRes resId: Int) {
        titleResId = resId
    }

    companion object {
        const val TAG = "InsertAfterFragment"

        /**
         * The subtitle is the part of the anchor's route string after the last slash, so "A/B/C"
         * gives "C", which is then trimmed. If the result is null, for example when there is no
         * anchor, the departure label is shown instead.
         */
        @JvmStatic
        fun newInstanceInsertPoint(afterPoint: RoutePart?,
                                   onCloseClickListener: OnCloseClickListener?,
                                   onPointClickListener: OnSelectPointListener,
                                   pickPointOnMapListener: OnPickPointOnMapListener): Fragment {
            val pointText = afterPoint?.toRouteString()?.substringAfterLast("/")
            return newInstance(R.string.dlg_insert_after_title, Utils.trimSecondsFromCoordinate(pointText) ?: App.getAppContext().getString(R.string.lbl_set_departure), afterPoint, onCloseClickListener, onPointClickListener, pickPointOnMapListener)
        }

        /**
         * Same subtitle rule as newInstanceInsertPoint, but with the edit title.
         */
        @JvmStatic
        fun newInstanceEditPoint(afterPoint: RoutePart?, onCloseClickListener: OnCloseClickListener?, onPointClickListener: OnSelectPointListener, pickPointOnMapListener: OnPickPointOnMapListener): Fragment {
            val pointText = afterPoint?.toRouteString()?.substringAfterLast("/")
            return newInstance(R.string.dlg_edit_point_title, Utils.trimSecondsFromCoordinate(pointText) ?: App.getAppContext().getString(R.string.lbl_set_departure), afterPoint, onCloseClickListener, onPointClickListener, pickPointOnMapListener)
        }

        /**
         * No subtitle, no anchor (so pages search around the current location) and no map listener
         * (so the map button is hidden).
         */
        @JvmStatic
        fun newSearchPoint(onCloseClickListener: OnCloseClickListener? = null, onPointClickListener: OnSelectPointListener): Fragment {
            return newInstance(R.string.dlg_search_title, null, null, onCloseClickListener, onPointClickListener, null)
        }

        /**
         * SEARCH ignores afterPoint and pickPointOnMapListener.
         */
        @JvmStatic
        fun newInstanceInsertEditPoint(mode: MODES, afterPoint: RoutePart?, onCloseClickListener: OnCloseClickListener?, onPointClickListener: OnSelectPointListener, pickPointOnMapListener: OnPickPointOnMapListener): Fragment {
            return when (mode) {
                MODES.INSERT -> newInstanceInsertPoint(afterPoint, onCloseClickListener, onPointClickListener, pickPointOnMapListener)
                MODES.EDIT -> newInstanceEditPoint(afterPoint, onCloseClickListener, onPointClickListener, pickPointOnMapListener)
                MODES.SEARCH -> newSearchPoint(onCloseClickListener, onPointClickListener)
            }
        }

        /**
         * Only the close and map listeners may be null; every other value is used as given by
         * onCreateView.
         */
        @JvmStatic
        fun newInstance(@StringRes titleResId: Int, subTitle: String?, afterPoint: RoutePart?, onCloseClickListener: OnCloseClickListener?, onPointClickListener: OnSelectPointListener, onPickPointOnMapListener: OnPickPointOnMapListener?): Fragment {
            val frag = InsertAfterFragment()
            frag.setAfterPoint(afterPoint)
            frag.setTitleText(titleResId)
            frag.setSubtitleText(subTitle)
            frag.setOnCloseClickListener(onCloseClickListener)
            frag.setOnPointClickListener(onPointClickListener)
            frag.setOnPickOnMapListener(onPickPointOnMapListener)
            return frag
        }
    }
}
