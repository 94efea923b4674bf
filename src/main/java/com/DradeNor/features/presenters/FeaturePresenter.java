/*
 * Lifecycle hooks a feature presenter receives when started and stopped.
 */
package com.DradeNor.features.presenters;

public interface FeaturePresenter {

	void onStart();

	void onStop();

}
