/*
 * Shows one page of the airport list, chosen by the AirportsPage stored in the fragment's
 * arguments, and leaves loading, selection and downloads to a presenter built in onCreate. The
 * same presenter is handed to the adapter, so row actions and lifecycle calls reach one object.
 * onStart subscribes the presenter to events, checks job state and requests the list, and onStop
 * unsubscribes. The presenter answers through the view callbacks below: list data swaps the empty
 * layout for the list, download state changes refresh single rows by task id, and prompts or
 * progress go through DialogManager. onCreate must run before onCreateView because the adapter and
 * layout id are set there.
 */
package com.DradeNor.activity.airport.list.page;

import lorrevio.rx.AppRxScheduler;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.DradeNor.R;
import com.DradeNor.activity.airport.details.AirportDetailsActivity;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.dialogs.AirportDownloadUpdateCountryDialogFragment;
import com.DradeNor.database.model.airports.Country;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.downloadmanager.state.StateHolder;

import java.util.List;
import java.util.Locale;

import com.google.common.collect.BiMap;

import utils.LogUtils;

public class AirportsPageFragment extends Fragment implements AirportsPageView {

    public static final String TAG = AirportsPageFragment.class.getSimpleName();

    /**
     * Key under which newInstance stores the page and onCreate reads it back.
     */
    public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";

    public int mLayoutResId;
    /**
     * Hex color string such as "#1A2B3C", built in onCreate and passed as a format argument into
     * the HTML subtitles of the empty-page messages.
     */
    public String mHighlightTextColor;

    /**
     * Assigned from outside by AirportsPageFragment_MembersInjector.injectMRxScheduler.
     */
    public AppRxScheduler mRxScheduler;

    public View mNoDataLayout;
    public TextView mNoDataTitle;
    public TextView mNoDataSubtitle;
    public RecyclerView mRecyclerView;


    /**
     * Putting the page in the arguments Bundle lets it be read again when the system recreates the
     * fragment.
     */
    public static AirportsPageFragment newInstance(AirportsPage page) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_PAGE, page);
        AirportsPageFragment fragment = new AirportsPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AirportsPage mPage;
    public AirportsPagePresenter mPresenter;

    public AirportsAdapter mAdapter;
    public LinearLayoutManager mLinearLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment being built through newInstance; with no arguments getArguments()
        // returns null and this line throws.
        mPage = (AirportsPage) getArguments().getSerializable(BUNDLE_KEY_PAGE);

        // The presenter is created before the adapter because the adapter takes it as a
        // constructor argument.
        mPresenter = new AirportsPagePresenterImpl(getContext(), this, mPage);
        mAdapter = new AirportsAdapter(getContext(), mPresenter);
        mLayoutResId = getLayoutRes();

        // Despite its name this holds a resolved ARGB color int, not a resource id. Masking with
        // 0xFFFFFF drops alpha and %06X pads to six upper-case digits, e.g. 0xFF1A2B3C gives
        // "#1A2B3C".
        int textColorResId = ContextCompat.getColor(getContext(), R.color.rr_white);
        mHighlightTextColor =
                String.format(Locale.US, "#%06X", 0xFFFFFF & textColorResId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(mLayoutResId, container, false);

        mNoDataLayout = view.findViewById(R.id.frg_airports_page_no_data_layout);
        mNoDataTitle = (TextView) view.findViewById(R.id.frg_airports_page_no_data_title);
        mNoDataSubtitle = (TextView) view.findViewById(R.id.frg_airports_page_no_data_subtitle);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.frg_airports_page_recycler_view);

        // Must follow the findViewById calls, since initView uses mRecyclerView.
        initView(view);

        return view;
    }

    /**
     * Configures the RecyclerView once per created view: animator, layout manager, adapter and
     * item decoration.
     */
    public void initView(View view) {
        // The cast assumes the default animator is a SimpleItemAnimator. Turning off change
        // animations lets rows rebound by updateItem refresh in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);
        // A newly inflated RecyclerView has no layout manager, so a recreated view always gets a
        // fresh LinearLayoutManager here; the old one is reused only while it is still attached.
        if (mRecyclerView.getLayoutManager() == null || mLinearLayoutManager == null
                || !mLinearLayoutManager.isAttachedToWindow()) {
            mLinearLayoutManager = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
        }

        mRecyclerView.setAdapter(mAdapter);

        // Each call adds another decoration; this happens once per inflated view, so each view
        // ends up with a single one.
        mRecyclerView.addItemDecoration(new AirportsItemDecorator(mAdapter));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing before the checks and the load means events they trigger are delivered to
        // this view; the subscription is released in onStop.
        mPresenter.subscribeOnEvents();

        mPresenter.actionCheckJobState();
        mPresenter.onActionLoadList();
    }

    @Override
    public void onStop() {
        mPresenter.unSubscribeFromEvents();
        super.onStop();
    }

    @Override
    public void showEmptyListMsg() {
        showEmptyMessage(true);
    }

    /**
     * Swaps between list and no-data layout. When empty, title and HTML subtitle are chosen by
     * mPage, and the color from onCreate is substituted into the subtitle. A page value outside
     * the three cases leaves the texts unchanged. When not empty, both texts are cleared.
     */
    public void showEmptyMessage(boolean isEmpty) {
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mNoDataLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        if (isEmpty) {
            switch (mPage) {
                case PAGE_ALL:
                    mNoDataTitle.setText(R.string.msg_title_empty_airports_tab_all);
                    mNoDataSubtitle.setText(Html.fromHtml(getString(R.string.msg_subtitle_empty_airports_tab_all, mHighlightTextColor)));
                    break;
                case PAGE_FAVOURITES:
                    mNoDataTitle.setText(R.string.msg_title_empty_airports_tab_favourites);
                    mNoDataSubtitle.setText(Html.fromHtml(getString(R.string.msg_subtitle_empty_airports_tab_favourites, mHighlightTextColor)));
                    break;
                case PAGE_INSTALLED:
                    mNoDataTitle.setText(R.string.msg_title_empty_airports_tab_installed);
                    mNoDataSubtitle.setText(Html.fromHtml(getString(R.string.msg_subtitle_empty_airports_tab_installed, mHighlightTextColor)));
                    break;
            }
        } else {
            mNoDataTitle.setText("");
            mNoDataSubtitle.setText("");
        }
    }

    @Override
    public void showDeleteAirportsDialog(int count, @NonNull OnActionClickListener listener) {

    }

    @Override
    public void showOnDeleteNoSelectedItems() {

    }

    @Override
    public void updateList() {
        // Only asks the presenter to reload; the data comes back through updateList(Pair).
        mPresenter.onActionLoadList();
    }

    @Override
    public void showReDownloadCountry(@NonNull Country country,
                                      @NonNull AirportDownloadUpdateCountryDialogFragment.OnOptionClickListener listener) {
        DialogManager.showDownloadUpdateCountryDialog(getFragmentManager(), listener, country);
    }

    @Override
    public void notifyListChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateList(@NonNull List<ListItemWrapper> collection, String mSearchQuery) {

    }

    /**
     * Every state callback of this kind refreshes the single adapter row keyed by the task id. The
     * null guard covers calls that arrive before onCreate has built the adapter.
     */
    @Override
    public void onStarted(StateHolder state) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.updateItem(state.getTaskId(), state);

        LogUtils.LOGD(TAG, "onStarted: " + state.getTaskId());
    }

    @Override
    public void onCanceled(StateHolder mStateHolder) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(mStateHolder.getTaskId(), mStateHolder);

        LogUtils.LOGD(TAG, "onCanceled: " + mStateHolder.getTaskId());
    }

    @Override
    public void onFinished(StateHolder state) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.updateItem(state.getTaskId(), state);
    }

    @Override
    public void onNotEnoughSpaceWarning() {
        Toast.makeText(getContext(), R.string.msg_not_enough_free_space, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(state.getTaskId(), state);
    }

    @Override
    public void onNoInternetConnection() {
        DialogManager.showSingleNoInternetConnectionDialog(getFragmentManager());
    }

    @Override
    public void onProgress(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(state.getTaskId(), state);
    }

    @Override
    public void onPaused(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(state.getTaskId(), state);

        LogUtils.LOGD(TAG, "onPaused: " + state.getTaskId());
    }

    @Override
    public void onStopped(StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        mAdapter.updateItem(state.getTaskId(), state);

        LogUtils.LOGD(TAG, "onStopped: " + state.getTaskId());
    }

    /**
     * Unlike the other state callbacks, no row is updated; the state may be null.
     */
    @Override
    public void onRejected(@Nullable StateHolder state) {
        if (mAdapter == null) {
            return;
        }

        LogUtils.LOGD(TAG, "onRejected");
    }

    @Override
    public void onOpenAirportDetails(String icao) {
        Intent intent = new Intent(getActivity(), AirportDetailsActivity.class);
        // AirportDetailsActivity must read the ICAO code back under this same literal key.
        intent.putExtra("BUNDLE_KEY_AIRPORT", icao);
        startActivity(intent);
    }

    @Override
    public void onShowDownloadingDocumentsDialog(@DownloadingOptions.DownloadingMode int mode,
                                                 @NonNull OnActionClickListener listener,
                                                 int downloadingCount,
                                                 int spaceRequired,
                                                 @NonNull String availableSpace,
                                                 @NonNull String mobileDataSpace,
                                                 @NonNull String documentSize) {
        String title = null;
        String positiveButtonName = null;
        // Only the update and download-all modes set a title and button label; any other mode
        // passes null for both to the dialog.
        switch (mode) {
            case DownloadingOptions.OPTION_ID_UPDATE:
                title = getString(R.string.dlg_refresh_installed_airports_title);
                positiveButtonName =
                        getString(R.string.dlg_refresh_installed_airports_positive_button);
                break;
            case DownloadingOptions.OPTION_ID_DOWNLOAD_ALL:
                title = getString(R.string.dlg_airports_downloading_details_title);
                positiveButtonName = getString(R.string.dlg_airports_downloading_details_positive_btn);
                break;
        }
        DialogManager.showRefreshAirportsDialog(getFragmentManager(),
                listener,
                title,
                positiveButtonName,
                downloadingCount,
                spaceRequired,
                availableSpace,
                mobileDataSpace,
                documentSize);
    }

    @Override
    public void onShowAirportDocumentsUpToDateDialog() {
        DialogManager.showAirportDocumentsUpToDateDialog(getFragmentManager());
    }

    @Override
    public void onStartedFetchingData(@NonNull String fetchedCountry,
                                      @Nullable DialogInterface.OnCancelListener dialogCancelListener,
                                      @NonNull String msg) {
        DialogManager.showAirportFetchingDialog(getFragmentManager(),
                fetchedCountry,
                msg,
                dialogCancelListener);
    }

    @Override
    public void onUpdateFetchingData(@NonNull String fetchedCountry, int documentsCount, int currentProgress) {

        // The message string gets currentProgress first and documentsCount second, e.g. 3 and 10
        // for the third of ten documents.
        DialogManager.updateAirportFetchingDialog(getFragmentManager(),
                fetchedCountry,
                getString(R.string.dlg_fetching_airport_documents_message,
                        currentProgress,
                        documentsCount));
    }

    @Override
    public void onStoppedFetchingData(@NonNull String fetchedCountry) {
        // hide progress dialog
        DialogManager.hideProgressDialogWithTitle(getFragmentManager(), fetchedCountry);
    }

    @Override
    public void onErrorDuringFetchingDocuments(@NonNull String country) {
        // The toast shows the country string itself as its text.
        Toast.makeText(getContext(), country, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the layout resource inflated for this page.
     * @return layout resource identifier.
     */
    public int getLayoutRes() {
        // Read once in onCreate into mLayoutResId, which onCreateView inflates.
        return R.layout.frg_airports_page;
    }

    @Override
    public void onSelectedChanged(int selectedSize) {

    }

    @Override
    public void scrollToPosition(int position) {
        // Does nothing before initView has created the layout manager.
        if(mLinearLayoutManager != null) {
            mLinearLayoutManager.scrollToPosition(position);
        }
    }

    @Override
    public void updateList(Pair<BiMap<Long, Integer>, List<ListItemWrapper>> data) {
        // The empty layout is hidden before the adapter gets the items and their BiMap of Long
        // keys to Integer values. An empty list is still shown as a list; the no-data layout
        // appears only through showEmptyListMsg.
        showEmptyMessage(false);
        mAdapter.updateList(data);
    }
}
