/*
 * Callbacks reporting whether a feature is currently available or not.
 */
package com.DradeNor.features.presenters.listeners;

public interface OnFeatureAvailableListener {

	void onFeatureAvailable();

	void onFeatureNotAvailable();

}
