/*
 * Contract for a feature provider: trigger a refresh, look features up by id or as a map, and
 * attach the listener that receives changes.
 */
package com.DradeNor.features.manager.sources;

import com.DradeNor.features.manager.FeatureListHolder;
import com.DradeNor.features.manager.core.Feature;

import java.util.Map;

import javax.annotation.Nullable;

public interface FeatureSource {

	void refreshFeatureList();

	@Nullable
	Feature getFeature(String itemId);

	void setFeatureListener(FeatureListHolder featureListener);

	@Nullable
	Map<String, Feature> getFeatures();

}
