/*
 * Draws one home-airport marker through the draw API from a stored MapObjectInfo.
 * show(MapObjectInfo) hides, stores the new info and then draws; the no-argument show draws from
 * the stored info without hiding first. Construction runs selfCheck, which consults the airports
 * table.
 */
package com.DradeNor.globe.rr.objects.features;

import com.DradeNor.database.Db;
import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;

public class GlobeHomeAirport extends GlobeFeature implements IGlobeFeatureHomeAirport {
	public static final String TAG = GlobeHomeAirport.class.getSimpleName();
	
	public MapObjectInfo mMapObjectInfo;

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Public methods

	public GlobeHomeAirport(IDrawAPI drawAPI, FeatureInitListener featureInitListener) {
		super(drawAPI, featureInitListener);
		selfCheck();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Private methods
	
	private void setMapObjectInfo(MapObjectInfo mapObjectInfo) {
		mMapObjectInfo = mapObjectInfo;
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Implementation

	@Override
	public void selfCheck() {
		// The check passes only when the airports table has rows; an empty table gives false with
		// this tag.
		super.selfCheck(!Db.getAirports().checkIsAirportsTableEmpty(), TAG);
	}	

	@Override
	public void show() {
		// This may pass null if it is called before show(MapObjectInfo) has stored any info.
		mDrawAPI.showHomeAirport(mMapObjectInfo);
	}

	@Override
	public void hide() {
		mDrawAPI.hideHomeAirport();
	}

	@Override
	public void show(MapObjectInfo mapObjectInfo) {
		hide();
		
		setMapObjectInfo(mapObjectInfo);
		
		show();
	}
	
}
