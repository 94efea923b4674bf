/*
 * Holds a target MapObjectInfo and Location and draws them through the draw API's direct-to calls.
 * showDirectTo stores both and calls show, which calls hide before drawing, so every draw request
 * is preceded by a hide.
 */
package com.DradeNor.globe.rr.objects.features;

import android.location.Location;

import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public class GlobeDirectTo extends GlobeFeature implements IGlobeFeatureDirectTo {
	public static final String TAG = GlobeDirectTo.class.getSimpleName();

	/**
	 * This field is public, so it can also be set directly before show; it is null until
	 * showDirectTo or such a write sets it.
	 */
	public MapObjectInfo mMapObjectInfo;
	public Location mLocation;

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Public methods

	public GlobeDirectTo(IDrawAPI drawAPI, FeatureInitListener featureInitListener) {
		super(drawAPI, featureInitListener);
		selfCheck();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Implementation

	@Override
	public void selfCheck() {
		// The condition is fixed at true, so this check consults no data.
		super.selfCheck(true, TAG);
	}	

	@Override
	public void show() {
		hide();

		mDrawAPI.showDirectTo(mMapObjectInfo, mLocation);
	}

	@Override
	public void hide() {
		mDrawAPI.hideDirectTo();
	}

	@Override
	public void showDirectTo(MapObjectInfo mapObjectInfo, Location location) {
		mMapObjectInfo = mapObjectInfo;
		mLocation = location;

		show();
	}

}
