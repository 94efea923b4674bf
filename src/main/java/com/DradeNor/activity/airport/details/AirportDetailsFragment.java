/*
 * Shows one airport's details and acts as the view for AirportDetailsPresenterImpl. onCreate loads
 * the airport by URN from the database and builds the pager adapter and presenter. onCreateView
 * binds the airport's header row through the list's view holder and links a tab bar to a pager of
 * detail pages. The presenter is subscribed in onStart, unsubscribed in onStop, and asked to check
 * documents in onResume. Download callbacks write the new StateHolder into mAirport and rebind the
 * header, and header button clicks go back to the presenter.
 */
package com.DradeNor.activity.airport.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.DradeNor.R;
import com.DradeNor.activity.airport.details.page.AirportDetailsPagesAdapter;
import com.DradeNor.activity.airport.list.page.AirportsAdapter;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.google.android.material.tabs.TabLayout;

import utils.LogUtils;

public class AirportDetailsFragment extends Fragment implements AirportDetailsView {

    public static final String TAG = AirportDetailsFragment.class.getSimpleName();

    /**
     * The value stored under this key is the airport URN string, which onCreate reads back with
     * getString.
     */
    public static final String BUNDLE_KEY_AIRPORT = "BUNDLE_KEY_AIRPORT";

    /**
     * The current airport model: setItem replaces it and updateAirportItemState changes its state
     * holder in place.
     */
    private AirportListItem mAirport;
    private AirportDetailsPagesAdapter mPagerAdapter;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private AirportsAdapter.AirportItemViewHolder mAirportItemViewHolder;

    private AirportDetailsPresenterImpl mPresenter;

    /**
     * True only while openPage is inside setCurrentItem, so the tab listener can tell page moves
     * made by the presenter from ones made by the user.
     */
    private boolean mOpeningPage;

    public static Fragment newInstance(String airportUrn) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_AIRPORT, airportUrn);
        Fragment fragment = new AirportDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent argument falls back to an empty URN. The loaded item feeds both the adapter
        // and the presenter, whose constructor reads its id, country and URN.
        mAirport = Db.getAirportDocsSQL().getAirportByUrn(getArguments().getString(BUNDLE_KEY_AIRPORT, ""));
        mPagerAdapter = new AirportDetailsPagesAdapter(getChildFragmentManager(), mAirport);
        mPresenter = new AirportDetailsPresenterImpl(getContext(), this, mAirport);

        setHasOptionsMenu(true);
        // The retained instance keeps mAirport, the adapter and the presenter across configuration
        // changes, but onCreateView still runs again, so views are rebuilt and initViews rewires
        // them to the same adapter.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_airport_details, container, false);


        mTabLayout = (TabLayout) rootView.findViewById(R.id.frg_airport_details_tab_layout);
        mViewPager = (ViewPager) rootView.findViewById(R.id.frg_airport_details_view_pager);

        // Must be created before initViews, because setItem binds the header through this holder.
        mAirportItemViewHolder = new AirportsAdapter.AirportItemViewHolder(rootView);

        initViews();

        return rootView;
    }

    @Override
    public void initViews() {
        setItem(mAirport);

        mViewPager.setAdapter(mPagerAdapter);
        // The limit equals the page count, so every page stays alive once created. For example,
        // with 3 pages the limit is 3.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        // Pager swipes move the selected tab. The listener below covers the other direction, with
        // tab taps moving the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // Every tab unselect not caused by openPage switches the presenter to manual mode. After that, load results no
        // longer move the pager on their own.
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                if (!mOpeningPage) {
                    mPresenter.onActionTabChangedManual();//turn on manual mode tab widget notifications
                }
            }
        });

        // One tab per adapter page, added in page order, so tab index i matches pager position i.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mPagerAdapter.getPageTitle(i)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen re-checks the documents after the
        // presenter's delay.
        mPresenter.actionCheckForUpdatedDocuments();
    }


    @Override
    public void onStart() {
        super.onStart();
        mPresenter.subscribeOnEvents();
    }

    @Override
    public void onStop() {
        // Unsubscribing here pairs with subscribing in onStart, so download and bus events reach
        // this view only between start and stop.
        mPresenter.unSubscribeFromEvents();
        super.onStop();
    }

    @Override
    public void close() {
        // Finishes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void setItem(@NonNull AirportListItem airport) {
        mAirport = airport;
        // Passing the click listener routes the header's buttons back to the presenter.
        mAirportItemViewHolder.bind(airport, mOnAirportItemClickListener);
    }

    @Override
    public void openPage(int pageNo) {
        mOpeningPage = true;
        try {
            // setCurrentItem updates the tab bar through the page change listener, which calls
            // onTabUnselected while the flag is still true. The finally block resets the flag even
            // if the call throws.
            mViewPager.setCurrentItem(pageNo);
        } finally {
            mOpeningPage = false;
        }
    }

    @Override
    public void onNotEnoughSpaceWarning() {
        Toast.makeText(getContext(), R.string.msg_not_enough_free_space, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgress(StateHolder stateHolder) {
        updateAirportItemState(stateHolder);
    }

    @Override
    public void onStarted(StateHolder stateHolder) {
        updateAirportItemState(stateHolder);
        LogUtils.LOGD(TAG, "onStarted: " + stateHolder.getTaskId());
    }

    @Override
    public void onPaused(StateHolder stateHolder) {
        updateAirportItemState(stateHolder);
        LogUtils.LOGD(TAG, "onPaused: " + stateHolder.getTaskId());
    }

    @Override
    public void onFinished(StateHolder stateHolder) {
        updateAirportItemState(stateHolder);
    }

    @Override
    public void onCanceled(StateHolder stateHolder) {
        updateAirportItemState(stateHolder);
        LogUtils.LOGD(TAG, "onCanceled: " + stateHolder.getTaskId());
    }

    @Override
    public void onStopped(StateHolder stateHolder) {
        updateAirportItemState(stateHolder);
    }

    @Override
    public void onError(StateHolder stateHolder) {
        updateAirportItemState(stateHolder);

        // Only the during-downloading error code adds a toast; every error still rebinds the
        // header first.
        if (stateHolder.getStateCode() == TaskStateConstants.STATE_ERROR_DURING_DOWNLOADING) {
            showToast(R.string.notification_charts_lost_connection_text);
        }
    }

    @Override
    public void onRejected(@Nullable StateHolder stateHolder) {
        // The state holder may be null here, so it is not stored into mAirport.
        LogUtils.LOGD(TAG, "onRejected");
    }

    @Override
    public void onShowErrorMessage(String message) {
        showToast(message);
    }

    @Override
    public void onNoInternetConnection() {
        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
    }

    /**
     * Callbacks can arrive after the fragment is detached, when getContext is null; the toast is
     * then skipped.
     */
    private void showToast(@StringRes int msgId) {
        if (getContext() != null) {
            showToast(getContext().getString(msgId));
        }
    }

    private void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    // =============================================================================================
// CALLBACKS
// =============================================================================================
    private final AirportsAdapter.OnAirportItemClickListener mOnAirportItemClickListener = new AirportsAdapter.OnAirportItemClickListener() {
        @Override
        public void actionDownloadAirport(@NonNull AirportListItem airport) {
            mPresenter.onActionAirportDownload(airport);
        }

        // A re-download goes through the same presenter path as a first download.
        @Override
        public void actionReDownloadAirport(@NonNull AirportListItem airport) {
            mPresenter.onActionAirportDownload(airport);
        }

        @Override
        public void actionStopAirportDownloading(@NonNull AirportListItem airport) {
            mPresenter.onActionStopAirportDownload(airport);
        }


        @Override
        public void actionSelectAirport(int which, @NonNull AirportListItem airport) {
            LogUtils.LOGD(TAG, "actionSelectAirport: " + airport.getName());
        }

        @Override
        public void actionOpenAirportDetails(@NonNull AirportListItem airport) {
            LogUtils.LOGD(TAG, "actionOpenAirportDetails: " + airport.getName());
        }

        @Override
        public void actionAirportFavourite(@NonNull AirportListItem airport) {
            mPresenter.onActionAirportFavourite(airport);
        }
    };

    /**
     * Every download callback except onRejected comes through here, so the header always shows the
     * latest task state.
     */
    private void updateAirportItemState(StateHolder stateHolder) {
        mAirport.setStateHolder(stateHolder);
        setItem(mAirport);
    }
}
