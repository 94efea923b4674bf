/*
 * Receives a feature's tag when its initialization succeeds or fails.
 */
package com.DradeNor.globe.rr.objects.features;

public interface FeatureInitListener {
	public void onSuccess(String tag);
	public void onError(String tag);
}
