/*
 * Shows search results as tabbed pages: a TabLayout linked to a ViewPager whose pages come from
 * AirportsSearchPagesAdapter as child fragments. The latest query is stored in mSearch and pushed
 * only to the page at the selected tab; another page receives it when its tab is selected.
 * AirportsSearchPresenterImpl is created with each view. It subscribes to events in onStart and
 * unsubscribes in onStop, and it calls back into updateTabsAirportsCounts to put per-page counts
 * into the tab titles.
 */
package com.DradeNor.activity.airport.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.DradeNor.R;
import com.DradeNor.activity.airport.list.AirportsListView;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.AirportsPresenter;
import com.DradeNor.activity.airport.list.page.AirportsPageView;
import com.DradeNor.activity.airport.search.page.AirportsSearchPageFragment;
import com.google.android.material.tabs.TabLayout;

import screens.ToolbarFragment;

/**
 * Fragment for AirportsSearchActivity. Contains layout for tabs pager and view pager accordingly.
 */
public class AirportsSearchFragment extends ToolbarFragment implements AirportsListView {

    public static final String TAG = AirportsSearchFragment.class.getSimpleName();

    /**
     * Latest query from the activity; null until updateSearch is first called, and sent to each
     * page when it becomes selected.
     */
    public String mSearch;
    public TabLayout mTabLayout;
    public ViewPager mViewPager;

    public AirportsPresenter mPresenter;
    public AirportsSearchPagesAdapter mPagerAdapter;

    public static AirportsSearchFragment newInstance() {
        return new AirportsSearchFragment();
    }


    @SuppressLint("RestrictedApi")
    private void notifyPageSearchChanged(int pageNumber) {
        // Treats the index into the child fragment list as the page position. It does nothing if
        // that index is past the end of the list or the fragment is not added.
        if (getChildFragmentManager() == null || getChildFragmentManager().getFragments() == null)
            return;

        if (getChildFragmentManager().getFragments().size() > pageNumber) {
            Fragment fr = getChildFragmentManager().getFragments().get(pageNumber);
            // Only search-page fragments take the query; other fragment types at that index are
            // skipped.
            if (fr instanceof AirportsSearchPageFragment) {
                if (fr.isAdded()) {
                    ((AirportsSearchPageFragment) fr).updateSearch(mSearch);
                }
            }

        }
    }


    @SuppressLint("RestrictedApi")
    private void refreshPage(int pageNumber) {
        if (getChildFragmentManager() == null || getChildFragmentManager().getFragments() == null)
            return;

        if (getChildFragmentManager().getFragments().size() > pageNumber) {
            Fragment fr = getChildFragmentManager().getFragments().get(pageNumber);
            if (fr instanceof AirportsPageView) {
                if (fr.isAdded()) {
                    ((AirportsPageView) fr).updateList();
                }
            }

        }
    }


    @Override
    public void initViews() {

        // Set up ViewPager with sections adapter.
        mViewPager.setAdapter(mPagerAdapter);

        // cache all pages, one per tab
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());

        // Set up TabLayout with ViewPager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // Besides switching the pager through the superclass, selecting a tab pushes the current
        // query to that page, because updateSearch only reaches the page selected at the time.
        mTabLayout.addOnTabSelectedListener(
                new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        super.onTabSelected(tab);

                        int position = tab.getPosition();
                        notifyPageSearchChanged(position);
                    }
                });

        // One tab per adapter page, titled with the adapter's plain titles until counts arrive.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mPagerAdapter.getPageTitle(i)));
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages are created through the child fragment manager, which is the manager whose
        // fragment list notifyPageSearchChanged and refreshPage index into.
        mPagerAdapter = new AirportsSearchPagesAdapter(getChildFragmentManager());

        setHasOptionsMenu(false);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.frg_airports, container, false);

        // Set up ViewPager and tabs.
        mTabLayout = (TabLayout) fragmentView.findViewById(R.id.frg_airports_tab_layout);
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.frg_airports_view_pager);

        // A new presenter is built each time the view is created, bound to this fragment as its
        // AirportsListView.
        mPresenter = new AirportsSearchPresenterImpl(getContext(), this);

        return fragmentView;
    }

    @Override
    public int getTitle() {
        return R.string.title_airports;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Event delivery lasts only from start to stop, and each start returns the pager to the
        // PAGE_ALL position.
        mPresenter.subscribeOnEvents();
        mViewPager.setCurrentItem(AirportsPage.PAGE_ALL.ordinal());
    }

    @Override
    public void onStop() {
        super.onStop();

        mPresenter.unSubscribeFromEvents();
    }

    @Override
    public void reloadCurrentPage() {
        // Refreshes whichever page the pager currently shows.
        refreshPage(mViewPager.getCurrentItem());
    }

    @Override
    public void selectPage(int pageNumber) {
        mViewPager.setCurrentItem(pageNumber);
    }


    public void updateSearch(String search) {
        mSearch = search;

        // Uses the tab layout's selection to choose the page that gets the new query.
        int currentPosition = mTabLayout.getSelectedTabPosition();
        notifyPageSearchChanged(currentPosition);
    }

    @Override
    public void updateTabsAirportsCounts(int[] counts) {
        for (int i = 0; i < counts.length; i++) {
            int number = counts[i];

            // Title is the adapter title plus the count; a page titled T with count 12 becomes "T
            // (12)". Every index in counts needs a matching tab, since getTabAt is used without a
            // check.
            String pageTitle = mPagerAdapter.getPageTitle(i) + " (" + number + ")";
            mTabLayout.getTabAt(i).setText(pageTitle);
        }
    }

}
