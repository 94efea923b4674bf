/*
 * Hosts the tabbed airport list: a ViewPager filled by AirportsPagesAdapter and kept in step with
 * a TabLayout, plus the general toolbar menu. onCreate builds the adapter, and onCreateView finds
 * the widgets before it builds AirportsPresenterImpl, whose constructor calls back into initViews
 * and selectPage. Between onStart and onStop the presenter listens for events and pushes tab
 * counts and page reloads back through the AirportsListView methods. A second presenter reports
 * briefing-only mode, which hides the quick-file and tracking menu items.
 */
package com.DradeNor.activity.airport.list;

import lorrevio.App;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.DradeNor.R;
import com.DradeNor.activity.airport.list.page.AirportsPageView;
import com.DradeNor.activity.airport.search.AirportSearchActivity;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.features.briefingonly.BriefingOnlyPresenter;
import com.DradeNor.features.briefingonly.BriefingOnlyView;
import com.google.android.material.tabs.TabLayout;

import screens.ToolbarFragment;

public class AirportsFragment extends ToolbarFragment implements AirportsListView {


    public final static int AIRPORTS_FRAGMENT_RESULT_CODE = 100;
    public static final String TAG = AirportsFragment.class.getSimpleName();
    /**
     * Request code sent when the search screen is launched and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_OPEN_SEARCH = 0;
    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    public AirportsPagesAdapter mPagerAdapter;
    public AirportsPresenter mPresenter;
    /**
     * Stays null until the briefing-only presenter reports a mode, and while null the menu items
     * keep their inflated visibility.
     */
    public Boolean mBriefingOnlyModeEnabled = null;
    /**
     * Set in onCreateOptionsMenu and null before the menu exists.
     */
    public Menu mMenu = null;
    /**
     * Each mode callback stores the mode and then reapplies it to the menu.
     */
    public final BriefingOnlyPresenter mBriefingOnlyPresenter = new BriefingOnlyPresenter(
            App.getFeatureManager(), new BriefingOnlyView() {
        @Override
        public void onBriefingOnlyModeDisabled() {
            mBriefingOnlyModeEnabled = false;
            refreshMenu();
        }

        @Override
        public void onBriefingOnlyModeEnabled() {
            mBriefingOnlyModeEnabled = true;
            refreshMenu();
        }
    });

    /**
     * Acts only when both the menu and the mode are known, since either may arrive first.
     * onCreateOptionsMenu and both mode callbacks call this, so whichever comes last does the
     * work. Items missing from the inflated menu are skipped.
     */
    private void refreshMenu() {
        if (mMenu != null && mBriefingOnlyModeEnabled != null) {
            MenuItem quickFile = mMenu.findItem(R.id.menu_general_action_quick_file);
            if (quickFile != null) {
                quickFile.setVisible(!mBriefingOnlyModeEnabled);
            }

            MenuItem tracking = mMenu.findItem(R.id.menu_general_action_tracking);
            if (tracking != null) {
                tracking.setVisible(!mBriefingOnlyModeEnabled);
            }
        }
    }

    /**
     * Finds the child fragment at this index in the child fragment manager's list and tells it to
     * update its list. It does so only if that index exists, the fragment is an AirportsPageView
     * and it is added, so an out-of-range position does nothing.
     */
    @SuppressLint("RestrictedApi")
    private void refreshPage(int position) {
        if (getChildFragmentManager() != null) {
            if (getChildFragmentManager().getFragments() != null){
                if (getChildFragmentManager().getFragments().size() > position) {
                    Fragment f = getChildFragmentManager().getFragments().get(position);
                    if (f instanceof AirportsPageView) {
                        if (f.isAdded()) {
                            ((AirportsPageView) f).updateList();
                        }

                    }
                }
            }

        }
    }

    @Override
    public void initViews() {
        this.mViewPager.setAdapter(mPagerAdapter);
        // An offscreen limit equal to the page count keeps every page fragment alive, so switching
        // tabs does not destroy and recreate them.
        this.mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());

        // This listener and the tab listener below sync the pager and the tabs in both directions.
        this.mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.mTabLayout));

        this.mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The parent moves the pager to the selected tab, and then the page at that
                // position is told to refresh its list.
                super.onTabSelected(tab);
                int position = tab.getPosition();
                refreshPage(position);
            }
        });

        // Tabs are added after the listener is attached, and TabLayout selects the first tab added
        // to an empty layout, which triggers refreshPage(0).
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mPagerAdapter.getPageTitle(i)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from search shows the All page, whatever tab was open before.
        if (requestCode == REQUEST_CODE_OPEN_SEARCH && resultCode == Activity.RESULT_OK) {
            this.mViewPager.setCurrentItem(AirportsPage.PAGE_ALL.ordinal());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerAdapter = new AirportsPagesAdapter(getChildFragmentManager());
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the general menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_general, menu);
        initMenu(menu);
        // Stored so that mode changes arriving later can update it.
        mMenu = menu;
        refreshMenu();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_airports, container, false);

        this.mTabLayout = (TabLayout) v.findViewById(R.id.frg_airports_tab_layout);
        this.mViewPager = (ViewPager) v.findViewById(R.id.frg_airports_view_pager);
        initToolbar(R.id.act_main_toolbar);
        // Must come after both widgets are found, because the presenter constructor calls
        // initViews and selectPage, which use mViewPager, mTabLayout and the adapter made in
        // onCreate.
        this.mPresenter = new AirportsPresenterImpl(getContext(), this);
        return v;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The host must be a MainActivity, and this cast runs for every item before the switch.
        MainActivity activity = (MainActivity) getActivity();
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.menu_general_action_search:
                startActivityForResult(new Intent(getActivity(), AirportSearchActivity.class),
                        REQUEST_CODE_OPEN_SEARCH);
                break;

            case R.id.menu_general_action_scratchpad:
                activity.actionShowHideScratchpad();
                break;

            case R.id.menu_general_action_quick_file:
                activity.showQuickFileChooserDialogFragment();
                break;

            case R.id.menu_general_action_tracking:
                // Works through the activity by clicking the view it returns, then refreshes this
                // fragment's tracking icon.
                activity.refreshTrackingIcon().performClick();
                refreshTrackingIcon();
                break;
        }

        // Handled items still fall through to the superclass, and its result is what is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts and the visible page are reloaded each time the fragment resumes, for example
        // after returning from search.
        mPresenter.onActionLoadCounts();
        reloadCurrentPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions are paired: they start here and are removed in onStop in reverse order, so
        // no events reach the fragment while it is stopped.
        mPresenter.subscribeOnEvents();
        mBriefingOnlyPresenter.onStart();
    }

    @Override
    public void onStop() {
        mBriefingOnlyPresenter.onStop();
        mPresenter.unSubscribeFromEvents();
        super.onStop();
    }

    /**
     * Reloads current page
     */
    @Override
    public void reloadCurrentPage() {
        refreshPage(mViewPager.getCurrentItem());
    }

    /**
     * Selects tab/page by index
     *
     * @param index to set
     */
    @Override
    public void selectPage(int index) {
        mViewPager.setCurrentItem(index);
    }

    /**
     * Updates tabs counts (one count per page, in page order)
     *
     * @param counts airport counts per tab
     */
    @Override
    public void updateTabsAirportsCounts(int[] counts) {
        for (int i = 0; i < counts.length; i++) {

            // For example, counts {12, 0, 5} set the first tab to its page title followed by "
            // (12)". The base title is taken from the adapter each time, so repeated updates do
            // not stack counts.
            String title = mPagerAdapter.getPageTitle(i) + " (" + counts[i] + ")";
            mTabLayout.getTabAt(i).setText(title);
        }
    }

    @Override
    public int getTitle() {
        // String resource shown as the toolbar title.
        return R.string.title_airports;
    }
}
