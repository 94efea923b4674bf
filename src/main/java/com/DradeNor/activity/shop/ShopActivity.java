/*
 * Shows the shop by placing a ShopFragment in its layout, closes on the toolbar's up button and
 * passes location-permission results on to that fragment.
 */
package com.DradeNor.activity.shop;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;

/**
 * Hosts ShopFragment, which sets up its own toolbar and tabs.
 */
public class ShopActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shop);

        // After a configuration change the fragment manager restores the existing ShopFragment, so
        // a new one is added only when none is found by its tag.
        if (getSupportFragmentManager().findFragmentByTag(ShopFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.act_shop_main_placeholder, ShopFragment.newInstance(), ShopFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up item finishes the activity rather than navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ShopFragment asks for the location permission through this activity, so the answer is
     * handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShopFragment.TAG);
        // Only results for ShopFragment.REQUEST_ACCESS_LOCATION are passed on, and only while the
        // fragment exists. Results for other request codes stay with the activity.
        if (fragment != null && requestCode == ShopFragment.REQUEST_ACCESS_LOCATION) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
