/*
 * Hosts the shop as tabbed pages in a ViewPager and keeps one display currency that is pushed to
 * the pager adapter and shown as the title of the currency menu item. The currency starts from the
 * device locale. It can then be set from the first location fix, turned into a country by the
 * Geocoder, or chosen from the menu. A chosen currency is saved and restored with the instance
 * state. Location updates start from onCreateOptionsMenu when no currency has been chosen,
 * possibly after a permission request, and stop after the first fix or in onPause. onStop cancels
 * queued shop load and fetch jobs.
 */
package com.DradeNor.activity.shop;

import lorrevio.App;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import apinew.jobs.FetchShopItemsJob;

import com.DradeNor.R;
import com.DradeNor.location.RRLocationManager;
import com.DradeNor.location.RequestParameters;
import com.DradeNor.location.clients.LocationClient;
import com.birbit.android.jobqueue.TagConstraint;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.List;

import utils.LogUtils;

public class ShopFragment extends Fragment {

    public static final String TAG = ShopFragment.class.getSimpleName();
    public static final String KEY_INSTANCE_STATE_STRING_CURRENCY = "KEY_INSTANCE_STATE_STRING_CURRENCY";
    /**
     * Request code for the location permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_ACCESS_LOCATION = 10;

    public ViewPager mViewPager;

    /**
     * Passed to the location request as the update interval, together with MIN_DISTANCE as the
     * smallest displacement.
     */
    public static final int MIN_TIME = 10000;
    public static final int MIN_DISTANCE = 1000;

    public MenuItem mCurrencyMenuItem;
    /**
     * Null until a currency is chosen from the menu, taken from location, or restored from saved
     * state. A null value is what triggers the location lookup in onCreateOptionsMenu.
     */
    public RRCurrency mCurrentCurrency;
    /**
     * One-shot listener: the first update sets the currency and then unsubscribes, so later fixes
     * are ignored.
     */
    public final LocationClient mLocationClient = new LocationClient() {
        @Override
        public void onLocationUpdates(Location location, boolean gpsLocation) {
            LogUtils.LOGD(TAG, "onLocationUpdates");
            updateCurrencyByLocation(location);
            unSubscribeFromLocationUpdates();
        }
    };

    /**
     * Created once in onCreate and reattached to each new ViewPager, so the currency it holds
     * survives view recreation.
     */
    public ShopPagesAdapter mPagerAdapter;

    public static Fragment newInstance() {
        return new ShopFragment();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void subscribeOnLocationUpdates() {
        LogUtils.LOGD(TAG, "start requesting location updates");
        // From API 23, if neither fine nor coarse location is granted, this asks for both and
        // returns. onRequestPermissionsResult calls this method again once every requested
        // permission is granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.LOGD("permission", "permission for access location not granted");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_LOCATION);
                return;
            }
        }
        RRLocationManager.getInstance(getContext()).subscribeOnLocationUpdates(mLocationClient, new RequestParameters.Builder().setInterval(MIN_TIME).setSmallestDisplacement(MIN_DISTANCE).build());
    }

    private void unSubscribeFromLocationUpdates() {
        LogUtils.LOGD(TAG, "stop requesting location updates");
        RRLocationManager.getInstance(getContext()).unSubscribeFromLocationUpdates(mLocationClient);
    }

    /**
     * Null is ignored. The field is always updated, but the adapter and menu title are updated
     * only once the view exists, so mCurrencyMenuItem is expected to be set by then.
     */
    private void updateCurrency(RRCurrency currency) {
        if (currency == null) {
            LogUtils.LOGD(TAG, "currency can't be null.");
            return;
        }
        mCurrentCurrency = currency;
        if (mViewPager != null) {
            mPagerAdapter.setCurrency(mCurrentCurrency);
            mCurrencyMenuItem.setTitle(mCurrentCurrency.getSymbol());
        }
    }

    /**
     * Asks the Geocoder for at most one address and uses its country code. A null location, an
     * IOException, no address or an empty code leaves the currency unchanged.
     */
    private void updateCurrencyByLocation(Location location) {
        // look up the country for the given location
        if (location != null) {

            Geocoder geocoder = new Geocoder(getContext());

            List<Address> addresses;
            try {
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                LogUtils.LOGE(TAG, e.getMessage());
                return;
            }

            if (addresses != null && addresses.size() > 0) {
                String countryISO3 = addresses.get(0).getCountryCode();
                if (!TextUtils.isEmpty(countryISO3)) {
                    updateCurrency(RRCurrency.getForLocation(countryISO3));
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The adapter starts with the locale currency. A restored or chosen currency replaces it
        // later through setCurrency.
        mPagerAdapter = new ShopPagesAdapter(getChildFragmentManager(), RRCurrency.getForLocation());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shop, menu);

        mCurrencyMenuItem = menu.findItem(R.id.menu_shop_currency);
        // Starts with the locale symbol. onPrepareOptionsMenu replaces it with the chosen currency
        // when there is one.
        mCurrencyMenuItem.setTitle(RRCurrency.getForLocation().getSymbol());

        menu.findItem(R.id.menu_shop_currency_gbp).setTitle(RRCurrency.GBP.getLabel());
        menu.findItem(R.id.menu_shop_currency_eur).setTitle(RRCurrency.EUR.getLabel());
        menu.findItem(R.id.menu_shop_currency_usd).setTitle(RRCurrency.USD.getLabel());


        // Location is used only when nothing has been chosen or restored, so a user or saved
        // choice is never overwritten by this lookup.
        if (mCurrentCurrency == null) {
            subscribeOnLocationUpdates();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_shop, container, false);

        Toolbar toolbar = view.findViewById(R.id.frg_shop_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = view.findViewById(R.id.frg_shop_view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.frg_shop_tab_layout);
        tabLayout.setupWithViewPager(mViewPager);

        // Restores the currency written by onSaveInstanceState. The stored value is an enum
        // name(), so valueOf maps it back exactly.
        if (savedInstanceState != null) {
            String currencyStr = savedInstanceState.getString(KEY_INSTANCE_STATE_STRING_CURRENCY);
            if (currencyStr != null) {
                mCurrentCurrency = RRCurrency.valueOf(currencyStr);
                mPagerAdapter.setCurrency(mCurrentCurrency);
            }
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_shop_currency_gbp:
                updateCurrency(RRCurrency.GBP);
                break;
            case R.id.menu_shop_currency_eur:
                updateCurrency(RRCurrency.EUR);
                break;
            case R.id.menu_shop_currency_usd:
                updateCurrency(RRCurrency.USD);
                break;
            // Queues a fetch of shop items in the background. onStop cancels it by its tag if it
            // is still pending.
            case R.id.menu_shop_refresh:
                App.getJobManager().addJobInBackground(new FetchShopItemsJob());
                break;
        }

        // Every branch falls through to the superclass, so its result is returned even for the
        // handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Location updates run at most while the fragment is resumed.
        unSubscribeFromLocationUpdates();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mCurrentCurrency != null) {
            menu.findItem(R.id.menu_shop_currency).setTitle(mCurrentCurrency.getSymbol());
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ACCESS_LOCATION: {
                // Stays true only if every returned grant result is PERMISSION_GRANTED.
                // subscribeOnLocationUpdates then checks the permissions again itself.
                boolean resultOk = true;
                // If request is cancelled, the result arrays are empty.
                for (int i = 0, grantResultslength = grantResults.length; i < grantResultslength; i++) {
                    int result = grantResults[i];
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        resultOk = false;
                        LogUtils.LOGD(TAG, "resultOk = false;");
                        break;
                    }
                }
                if (resultOk) {
                    subscribeOnLocationUpdates();
                }
            }
            return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only when a currency was chosen. Otherwise nothing is restored and the locale
        // default plus location lookup apply again.
        if (mCurrentCurrency != null) {
            outState.putString(KEY_INSTANCE_STATE_STRING_CURRENCY, mCurrentCurrency.name());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Cancels pending shop list loads and shop fetches that have either tag.
        App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, LoadShopItemsListJob.TAG, FetchShopItemsJob.TAG);
        super.onStop();

    }
}
