/*
 * Fragment showing an airport's NOTAMs as a refreshable list or a no-data panel, leaving all
 * loading decisions to its presenter. onCreate reads the airport URN and builds the adapter.
 * onCreateView finds every view and then creates the presenter, whose constructor calls back into
 * initViews. onStart subscribes the presenter to events, which also starts a fetch, and onStop
 * unsubscribes it. The refresh button and the swipe gesture both ask the presenter to refresh, and
 * the presenter answers through showNotams, showNoDataMessage and showLoadingProgress.
 */
package com.DradeNor.activity.airport.details.notam;

import lorrevio.App;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apinew.model.Notam;

import com.DradeNor.R;
import com.DradeNor.activity.airport.AirportsUtils;
import com.DradeNor.dialogs.DialogManager;

import java.util.ArrayList;
import java.util.Calendar;

public class AirportNotamsFragment extends Fragment implements AirportNotamsView {

    @NonNull
    public AirportNotamsPresenter mPresenter;

    @NonNull
    public SwipeRefreshLayout mSwipeRefresh;
    @NonNull
    public ImageView mRefreshBtn;
    @NonNull
    public RecyclerView mRecyclerView;
    @NonNull
    public NotamsAdapter mAdapter;

    @NonNull
    public View mHeader;
    @NonNull
    public View mNoData;
    @NonNull
    public TextView mNoDataTitle;
    @NonNull
    public TextView mNoDataSubtitle;

    @NonNull
    public TextView mUpdateText;

    /**
     * Null only when the arguments lack the key; newInstance always supplies it.
     */
    @Nullable
    public String mAirportUrn;

    public static final String BUNDLE_KEY_AIRPORT_URN = "BUNDLE_KEY_AIRPORT_URN";

    public static AirportNotamsFragment newInstance(@NonNull final String airportUrn) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_KEY_AIRPORT_URN, airportUrn);

        AirportNotamsFragment fragment = new AirportNotamsFragment();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only for fragments made through newInstance; any other
        // construction fails here.
        mAirportUrn = getArguments().getString(BUNDLE_KEY_AIRPORT_URN);

        mAdapter = new NotamsAdapter(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container,
                             final @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.frg_airport_notams_page, container, false);

        mHeader = root.findViewById(R.id.frg_airport_notams_page_header);
        mUpdateText = (TextView) root.findViewById(R.id.item_airport_update_header_update_text);
        mRefreshBtn = (ImageView) root.findViewById(R.id.item_airport_update_header_update_btn);

        mSwipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.frg_airport_notams_page_list_refresh);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.frg_airport_notams_page_list);
        mNoData = root.findViewById(R.id.frg_airport_details_page_no_data);
        mNoDataTitle = (TextView) root.findViewById(R.id.frg_airport_details_page_no_data_title);
        mNoDataSubtitle = (TextView) root.findViewById(R.id.frg_airport_details_page_no_data_subtitle);

        // Must stay after every findViewById above, because the presenter's constructor
        // immediately calls initViews, which uses mRefreshBtn, mSwipeRefresh and mRecyclerView.
        mPresenter = new AirportNotamsPresenterImpl(this, mAirportUrn);

        return root;
    }

    @Override
    public void initViews() {
        showLoadingProgress(true);
        mRefreshBtn.setOnClickListener(mOnClickListener);
        mSwipeRefresh.setOnRefreshListener(mOnRefreshListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown on every resume and cleared when the presenter handles a result or
        // finds no connection on refresh.
        showLoadingProgress(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing also queues a NOTAM fetch, so each return to the started state reloads the
        // list.
        mPresenter.subscribeOnEvents();
    }

    @Override
    public void onStop() {
        // Unsubscribed before super.onStop; the presenter's registration check drops results that
        // arrive afterwards.
        mPresenter.unSubscribeFromEvents();
        super.onStop();
    }

    @Override
    public void showNoInternetConnectionDialog() {
        DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getActivity().getSupportFragmentManager());
    }

    @Override
    public void showLoadingProgress(final boolean isLoading) {
        mSwipeRefresh.setRefreshing(isLoading);
    }

    @Override
    public void showNoDataMessage(final boolean canRefresh) {
        // canRefresh is true after a finished load: header shown with the current time, subtitle
        // hidden and the "found" title. It is false after a no-internet result: header hidden,
        // subtitle shown and the "available" title.
        mHeader.setVisibility(canRefresh ? View.VISIBLE : View.GONE);
        if (canRefresh) {
            mUpdateText.setText(AirportsUtils.createAirportsDocsPageLastUpdateLabel(Calendar.getInstance().getTimeInMillis(), App.getAppContext()));
        }
        mRecyclerView.setVisibility(View.GONE);

        mNoData.setVisibility(View.VISIBLE);
        mNoDataSubtitle.setVisibility(canRefresh ? View.GONE : View.VISIBLE);
        mNoDataTitle.setText(canRefresh ? R.string.msg_no_notam_found : R.string.msg_no_notam_available);
    }

    @Override
    public void showNotams(final ArrayList<Notam> notams) {
        mHeader.setVisibility(View.VISIBLE);
        // The label uses the first NOTAM's last-modified date, so callers must pass a non-empty
        // list, as the presenter does.
        mUpdateText.setText(AirportsUtils.createAirportsDocsPageLastUpdateLabel(notams.get(0).getDateLastModify(), App.getAppContext()));

        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.refreshList(notams);

        mNoData.setVisibility(View.GONE);
    }

    /**
     * The button and the swipe gesture share the same presenter refresh path.
     */
    @NonNull
    public final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            mPresenter.onActionRefresh();
        }
    };

    @NonNull
    public final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onActionRefresh();
        }
    };
}
