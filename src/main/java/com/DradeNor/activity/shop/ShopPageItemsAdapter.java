/*
 * Binds shop items to card rows that show an image, a name, a price with its license period, the
 * days left and a purchase button. The button's label and color depend on whether the item is
 * purchased and how many days remain. The adapter is its own click listener: the card and its
 * button both carry the item as their tag, and onClick uses the view id to send a button tap to
 * onClickPurchase and any other tap to onClickDetails. resetList and setCurrency replace the list
 * and the currency wholesale, and each redraws every row.
 */
package com.DradeNor.activity.shop;

import lorrevio.App;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.DradeNor.R;
import com.DradeNor.database.model.ShopItem;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class ShopPageItemsAdapter extends RecyclerView.Adapter<ShopPageItemsAdapter.ItemViewHolder> implements View.OnClickListener {
    public final LayoutInflater mInflater;
    /**
     * resetList replaces this by reference rather than copying it. It is empty until the first
     * reset.
     */
    public ArrayList<ShopItem> mList;
    public final OnShopItemClickListener mListener;
    /**
     * Supplies both the price symbol and the per-currency price lookup, so changing it re-prices
     * every row.
     */
    public RRCurrency mCurrency;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mIcon;
        public final TextView mTitle;
        public final TextView mSubtitle;
        public final TextView mPrice;
        public final TextView mDays;

        public final FrameLayout mButton;
        public final TextView mButtonLabel;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.item_charts_list_icon);
            mTitle = itemView.findViewById(R.id.item_charts_list_title);
            mSubtitle = itemView.findViewById(R.id.item_charts_list_subtitle);
            mPrice = itemView.findViewById(R.id.item_charts_list_price);
            mDays = itemView.findViewById(R.id.item_charts_list_days);

            mButton = itemView.findViewById(R.id.item_charts_list_button);
            mButtonLabel = itemView.findViewById(R.id.item_charts_list_button_label);
        }
    }

    public interface OnShopItemClickListener {
        void onClickDetails(ShopItem item);
        void onClickPurchase(ShopItem item);
    }

    public ShopPageItemsAdapter(RRCurrency currency, OnShopItemClickListener listener) {
        mInflater = LayoutInflater.from(App.getAppContext());
        mListener = listener;
        mList = new ArrayList<>();
        mCurrency = currency;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.item_shop_page, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ShopItem item = mList.get(position);
        // The tag and listener are set on every bind because a recycled holder may still hold a
        // previous item.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);

        int cardColor = item.isPurchased() ? Color.BLACK : Color.DKGRAY;
        ((CardView)holder.itemView).setCardBackgroundColor(cardColor);

        // Loads the picture scaled to fit a 200x200 box and caches the transformed image on disk
        // rather than the source.
        DrawableTypeRequest<String> builder = Glide.with(App.getAppContext()).load(item.getPicture());
        builder.diskCacheStrategy(DiskCacheStrategy.RESULT);
        builder.override(200, 200);
        builder.fitCenter();
        builder.into(holder.mIcon);
        holder.mTitle.setText(item.getName());
        holder.mSubtitle.setText(item.getSubname());
        // Builds the symbol, a space, the price, then the period text. The period text starts with
        // a newline, so a suffix such as "/15 ..." sits on its own line. An item without a
        // parseable period adds nothing.
        String priceString = mCurrency.getSymbol() + " " + item.getPriceByCurrency(mCurrency);
        priceString += ShopUtils.getLicensePeriodText(item);
        holder.mPrice.setText(priceString);
        holder.mButtonLabel.setText(getButtonLabel(item));
        holder.mButton.setBackgroundResource(getButtonShape(item));
        holder.mButton.setTag(item);
        holder.mButton.setOnClickListener(this);

        // A purchased item with 12 days gives "12 days left". Any other item gets an empty string,
        // so a recycled row does not keep the previous item's count.
        String subscription = item.isPurchased() && item.getDays() >= 0 ? item.getDays() + " days left" : "";
        holder.mDays.setText(subscription);
    }

    @StringRes
    private int getButtonLabel(ShopItem item) {
        if (item.isPurchased()) {
            if (item.getDays() >= 30) {
                return item.isMembership() ? R.string.lbl_active : R.string.lbl_purchased;
            } else {
                return R.string.lbl_renew;
            }
        }
        return R.string.lbl_purchase;
    }

    @DrawableRes
    private int getButtonShape(ShopItem item) {
        if (item.isPurchased()) {
            if (item.getDays() >= 30) {
                return R.drawable.gray_rect_shape;
            } else {
                return R.drawable.orange_rect_shape;
            }
        }
        return R.drawable.green_rect_shape;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        ShopItem item = (ShopItem)v.getTag();
        if (v.getId() == R.id.item_charts_list_button) {
            // A button tap reaches the purchase handler only when fewer than 30 days remain. At 30
            // or more the tap is dropped.
            if (item.getDays() < 30) {
                mListener.onClickPurchase(item);
            }
        } else {
            // Any other tagged view, which is the card itself, opens the details screen.
            mListener.onClickDetails(item);
        }
    }

    public void resetList(ArrayList<ShopItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setCurrency(RRCurrency currency) {
        // Rebinding every row redraws the prices in the new currency.
        mCurrency = currency;
        notifyDataSetChanged();
    }
}
