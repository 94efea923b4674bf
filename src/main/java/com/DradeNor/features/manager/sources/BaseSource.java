package com.DradeNor.features.manager.sources;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.DradeNor.features.manager.FeatureListHolder;
import com.DradeNor.features.manager.core.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import static utils.LogUtils.LOGD;

/**
 * Turns a list of T items into features keyed by id and hands them to the listener. Any supported
 * sku missing from the result is removed from the listener.
 */
public abstract class BaseSource<T> implements FeatureSource {

	public static final String TAG = BaseSource.class.getSimpleName();

	public final List<String> mSupportedSkus;
	public FeatureListHolder mFeatureListener;
	public Map<String, Feature> mFeatures;

	public BaseSource() {
		// This abstract method runs from the base constructor, before subclass fields and
		// constructor bodies are set, so implementations must not depend on them.
		mSupportedSkus = prepareSupportedSkus();
	}

	/**
	 * @return list of supported skus
	 */
	public abstract List<String> prepareSupportedSkus();

	/**
	 * Validate source item before processing
	 * @param item source item that should to be validated
	 * @return valid item or null in case item is not valid
	 */
	@Nullable
	public abstract T validateItem(@Nullable T item);

	/**
	 * Method for converting {#link T} item to valid {#link Pair}
	 */
	@Nullable
	public abstract Pair<String, Feature> convertItem(@Nullable T item);

	/**
	 * Method will be called if item can't be validated
	 */
	public abstract void onCantValidateFeature(T cantValidateItem);

	/**
	 * Method will be called to refresh {#link T} item list
	 */
	public abstract void onExecuteRefreshFeatureList(List<String> supportedSkus);

	/**
	 * Called after the features map was created
	 */
	public void onFeaturesAdded(@NonNull Map<String, Feature> features) {
		LOGD(TAG, "Added features: " + features.size());
		if(mFeatureListener != null) {
			mFeatureListener.addFeatures(features);
		}
	}

	/**
	 * Called in case the input source is null or empty
	 */
	public void onSourceEmpty() {
		LOGD(TAG, "Turning OFF all the supported features");
		final List<String> supportedSkus = getSupportedSkus();
		for (int i = 0; i < supportedSkus.size(); i++) {
			removeFeatureById(supportedSkus.get(i));
		}
	}

	/**
	 * Method for converting {#link List<T>} to valid {#link Feature} collection
	 */
	@NonNull
	private Map<String, Feature> createFeatures(List<T> items) {
		LOGD(TAG, "Starting creating features based on input source");

		// ConcurrentHashMap rejects null keys and values, so a converted pair with a null id or
		// feature throws NullPointerException here.
		final Map<String, Feature> validData = new ConcurrentHashMap<>();
		for (int i = 0; i < items.size(); i++) {
			final T validItem = validateItem(items.get(i));
			if (validItem == null) {
				LOGD(TAG, "Can't validate item: " + items.get(i).toString());
				// The hook gets the original item, not the validated one.
				onCantValidateFeature(items.get(i));
				continue;
			}
			Pair<String, Feature> convertedItem = convertItem(validItem);
			if (convertedItem != null) {
				// If two items share an id, the later one replaces the earlier.
				validData.put(convertedItem.first, convertedItem.second);
			}
		}

		return validData;
	}

	/**
	 * Method for unregistering not existing features from supported items.
	 * @param supportedSkus list of supported skus
	 * @param idsFromResponse list of skus from response
	 */
	private void unregisterNotExistingFeature(Collection<String> supportedSkus, Collection<String> idsFromResponse) {
		LOGD(TAG, "Checking if all supported features are in the input source");
		// Copy first so removeAll leaves mSupportedSkus untouched. Example: supported [a, b, c]
		// with response ids [b] removes a and c.
		final List<String> diffSkus = new ArrayList<>(supportedSkus);
		diffSkus.removeAll(idsFromResponse);
		int size = diffSkus.size();

		if (size > 0) LOGD(TAG, "Starting removing missed features: " + size);
		for (int i = 0; i < size; i++) {
			removeFeatureById(diffSkus.get(i));
		}
	}

	public void processData(List<T> data) {
		LOGD(TAG, "Starting processing input source");
		// With null or empty input every supported sku is turned off, and mFeatures keeps its
		// previous value.
		if (data != null && data.size() > 0) {
			mFeatures = createFeatures(data);
			// Missing skus are removed before the new map is added, so the listener never sees a
			// stale feature next to the new ones.
			unregisterNotExistingFeature(getSupportedSkus(), mFeatures.keySet());
			onFeaturesAdded(mFeatures);
		} else {
			onSourceEmpty();
		}
	}

	@Override
	public void refreshFeatureList() {
		// Passes the list built once in the constructor.
		onExecuteRefreshFeatureList(mSupportedSkus);
	}

	@Override
	public void setFeatureListener(FeatureListHolder featureListener) {
		mFeatureListener = featureListener;
	}

	public List<String> getSupportedSkus() { return mSupportedSkus;}

	@Nullable
	@Override
	public Feature getFeature(String itemId) {
		// An unknown id, or any id before the first non-empty batch, also makes the listener
		// remove it.
		if(mFeatures != null && mFeatures.containsKey(itemId)){
			return mFeatures.get(itemId);
		}
		removeFeatureById(itemId);

		return null;
	}

	@Nullable
	@Override
	public Map<String, Feature> getFeatures() {
		return mFeatures;
	}

	/**
	 * Does nothing until a listener is set.
	 */
	public void removeFeatureById(String featureId) {
		LOGD(TAG, "Removing feature by id: " + featureId);
		if(mFeatureListener != null) {
			mFeatureListener.remove(featureId);
		}
	}

}
