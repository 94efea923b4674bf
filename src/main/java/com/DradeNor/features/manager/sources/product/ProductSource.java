/*
 * Feature source fed by shop items: a subscriptions event enqueues a background job for the user's
 * email and the four product skus, and the job's ProductSourceJobEvent is run through
 * BaseSource.processData. Only purchased items with non-negative days pass, each becoming a
 * feature keyed by its product code.
 */
package com.DradeNor.features.manager.sources.product;

import lorrevio.App;

import android.util.Pair;

import apinew.jobs.AccountSubscriptionJob;

import com.DradeNor.database.model.ShopItem;
import com.DradeNor.features.manager.core.Feature;
import com.DradeNor.features.manager.core.FeatureInfo;
import com.DradeNor.features.manager.job.LoadProductFeaturesJob;
import com.DradeNor.features.manager.sources.BaseSource;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.UserInfo;

public class ProductSource extends BaseSource<ShopItem>{

	public ProductSource() {
		EventBus.getDefault().register(this);
	}

	@Override
	public List<String> prepareSupportedSkus() {
		List<String> supportedSkus = new ArrayList<>();
		supportedSkus.add("99101");
		supportedSkus.add("99103");
		supportedSkus.add("99022");
		supportedSkus.add("99021");

		return supportedSkus;
	}

	@Override
	@Nullable
	public ShopItem validateItem(@Nullable ShopItem item) {
		// Unpurchased items and items with negative days fail; for example, a purchased item with
		// days -1 is rejected.
		return item != null && item.isPurchased() && item.getDays() >= 0 ? item : null;
	}

	@Nullable
	@Override
	public Pair<String, Feature> convertItem(@Nullable ShopItem shopItem) {
		if (shopItem != null) {
			final String productCode = shopItem.getProductCode();
			// When called from processData the item has passed validateItem, so days is at least 0
			// and the second argument is 1.
			return new Pair<>(productCode, new FeatureInfo(
					productCode,
					shopItem.getDays() >= 0 ? 1 : 2
			));
		}

		return null;
	}

	@Override
	public void onCantValidateFeature(ShopItem cantValidateItem) {
		removeFeatureById(cantValidateItem.getProductCode());
	}

	@Override
	public void onExecuteRefreshFeatureList(List<String> supportedSkus) {
		// Sends the sku list built at construction rather than the argument; when called from
		// onEvent, both hold the same four codes.
		App.getJobManager()
				.addJobInBackground(new LoadProductFeaturesJob(UserInfo.getInstance().getEmail(), getSupportedSkus()));
	}

	@Subscribe
	public void onEvent(AccountSubscriptionJob.SubscriptionsEvent event) {
		if(event != null) {
			onExecuteRefreshFeatureList(prepareSupportedSkus());
		}
	}

	@Subscribe
	public void onEvent(ProductSourceJobEvent event) {
		processData(event.getItems());
	}

}
