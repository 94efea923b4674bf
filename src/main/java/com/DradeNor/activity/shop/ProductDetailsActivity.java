/*
 * Hosts a single ProductDetailsFragment for the ShopItem and RRCurrency passed as serializable
 * intent extras, and closes itself when the toolbar's up arrow is pressed.
 */
package com.DradeNor.activity.shop;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.DradeNor.R;
import com.DradeNor.database.model.ShopItem;

public class ProductDetailsActivity extends AppCompatActivity {

    public static final String BUNDLE_KEY_CURRENCY = "BUNDLE_KEY_CURRENCY";
    public static final String BUNDLE_KEY_ITEM = "BUNDLE_KEY_ITEM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_product_details);

        // ProductDetailsFragment.TAG is built from ShopFragment's simple name, so it equals
        // ShopFragment.TAG. This lookup therefore finds the fragment added on an earlier creation
        // and keeps a recreated activity from adding a second copy.
        if (getSupportFragmentManager().findFragmentByTag(ShopFragment.TAG) == null) {
            ShopItem shopItem = (ShopItem) getIntent().getSerializableExtra(BUNDLE_KEY_ITEM);
            RRCurrency currency = (RRCurrency) getIntent().getSerializableExtra(BUNDLE_KEY_CURRENCY);
            ProductDetailsFragment fragment = ProductDetailsFragment.newInstance(shopItem, currency);
            getSupportFragmentManager().beginTransaction().replace(R.id.act_product_details_main_placeholder, fragment, ProductDetailsFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The fragment turns on the up arrow in the action bar, and pressing it ends up here.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
