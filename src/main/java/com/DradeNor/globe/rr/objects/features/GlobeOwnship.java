/*
 * Draws the ownship marker at a stored Location through the draw API and forwards icon-colour and
 * aircraft-class changes to it. updateOwnship hides the marker, stores the new location and
 * redraws it; show alone draws from the stored location. selfCheck is empty here, so construction
 * performs no check.
 */
package com.DradeNor.globe.rr.objects.features;

import android.location.Location;

import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.globe.rr.drawapi.IDrawAPI;

public class GlobeOwnship extends GlobeFeature implements IGlobeFeatureOwnship {
	public static final String TAG = GlobeOwnship.class.getSimpleName();

	public Location mLocation;

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Public methods

	public GlobeOwnship(IDrawAPI drawAPI, FeatureInitListener featureInitListener) {
		super(drawAPI, featureInitListener);
		selfCheck();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Private methods

	private void setLocation(Location location) {
		mLocation = location;
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Implementation

	@Override
	public void selfCheck() {}	

	@Override
	public void show() {
		// The location is null until updateOwnship or a direct field write sets it.
		mDrawAPI.showOwnship(mLocation);
	}

	@Override
	public void hide() {
		mDrawAPI.hideOwnship();
	}

	@Override
	public void updateOwnship(Location location) {
		hide();
		
		setLocation(location);

		show();
	}
	
	@Override
	public void refreshOwnshipIconColor() {
        // This only forwards the call: the stored location is left as is and no redraw is started
        // here.
        mDrawAPI.refreshOwnshipIconColor();
	}

	@Override
    public void setupAircraftType(Aircraft.CLASS value) {
        mDrawAPI.setupAircraftType(value);
    }

}
