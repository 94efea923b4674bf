/*
 * Keeps a MapObjectInfo for a search result and draws it through the draw API. showSearchResult
 * stores the info and calls show, which calls hideSearchResults before showSearchResults, so every
 * draw request is preceded by a hide.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public class GlobeSearchResult extends GlobeFeature implements IGlobeFeatureSearchResult {
	public static final String TAG = GlobeSearchResult.class.getSimpleName();
	
	public MapObjectInfo mMapObjectInfo;

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Public methods

	public GlobeSearchResult(IDrawAPI drawAPI, FeatureInitListener featureInitListener) {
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
		
		// The info is null until showSearchResult or a direct field write sets it.
		mDrawAPI.showSearchResults(mMapObjectInfo);
	}

	@Override
	public void hide() {
		mDrawAPI.hideSearchResults();
	}

	@Override
	public void showSearchResult(MapObjectInfo mapObjectInfo) {
		mMapObjectInfo = mapObjectInfo;
		
		show();
	}

}
