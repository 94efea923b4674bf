/*
 * Shows one page of airport search results and feeds the device location into the search. onCreate
 * builds the presenter and then the adapter, initView attaches the adapter to the recycler, and
 * the presenter answers with updateList or showEmptyMessage. Location updates are started in
 * onResume and stopped in onPause, with a permission prompt when needed. Each fix goes to the
 * presenter for later searches and to the adapter for distance labels. Presenter events are
 * received only between onStart and onStop.
 */
package com.DradeNor.activity.airport.search.page;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.DradeNor.R;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.AirportsItemDecorator;
import com.DradeNor.activity.airport.list.page.AirportsPageFragment;
import com.DradeNor.activity.airport.list.page.AirportsPagePresenter;
import com.DradeNor.activity.airport.list.page.ListItemWrapper;
import com.DradeNor.location.RRLocationManager;
import com.DradeNor.location.RequestParameters;
import com.DradeNor.location.clients.LocationClient;

import java.util.List;

import utils.LogUtils;

public class AirportsSearchPageFragment extends AirportsPageFragment {


    /**
     * Request code matched in onRequestPermissionsResult to recognise this fragment's location
     * prompt.
     */
    public static final int REQUEST_ACCESS_LOCATION = 100;
    /**
     * Update interval in milliseconds, passed with SMALLEST_DISPLACEMENT into the request built in
     * subscribeOnLocationUpdates.
     */
    public static final int INTERVAL = 10000; // 10 sec
    public static final int SMALLEST_DISPLACEMENT = 0; // 0 m

    public AirportsSearchAdapter mSearchAdapter;
    public AirportsPagePresenter mSearchPresenter;

    /**
     * Last non-null fix from mLocationClient; it stays null until one arrives and is passed to the
     * adapter with each new result list.
     */
    public Location mLocation = null;

    /**
     * Set before the prompt is shown; after a denial, later onResume calls only log and skip
     * subscribing.
     */
    private boolean mPermissionRequested = false;

    public static AirportsSearchPageFragment newInstance(AirportsPage page) {
        Bundle bundle = new Bundle();
        // The page travels in the arguments, so it survives the framework re-creating the
        // fragment.
        bundle.putSerializable("BUNDLE_KEY_PAGE", page);
        AirportsSearchPageFragment fragment = new AirportsSearchPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @TargetApi(23)
    private void subscribeOnLocationUpdates() {
        // Permission is requested, at most once per fragment instance, only when neither fine nor
        // coarse location is granted; either one is enough to subscribe. Below API 23 the check
        // is skipped and it subscribes directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.LOGD("permission", "permission for access location not granted");
            if (!mPermissionRequested) {
                mPermissionRequested = true;
                // Both permissions are requested; the result handler subscribes only if every
                // returned result is granted.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_LOCATION);
            }
        } else {
            // Subscribes mLocationClient; onPause passes the same instance to unsubscribe, so the
            // two must stay the same object.
            RRLocationManager.getInstance(getContext()).subscribeOnLocationUpdates(mLocationClient,
                    new RequestParameters.Builder()
                            .setInterval(INTERVAL)
                            .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
                            .setPriority(100)
                            .build());
        }

    }

    private void unSubscribeFromLocationUpdates() {
        RRLocationManager.getInstance(getContext()).unSubscribeFromLocationUpdates(mLocationClient);
    }

    /**
     * Null fixes are ignored, so the last known location stays in use. A real fix goes to the
     * presenter, which uses it for the next search job, and to the adapter, which redraws the
     * distances.
     */
    public final LocationClient mLocationClient = new LocationClient() {

        @Override
        public void onLocationUpdates(Location location, boolean isLocationEnabled) {
            if (location != null) {
                mLocation = location;
                mSearchPresenter.onActionNewLocation(mLocation);
                mSearchAdapter.resetLocation(mLocation);
            }
        }
    };

    @Override
    public void initView(View rootView) {
        // Turns off change animations for rows updated in place; the cast assumes the recycler's
        // animator is a SimpleItemAnimator, as the default one is.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mSearchAdapter);

        mRecyclerView.addItemDecoration(new AirportsItemDecorator(mSearchAdapter));
    }

    @Override
    public void notifyListChanged() {
        mSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter takes the presenter, so the presenter is built first.
        mSearchPresenter = new AirportsSearchPagePresenterImpl(getContext(), this, mPage);
        mSearchAdapter = new AirportsSearchAdapter(getContext(), mSearchPresenter);


    }

    @Override
    public void onOpenAirportDetails(String icao) {
        super.onOpenAirportDetails(icao);
        // After the base class opens the details, the search activity is finished, so it is no
        // longer on the back stack.
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates whenever the fragment leaves the foreground; onResume subscribes
        // again.
        unSubscribeFromLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ACCESS_LOCATION) {
            // An empty grantResults, as for a cancelled prompt, leaves allGranted true;
            // subscribeOnLocationUpdates then rechecks the permission and does not prompt again.
            // If only coarse is granted, allGranted is false, and subscribing waits for the next
            // onResume, which sees coarse granted.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                subscribeOnLocationUpdates();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeOnLocationUpdates();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Events reach this page only between here and onStop; onStop unsubscribes before calling
        // super, and the presenter also cancels its search jobs at that point.
        mSearchPresenter.subscribeOnEvents();
    }

    @Override
    public void onStop() {
        mSearchPresenter.unSubscribeFromEvents();
        super.onStop();
    }

    @Override
    public void showEmptyMessage(boolean show) {
        // Presenter results can arrive after the fragment is detached, and getString and the views
        // need an attached fragment.
        if (!isAdded()) {
            return;
        }
        mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);

        mNoDataLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Each page has its own empty text; for favourites and installed, the highlight colour
            // is formatted into the subtitle HTML. A page value not listed leaves the previous
            // text in place.
            switch (mPage) {
                case PAGE_ALL:
                    mNoDataTitle.setText(R.string.msg_title_empty_airports_search_tab_all);
                    mNoDataSubtitle.setText(null);
                    break;
                case PAGE_FAVOURITES:
                    mNoDataTitle.setText(R.string.msg_title_empty_airports_search_tab_favourites);
                    mNoDataSubtitle.setText(Html.fromHtml(getString(R.string.msg_subtitle_empty_airports_search_tab_favourites, mHighlightTextColor)));
                    break;
                case PAGE_INSTALLED:
                    mNoDataTitle.setText(R.string.msg_title_empty_airports_search_tab_installed);
                    mNoDataSubtitle.setText(Html.fromHtml(getString(R.string.msg_subtitle_empty_airports_search_tab_installed, mHighlightTextColor)));
                    break;
            }
        } else {
            // Cleared so that stale empty text is not left behind when results come back.
            mNoDataTitle.setText("");
            mNoDataSubtitle.setText("");
        }
    }

    @Override
    public void updateList(List<ListItemWrapper> items, String search) {
        // Any new result list hides the empty message first, even an empty list for a short query.
        showEmptyMessage(false);
        mSearchAdapter.updateList(items, search, mLocation);
    }

    public void updateSearch(String text) {
        // The presenter exists only after onCreate; a call made before that is dropped, not
        // queued.
        if (mSearchPresenter!=null) {
            mSearchPresenter.onActionSearch(text);
        }
    }


}
