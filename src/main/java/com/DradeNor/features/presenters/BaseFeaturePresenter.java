/*
 * Presenter that, on start, asks FeatureManager whether its single feature id is available and
 * calls back onFeatureAvailable or onFeatureNotAvailable, which subclasses implement.
 */
package com.DradeNor.features.presenters;

import androidx.annotation.NonNull;

import com.DradeNor.features.manager.FeatureManager;
import com.DradeNor.features.presenters.listeners.OnFeatureAvailableListener;

public abstract class BaseFeaturePresenter implements FeaturePresenter, OnFeatureAvailableListener {

	public final FeatureManager mFeatureManager;
	public final String mFeatureId;

	public BaseFeaturePresenter(@NonNull FeatureManager featureManager, @NonNull String featureId) {
		mFeatureManager = featureManager;
		mFeatureId = featureId;
	}

	@Override
	public void onStart() {
		isFeatureAvailable();
	}

	@Override
	public void onStop() {

	}

	public void isFeatureAvailable() {
		// Runs on every onStart, so the callback reflects the manager's state at that moment;
		// onStop does nothing.
		if(mFeatureManager.isFeatureAvailable(mFeatureId)) {
			onFeatureAvailable();
		} else {
			onFeatureNotAvailable();
		}
	}

	public String getFeatureId() {
		return mFeatureId;
	}
}
