/*
 * Integer ids for the two feature sources, product and briefing-only.
 */
package com.DradeNor.features.manager.sources;

public interface FeatureSources {
	int FEATURE_PRODUCT_SOURCE_ID = 0;
	int FEATURE_BRIEFING_ONLY_SOURCE_ID = 1;
}
