/*
 * Opens the shop from the main screen's drawer and follows one product from the list to its
 * purchase page. The shop's tabs and the memberships page come from ShopActivity. The IFR Pilot
 * row is bound and clicked by hand, its details activity is built from the intent the click
 * starts, and the details' buy button opens a web page dialog whose loaded URL is checked. The
 * next helper turns the activities that were only asked to start into real ones.
 */
package com.DradeNor.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.MainScreen;
import com.DradeNor.database.model.ShopItem;
import com.DradeNor.webview.PageViewDialogFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import utils.CommonUrls;

/** The drawer's shop: tabs, the products of the server, a product's details and its purchase page. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /**
     * Drains the activity's queue of started intents until one targets the class, and fails when
     * the queue runs out. Intents for other classes are consumed and dropped along the way.
     */
    static Intent next(android.app.Activity activity, Class<?> cls) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        throw new AssertionError("not started: " + cls);
    }

    @Test
    public void shopShowsProductsAndOpensThePurchasePage() throws Exception {
        MainActivity main = MainScreen.start();
        MainScreen.menu(main).mBtnShop.performClick();
        // The shop is built from the intent the drawer button started, because Robolectric records
        // started activities without creating them.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, next(main, ShopActivity.class)).setup().get();
        TabLayout tabs = shop.findViewById(R.id.frg_shop_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("MEMBERSHIPS CHARTS PLATES", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        ShopPageFragment memberships = null;
        // The memberships page is found among the shop fragment's child fragments by its current
        // page.
        for (Fragment f : shop.getSupportFragmentManager().findFragmentByTag(ShopFragment.TAG).getChildFragmentManager().getFragments())
            if (f instanceof ShopPageFragment && ((ShopPageFragment) f).mCurrentPage == Pages.MEMBERSHIPS) memberships = (ShopPageFragment) f;
        ShopPageItemsAdapter list = memberships.mAdapter;
        assertTrue(MainScreen.await(() -> list.getItemCount() > 0));
        int ifr = 0;
        while (!list.mList.get(ifr).getName().equals("IFR Pilot")) ifr++;
        // The row is created and bound by hand, which does not depend on the recycler having laid
        // it out.
        ShopPageItemsAdapter.ItemViewHolder row = list.createViewHolder(new FrameLayout(shop), list.getItemViewType(ifr));
        list.bindViewHolder(row, ifr);
        row.itemView.performClick();
        // Clicking the row starts the details activity with the item as a serializable extra.
        Intent details = next(shop, ProductDetailsActivity.class);
        ShopItem item = (ShopItem) details.getSerializableExtra(ProductDetailsActivity.BUNDLE_KEY_ITEM);
        assertEquals(item.getName(), row.mTitle.getText().toString());

        ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class, details).setup().get();
        assertEquals(item.getName(), ((TextView) product.findViewById(R.id.frg_product_title)).getText().toString());
        assertEquals("", ((TextView) product.findViewById(R.id.frg_product_days)).getText().toString()); // not bought
        // The buy button shows a web page dialog. Idling the looper lets the dialog attach so it
        // can be found by its tag.
        product.findViewById(R.id.frg_product_button).performClick();
        ShadowLooper.idleMainLooper();
        PageViewDialogFragment page = (PageViewDialogFragment) product.getSupportFragmentManager().findFragmentByTag(PageViewDialogFragment.TAG);
        WebView web = page.getView().findViewById(R.id.fragment_web_view);
        // The expected address is the product endpoint followed by the item's product code, card
        // payment and a USD currency.
        String url = CommonUrls.get_product + item.getProductCode() + "&pmethod=card&usr_currency=usd";
        assertTrue(MainScreen.await(() -> url.equals(shadowOf(web).getLastLoadedUrl())));
    }
}
