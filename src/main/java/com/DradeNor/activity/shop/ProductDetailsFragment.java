/*
 * Shows one shop item's picture, texts, price and a purchase button, using the ShopItem and
 * RRCurrency passed in through newInstance arguments. The item's purchased flag and its remaining
 * days decide the button label, its colour, the days-left text, and whether a click opens the
 * payment web dialog. The fragment installs its own toolbar as the activity's action bar with an
 * up arrow.
 */
package com.DradeNor.activity.shop;

import lorrevio.App;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.database.model.ShopItem;
import com.DradeNor.dialogs.DialogManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import utils.CommonUrls;
import utils.ConnectionDetector;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener {


    public static final String BUNDLE_KEY_CURRENCY = "BUNDLE_KEY_CURRENCY";
    public static final String BUNDLE_KEY_ITEM = "BUNDLE_KEY_ITEM";
    /**
     * Holds ShopFragment's simple name, not this class's name. ProductDetailsActivity relies on
     * that equality when it looks up an existing fragment.
     */
    public static final String TAG = ShopFragment.class.getSimpleName();


    public ShopItem mShopItem;
    public RRCurrency mCurrency;

    @StringRes
    private int getButtonLabel(ShopItem item) {
        boolean isActive = item.isPurchased();
        if (isActive) {
            if (item.getDays() >= 30) {
                if (item.isMembership()) {
                    return R.string.lbl_active;
                } else {
                    return R.string.lbl_purchased;
                }
            } else {
                return R.string.lbl_renew;
            }
        }
        return R.string.lbl_purchase;
    }

    /**
     * Arguments are stored in a Bundle, so the item and currency survive fragment recreation.
     * onCreate reads them back, so the fragment must be created through this method.
     */
    public static ProductDetailsFragment newInstance(ShopItem shopItem, RRCurrency currency) {

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_ITEM, shopItem);
        args.putSerializable(BUNDLE_KEY_CURRENCY, currency);

        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (ConnectionDetector.isConnectedToInternet()) {
            // Only the day count is tested here, not the purchased flag. An item with 45 days
            // shows "active" or "purchased" and a click does nothing, while 12 days opens the
            // payment page.
            boolean isProductActive = mShopItem.getDays() < 30;
            if (isProductActive) {
                // Product code followed by the lowercase currency name, such as "eur", as the
                // usr_currency query value.
                String productURL = CommonUrls.get_product + mShopItem.getProductCode() + "&pmethod=card&usr_currency=" + mCurrency.name().toLowerCase();
                DialogManager.showWebViewDialog(getFragmentManager(), true, productURL);
            }
        } else {
            // Passes the current lifecycle state so the dialog manager can decide whether the
            // dialog may be shown now.
            DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getFragmentManager());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mShopItem = (ShopItem) getArguments().getSerializable(BUNDLE_KEY_ITEM);
        mCurrency = (RRCurrency) getArguments().getSerializable(BUNDLE_KEY_CURRENCY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_product, container, false);
        Toolbar toolbar = view.findViewById(R.id.frg_product_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Loads the item picture through the application context, cached on disk as the resized
        // result, scaled down to fit within 200 by 200 and centred.
        DrawableTypeRequest<String> imgRqst = Glide.with(App.getAppContext())
                .load(mShopItem.getPicture());
        imgRqst.diskCacheStrategy(DiskCacheStrategy.RESULT);
        imgRqst.override(200, 200);
        imgRqst.fitCenter();
        imgRqst.into((ImageView) view.findViewById(R.id.frg_product_icon));

        ((TextView) view.findViewById(R.id.frg_product_title)).setText(mShopItem.getName());
        ((TextView) view.findViewById(R.id.frg_product_subtitle)).setText(mShopItem.getSubname());

        ((TextView) view.findViewById(R.id.frg_product_details)).setText(mShopItem.getSummary());
        ((TextView) view.findViewById(R.id.frg_product_description)).setText(mShopItem.getDescription());
        ((TextView) view.findViewById(R.id.frg_product_button_label)).setText(getButtonLabel(mShopItem));
        // Shown only for purchased items with a non-negative count, for example "12 days left".
        // Otherwise the field is cleared.
        String days = mShopItem.isPurchased() && (mShopItem.getDays() >= 0) ? mShopItem.getDays() + " days left" : "";
        ((TextView) view.findViewById(R.id.frg_product_days)).setText(days);


        // Currency symbol, a space, the item's price in that currency, then the licence-period
        // suffix, for example "£ 4.99" followed by that suffix.
        String priceLbl = mCurrency.getSymbol() + " " + mShopItem.getPriceByCurrency(mCurrency);
        priceLbl = priceLbl + ShopUtils.getLicensePeriodText(mShopItem);
        ((TextView) view.findViewById(R.id.frg_product_price)).setText(priceLbl);

        FrameLayout button = view.findViewById(R.id.frg_product_button);
        // Green for not purchased, gray for purchased with 30 or more days, orange for fewer.
        // These match the labels from getButtonLabel.
        int resId = R.drawable.green_rect_shape;
        if (mShopItem.isPurchased()) {
            if (mShopItem.getDays() >= 30) {
                resId = R.drawable.gray_rect_shape;
            } else {
                resId = R.drawable.orange_rect_shape;
            }
        }

        button.setBackgroundResource(resId);
        button.setOnClickListener(this);

        return view;
    }
}
