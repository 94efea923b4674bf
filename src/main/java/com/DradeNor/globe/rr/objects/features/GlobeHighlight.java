/*
 * Keeps the MapObjectInfo to highlight and passes it to the draw API. highlightPoint stores the
 * info and calls show, which calls hideHighlightPoint before highlightPoint, so every draw request
 * is preceded by a hide.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public class GlobeHighlight extends GlobeFeature implements IGlobeFeatureHighlight {
	public static final String TAG = GlobeHighlight.class.getSimpleName();
	
	public MapObjectInfo mMapObjectInfo;

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Public methods

	public GlobeHighlight(IDrawAPI drawAPI, FeatureInitListener featureInitListener) {
		super(drawAPI, featureInitListener);
		selfCheck();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void selfCheck() {
		// The condition is fixed at true, so this check consults no data.
		super.selfCheck(true, TAG);
	}	

	@Override
	public void show() {
		hide();

		// The info is null until highlightPoint or a direct field write sets it, and it is passed
		// on as is.
		mDrawAPI.highlightPoint(mMapObjectInfo);
	}

	@Override
	public void hide() {
		mDrawAPI.hideHighlightPoint();
	}

	@Override
	public void highlightPoint(MapObjectInfo mapObjectInfo) {
		mMapObjectInfo = mapObjectInfo;
		
		show();
	}

}
