/*
 * Shows one shop page's items in a pull-to-refresh list, and sends item taps either to a details
 * screen or to a purchase web view. On start it queues a load of the stored items for its page.
 * That load's result arrives as an event, and an empty result starts a network fetch whose status
 * events drive the refresh spinner and, on status 1, a reload. Events are received only between
 * onStart and onStop, and view changes made from them are posted to the main thread. The page and
 * currency come from the arguments that newInstance sets.
 */
package com.DradeNor.activity.shop;

import lorrevio.App;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apinew.jobs.FetchShopItemsJob;

import com.DradeNor.R;
import com.DradeNor.database.model.ShopItem;
import com.DradeNor.dialogs.DialogManager;
import com.birbit.android.jobqueue.Job;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.CommonUrls;
import utils.ConnectionDetector;

public class ShopPageFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, ShopPageItemsAdapter.OnShopItemClickListener {
    public static final String BUNDLE_KEY_CURRENCY = "BUNDLE_KEY_CURRENCY";
    public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";

    public static final String TAG = ShopPageFragment.class.getSimpleName();

    public ShopPageItemsAdapter mAdapter;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public View mProgress;

    public RRCurrency mCurrency;
    public Pages mCurrentPage;

    /**
     * Set once a fetch reports status 1. The reload that follows then shows its list even when it
     * is empty, instead of starting another fetch and looping.
     */
    private boolean mFetchCompleted;

    /**
     * Puts the page and currency in the arguments bundle, which onCreateView reads back, so they
     * are still there when the framework recreates the fragment.
     */
    public static ShopPageFragment newInstance(Pages page, RRCurrency currency) {
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_KEY_CURRENCY, currency);
        b.putSerializable(BUNDLE_KEY_PAGE, page);

        ShopPageFragment f = new ShopPageFragment();
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_shop_page, container, false);

        mCurrency = (RRCurrency) getArguments().getSerializable(BUNDLE_KEY_CURRENCY);
        mCurrentPage = (Pages) getArguments().getSerializable(BUNDLE_KEY_PAGE);

        // A new adapter starts with an empty list, so showProgress is always true here. The
        // progress view stays until the first load result replaces it with the list.
        mAdapter = new ShopPageItemsAdapter(mCurrency, this);

        boolean showProgress = mAdapter.getItemCount() == 0;

        mProgress = view.findViewById(R.id.frg_shop_page_progress);
        mProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);

        mSwipeRefreshLayout = view.findViewById(R.id.frg_shop_page_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setVisibility(showProgress ? View.GONE : View.VISIBLE);

        RecyclerView rv = view.findViewById(R.id.frg_shop_page_recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mAdapter);

        return view;
    }

    @Subscribe
    public void onEvent(LoadShopItemsListJob.ResultEvent event) {
        // Every fragment receives load results for every page, so each one ignores results for
        // pages other than its own.
        if (event.getPage() != mCurrentPage) {
            return;
        }

        // An empty stored list starts a network fetch unless a fetch has already completed. A fetch
        // result with status 1 queues this load again.
        if (event.getList().size() == 0 && !mFetchCompleted) {
            App.getJobManager().addJobInBackground(new FetchShopItemsJob());
        } else {
            // View calls must run on the main thread, whichever thread posted the event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgress.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mAdapter.resetList(event.getList());
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Queues a fetch only while the recorded fetch-job id is empty, and records the new job's
        // id before queueing it. Otherwise the pull queues nothing.
        if (App.getJobManager().getFetchChartListJobId().equals("")) {
            Job job = new FetchShopItemsJob();

            App.getJobManager().setFetchChartListJobId(job.getId());
            App.getJobManager().addJobInBackground(job);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the fragment registers here and unregisters in onStop, results posted while it
        // is stopped are missed. That is why an empty adapter queues the load again below.
        EventBus.getDefault().register(this);

        if (mAdapter.getItemCount() == 0) {
            App.getJobManager().addJobInBackground(new LoadShopItemsListJob(mCurrentPage));
            showSwipeRefresh(true);
        }

        // Keeps the spinner on when a fetch-job id is still recorded on returning to the screen.
        if (!App.getJobManager().getFetchChartListJobId().equals("")) {
            showSwipeRefresh(true);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onEvent(FetchShopItemsJob.ResultEvent event) {
        // Status 0 keeps the spinner on; 1 marks the fetch complete and reloads this page from
        // storage; 2 and 3 only stop the spinner; 4 stops it and shows the no-connection dialog.
        // Any other value is ignored.
        switch (event.getStatus()) {
            case 0: showSwipeRefresh(true); break;
            case 1: {
                mFetchCompleted = true;
                showSwipeRefresh(false);
                App.getJobManager().addJobInBackground(new LoadShopItemsListJob(mCurrentPage));
                break;
            }
            case 2: showSwipeRefresh(false); break;
            case 3: showSwipeRefresh(false); break;
            case 4: {
                showSwipeRefresh(false);
                // Stops EventBus from delivering this event to the subscribers after this one,
                // such as other page fragments, so they do not also open the dialog.
                EventBus.getDefault().cancelEventDelivery(event);
                DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
                break;
            }
        }
    }

    /**
     * Posts to the main thread because both event handlers and lifecycle methods call it.
     */
    private void showSwipeRefresh(final boolean show) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(show);
            }
        });
    }

    @Override
    public void onClickDetails(ShopItem item) {
        Intent intent = new Intent(getContext(), ProductDetailsActivity.class);
        // These extra keys are literals with the same text as the class constants.
        intent.putExtra("BUNDLE_KEY_ITEM", item);
        intent.putExtra("BUNDLE_KEY_CURRENCY", mCurrency);
        startActivity(intent);
    }

    @Override
    public void onClickPurchase(ShopItem item) {
        boolean isConnected = ConnectionDetector.isConnectedToInternet();
        if (isConnected) {
            // Appends the product code directly to the base URL, then the fixed card-payment
            // parameters, then the currency enum constant's name in lower case.
            StringBuilder productUrl = new StringBuilder();
            productUrl.append(CommonUrls.get_product)
                    .append(item.getProductCode())
                    .append("&pmethod=card&usr_currency=")
                    .append(mCurrency.name().toLowerCase());

            DialogManager.showWebViewDialog(getFragmentManager(), true, productUrl.toString());
        } else {
            DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
        }
    }
}
