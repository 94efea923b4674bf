/*
 * Shows one category of an airport's documents in a swipe-to-refresh list and passes user actions
 * to a presenter. newInstance stores the page name and airport urn as arguments, and onCreate
 * rebuilds the page, the airport row, the presenter and the adapter from them. The presenter then
 * calls back through the view methods to fill the list, show or hide the spinner, and show or hide
 * the delete-all footer. Event subscriptions follow onStart and onStop, so updates reach only a
 * started fragment.
 */
package com.DradeNor.activity.airport.details.page;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DradeNor.R;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.DocumentListItem;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.view.StickyFooterItemDecoration;

import java.util.List;
import java.util.Map;

/**
 * Every fragment instance corresponds to an airport documents category.
 * <p>
 * Stores the category and the presenter.
 */
public class AirportDetailsPageFragment extends Fragment implements AirportDetailsPageView,
        SwipeRefreshLayout.OnRefreshListener {

    public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
    public static final String BUNDLE_KEY_AIRPORT = "BUNDLE_KEY_AIRPORT";

    public SwipeRefreshLayout mSwipeRefresh;
    public RecyclerView mRecyclerView;
    public AirportDetailsPagePresenter mPresenter;
    public AirportDetailsAdapter mAdapter;
    public View mNoData;
    public TextView mNoDataSubtitle;
    /**
     * Footer decoration for the delete-all row; it is attached or detached as that row is shown or
     * hidden, and it needs the height of the refresh layout.
     */
    public final StickyFooterItemDecoration mStickyFooterItemDecoration = new StickyFooterItemDecoration();
    public AirportDetailsPage mPage;


    public AirportDetailsPageFragment() {
    }

    /**
     * The enum is stored by name() so that onCreate can restore it with valueOf; a fragment
     * created without these arguments cannot pass onCreate.
     */
    public static AirportDetailsPageFragment newInstance(AirportDetailsPage page,
                                                         String airportUrn) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_PAGE, page.name());
        args.putString(BUNDLE_KEY_AIRPORT, airportUrn);
        AirportDetailsPageFragment fragment = new AirportDetailsPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener runs once, on the next layout pass, and then removes itself. The adapter is
     * redrawn only when the sticky footer decoration reports a height change.
     */
    private void refreshRecycleViewHeight() {
        if (mSwipeRefresh != null) {
            // The listener reads and detaches itself from this captured view, so the field being
            // reassigned in the meantime does not matter.
            final SwipeRefreshLayout swipeRefresh = mSwipeRefresh;
            swipeRefresh.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            swipeRefresh.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            boolean isUpdate = mStickyFooterItemDecoration
                                    .setRecyclerViewHeight(swipeRefresh.getHeight());
                            if (isUpdate) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    @Override
    public void hideDeleteAllItem() {
        // Detaching the decoration together with hiding the row stops it from reserving footer
        // space for a row that is gone.
        mRecyclerView.removeItemDecoration(mStickyFooterItemDecoration);
        mAdapter.setDeleteAllItemVisible(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation the footer position depends on the new list height, so a visible
        // delete-all row is attached again once the new layout has run.
        if (mRecyclerView != null && mAdapter != null && mAdapter.isDeleteItemVisible()) {
            mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            showDeleteAllItem();
                        }
                    });
        }
        // The refresh layout changes size with the configuration, so its height is measured again
        // for the footer decoration.
        refreshRecycleViewHeight();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enum valueOf throws for a name that is not a constant of the enum, so the stored name
        // must come from newInstance.
        mPage = AirportDetailsPage.valueOf(getArguments().getString(BUNDLE_KEY_PAGE));
        String airportUrn = getArguments().getString(BUNDLE_KEY_AIRPORT, "");
        // The presenter reads the airport's urn in its constructor, so this lookup must return a
        // row for the urn.
        AirportListItem airport = Db.getAirportDocsSQL().getAirportByUrn(airportUrn);
        mPresenter = new AirportDetailsPagePresenterImpl(getContext(), this, mPage, airport);
        // Subscribing here as well as in onStart lets events from jobs that finish before the
        // fragment starts reach the presenter.
        mPresenter.subscribeOnEvents();
        mAdapter = new AirportDetailsAdapter(getContext(), mPage, mPresenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_airport_details_page, container, false);
        mNoData = view.findViewById(R.id.frg_airport_details_page_no_data);
        ((TextView) view.findViewById(R.id.frg_airport_details_page_no_data_title))
                .setText(R.string.msg_no_documents_found);
        mNoDataSubtitle = (TextView) view.findViewById(R.id.frg_airport_details_page_no_data_subtitle);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.frg_airport_details_page_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line_divider_drk));
        mRecyclerView.addItemDecoration(itemDecoration);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.frg_airport_documents_page_list_refresh);
        mSwipeRefresh.setOnRefreshListener(this);
        // The refresh layout has no height yet at this point, so the measurement is put off until
        // its first layout pass.
        refreshRecycleViewHeight();
        // A retained instance keeps this fragment, its presenter and its adapter across
        // configuration changes, and onCreate does not run again.
        setRetainInstance(true);
        // The spinner stays on until the presenter reports a result or an error for the first
        // load.
        showLoadingProgress(true);
        return view;
    }

    @Override
    public void onDocumentDownloaded(StateHolder stateHolder) {
        mAdapter.updateItem(stateHolder);
    }

    @Override
    public void onFileNotExist(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh() {
        mPresenter.onActionRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-subscribes after onStop; the presenter guards against registering twice with the
        // event bus.
        mPresenter.subscribeOnEvents();
    }

    @Override
    public void onStop() {
        mPresenter.unSubscribeFromEvents();
        super.onStop();
    }

    @Override
    public void showDeleteAirportDialog(String airportName, OnActionClickListener onActionClickListener) {
        DialogManager.showDeleteAirportDialog(getFragmentManager(), airportName, onActionClickListener);
    }

    @Override
    public void showDeleteAllItem() {
        // Removing the decoration before adding it again keeps a single copy attached when this is
        // called repeatedly, for example after rotation.
        mRecyclerView.removeItemDecoration(mStickyFooterItemDecoration);
        mRecyclerView.addItemDecoration(mStickyFooterItemDecoration);
        mAdapter.setDeleteAllItemVisible(true);
        // Forces item offsets to be computed again so that the footer takes its space on the next
        // layout.
        mRecyclerView.invalidateItemDecorations();
    }

    @Override
    public void showLoadingProgress(boolean show) {
        mSwipeRefresh.setRefreshing(show);
    }

    @Override
    public void showNoDataMessage(boolean isOnline) {
        mNoData.setVisibility(View.VISIBLE);
        // The subtitle appears only when offline; with a connection the title alone says that no
        // documents exist.
        mNoDataSubtitle.setVisibility(isOnline ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showNoInternetConnectionDialog() {
        DialogManager.showNoInternetConnectionDialog(
                getLifecycle().getCurrentState(),
                getActivity().getSupportFragmentManager()
        );
    }

    @Override
    public void showNoInternetWarning() {
        // The no-data message is shown only when the list is empty, so rows that are already
        // loaded stay visible while offline.
        if (mAdapter.getItemCount() == 0) {
            showNoDataMessage(false);
        }
    }

    @Override
    public void swapData(Map<Long, Integer> mapPositionUuid, List<DocumentListItem> data) {
        mAdapter.swapData(mapPositionUuid, data);
        // Any earlier no-data message is hidden once rows arrive.
        mNoData.setVisibility(View.GONE);
    }

}
