/*
 * Shows the installed-airports page, adding a delete mode and pull-to-refresh on top of the
 * inherited list behaviour. The delete controls sit in a ViewFlipper: one child holds the button
 * that starts selection, and the other holds the delete and cancel buttons, while the adapter and
 * presenter track which items are selected. A swipe asks the refresh presenter to check installed
 * airports, and its callbacks are passed to the base class's fetching and download dialogs. The
 * refresh presenter is built in onCreate, subscribed in onStart and unsubscribed in onStop, so
 * events reach the view only while it is started.
 */
package com.DradeNor.activity.airport.list.page.installed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DradeNor.R;
import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.AirportsPageFragment;
import com.DradeNor.activity.airport.list.page.AirportsPageView;
import com.DradeNor.activity.airport.list.page.DownloadingOptions;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.dialogs.OnActionClickListener;

public class AirportsPageInstalledFragment extends AirportsPageFragment implements
        AirportsPageView, SwipeRefreshLayout.OnRefreshListener, AirportRefreshAirportsView {

    public static final String TAG = AirportsPageInstalledFragment.class.getSimpleName();

    /**
     * Flipper child indexes: 0 is shown while delete mode is off, and 1 while items are being
     * selected.
     */
    public static final int DISPLAYED_CHILD_DELETE_MODE = 0;
    public static final int DISPLAYED_CHILD_SELECT_MODE = 1;

    public AirportRefreshAirportsPresenter mRefreshPresenter;

    public ViewFlipper mSwitcher;
    public View mDeleteModeBar;

    public Button mBtnDelete;
    public SwipeRefreshLayout mSwipeLayout;

    /**
     * The page goes into the arguments Bundle so that it survives when the system recreates the
     * fragment.
     */
    public static AirportsPageInstalledFragment newInstance(@NonNull AirportsPage page) {

        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_PAGE", page);

        AirportsPageInstalledFragment fragment = new AirportsPageInstalledFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showDeleteModeBar(boolean show) {
        mDeleteModeBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns off selection in the adapter, empties the presenter's selected list and shows child 0,
     * so no stale selection carries over into the next delete session.
     */
    private void turnOffDeleteMode() {
        mAdapter.setDeleteModeEnabled(false);
        mPresenter.actionClearSelectedList();
        mSwitcher.setDisplayedChild(DISPLAYED_CHILD_DELETE_MODE);
    }

    /**
     * Also clears the selected list before showing the delete and cancel buttons, so every delete
     * session starts from zero selected items.
     */
    private void turnOnSelectMode() {
        mAdapter.setDeleteModeEnabled(true);
        mPresenter.actionClearSelectedList();
        mSwitcher.setDisplayedChild(DISPLAYED_CHILD_SELECT_MODE);
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        mSwitcher = view.findViewById(R.id.frg_airport_page_installed_switcher);
        mDeleteModeBar = view.findViewById(R.id.frg_airport_page_installed_delete_mode_bar);

        View btnDeleteMode = view.findViewById(R.id.frg_airport_page_installed_delete_mode);
        mBtnDelete = view.findViewById(R.id.frg_airport_page_installed_delete);
        View btnCancel = view.findViewById(R.id.frg_airport_page_installed_cancel);

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides what happens next: it can show the confirmation dialog or
                // showOnDeleteNoSelectedItems when nothing is selected.
                mPresenter.actionDeleteSelectedItems();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffDeleteMode();
            }
        });

        btnDeleteMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOnSelectMode();
            }
        });

        mSwipeLayout = view.findViewById(R.id.frg_airport_page_installed_swipe_refresh);
        mSwipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, and it receives the page as it stands at that point; onStart
        // and onStop rely on it already existing.
        mRefreshPresenter = new AirportRefreshAirportsPresenterImpl(getContext(), this, mPage);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on here and turned off by whichever refresh callback comes next:
        // started fetching, stopped fetching or the documents dialog.
        mRefreshPresenter.actionRefreshInstalledAirports();
        mSwipeLayout.setRefreshing(true);
    }

    @Override
    public void onRefreshStartedFetchingData(@NonNull String action, DialogInterface.OnCancelListener onCancelListener) {
        // Once fetching starts, the base class's progress dialog takes over, titled for updating
        // all installed airports, so the swipe spinner is hidden to avoid showing two indicators.
        super.onStartedFetchingData(action, onCancelListener,
                getString(R.string.dlg_update_all_installed_airports_title));
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onRefreshStoppedFetchingData(@NonNull String action) {
        super.onStoppedFetchingData(action);
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onRefreshUpdateFetchingData(@NonNull String action, int progress, int maxProgress) {
        super.onUpdateFetchingData(action, progress, maxProgress);
    }

    @Override
    public void onSelectedChanged(int selectedCount) {
        // Puts the count into the button label, so with 3 selected the format string receives 3.
        mBtnDelete.setText(getString(R.string.frg_airport_page_installed_delete_n, selectedCount));
    }

    @Override
    public void onShowRefreshDocumentsDialog(@NonNull OnActionClickListener onActionClickListener,
                                             @IntRange(from = 1, to = Integer.MAX_VALUE) int airportsCount,
                                             @IntRange(from = 0, to = Integer.MAX_VALUE) int documentsCount,
                                             @NonNull String requiredStorageSize,
                                             @NonNull String freeStorageSize,
                                             @NonNull String downloadDialogTitle) {
        // Reuses the shared download dialog with the update option, and hides the spinner while
        // the user decides; airportsCount is declared to be at least 1.
        super.onShowDownloadingDocumentsDialog(DownloadingOptions.OPTION_ID_UPDATE, onActionClickListener, airportsCount,
                documentsCount, requiredStorageSize, freeStorageSize,
                downloadDialogTitle);

        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onShowRefreshDocumentsUpToDateDialog() {
        super.onShowAirportDocumentsUpToDateDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes before asking for the job state, so a report about a refresh already running
        // arrives while this view is listening.
        mRefreshPresenter.subscribeOnEvents();
        mRefreshPresenter.actionCheckJobState();
    }

    @Override
    public void onStop() {
        // Unsubscribes before super.onStop, so no refresh event reaches the view after it stops.
        mRefreshPresenter.unSubscribeFromEvents();
        super.onStop();
    }

    @Override
    public void showDeleteAirportsDialog(int selectedAirportsCount,
                                                @NonNull OnActionClickListener onActionClickListener) {
        DialogManager.showDeleteAirportsDialog(getFragmentManager(),
                selectedAirportsCount, onActionClickListener);
    }

    @Override
    public void showEmptyMessage(boolean empty) {
        super.showEmptyMessage(empty);

        // The delete bar is managed only on the installed page: it is hidden when the list is
        // empty, and delete mode is forced off then, so an empty list is never left in selection
        // mode.
        if (AirportsPage.PAGE_INSTALLED.equals(mPage)) {
            showDeleteModeBar(!empty);

            if (empty) {
                turnOffDeleteMode();
            }
        }
    }

    @Override
    public void showOnDeleteNoSelectedItems() {
        Toast.makeText(getContext(), R.string.msg_select_at_least_one_item,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.frg_airports_page_installed;
    }
}
