/*
 * Immutable carrier for a job's result: the user's email and the purchased shop items that
 * ProductSource passes to processData.
 */
package com.DradeNor.features.manager.sources.product;

import androidx.annotation.NonNull;

import com.DradeNor.database.model.ShopItem;

import java.util.List;

public class ProductSourceJobEvent {

	public final String mEmail;
	public final List<ShopItem> mItems;

	public ProductSourceJobEvent(@NonNull String currentUserEmail, @NonNull List<ShopItem> purchasedItems) {
		mEmail = currentUserEmail;
		mItems = purchasedItems;
	}

	public String getEmail() {
		return mEmail;
	}

	public List<ShopItem> getItems() { return mItems; }

}
