/*
 * Models one named point with identifier, state, URN, frequency, type and coordinates, and lets it
 * act as the waypoint part of a route through IRoutePart and LocationHolder. It holds two sources
 * of location. The first is mLat/mLon, set by the constructor or the setters. The second is the
 * PointExtras object filled by initPartExtras, which also supplies validity and the route text.
 * Callers attach bearing, distance and stay info later through setters. Two waypoints are equal
 * only when their coordinates, identifier and extras all match.
 */
package com.DradeNor.database.model;

import android.location.Location;

import androidx.annotation.NonNull;

import apinew.model.StayInfo;

import com.DradeNor.routeparser_old.IRoutePart;
import com.DradeNor.routeparser_old.PartType;
import com.DradeNor.routeparser_old.models.LocationHolder;
import com.DradeNor.routeparser_old.models.PointExtras;

public class Waypoint implements IRoutePart, LocationHolder {
	
	/**
	 * Created with the object and never replaced, so methods that read it need no null check. Its
	 * contents come only from initPartExtras.
	 */
	public @NonNull final PointExtras mPointExtras = new PointExtras();
	
	public int mId;
	public String mIdent;
	public String mState;
	public String mUrn;
	public String mName;
	public float mFrequency;
	public String mType;
	public double mLat;
	public double mLon;
	
	public StayInfo mStayInfo;
	
	/**
	 * Neither constructor sets bearing or distance, so they are set only through their setters.
	 * Neither value takes part in equals or hashCode.
	 */
	public float mBearing;
	public double mDistance;
	
	public Waypoint() {
	}
	
	/**
	 * Sets only the identity and coordinate fields. Bearing, distance, stay info and mPointExtras
	 * are left as they are.
	 */
	public Waypoint(int _id, String ident, String state, String urn, String name, float frequency, String type, double lat, double lon) {
		mId = _id;
		mIdent = ident;
		mState = state;
		mUrn = urn;
		mName = name;
		mFrequency = frequency;
		mType = type;
		mLat = lat;
		mLon = lon;
	}
	
	@Override
	public boolean isPoint() {
		return true;
	}
	
	public float getBearing() {
		return mBearing;
	}
	
	public double getDistance() {
		return mDistance;
	}
	
	public float getFrequency() {
		return mFrequency;
	}

	/**
	 * Reads the coordinates from mPointExtras rather than from mLat/mLon, so its result can differ
	 * from getLocation once initPartExtras has stored another location.
	 */
	@Override
	public @NonNull Location getGoogleLocation() {
		Location loc = new Location("");
		loc.setLatitude(mPointExtras.getPointLocation().getLatitude());
		loc.setLongitude(mPointExtras.getPointLocation().getLongitude());
		return loc;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getIdent() {
		return mIdent;
	}
	
	public double getLat() {
		return mLat;
	}

	@Override
	public @NonNull Location getLocation() {
		Location loc = new Location("");
		loc.setLatitude(mLat);
		loc.setLongitude(mLon);
		return loc;
	}
	
	public double getLon() {
		return mLon;
	}
	
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public @NonNull PartType getPartType() {
		return PartType.WAYPOINT;
	}

	public String getState() {
		return mState;
	}
	
	public StayInfo getStayInfo() {
		return mStayInfo;
	}
	
	public String getType() {
		return mType;
	}
	
	public String getUrn() {
		return mUrn;
	}
	
	/**
	 * Hashes only mIdent, mLat and mLon. Leaving mPointExtras out still keeps equal waypoints on
	 * equal hashes, because equals also requires these three to match. Changing any of them
	 * through the public fields or setters changes the hash, so take a waypoint out of a
	 * hash-based collection before such a change.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mIdent == null) ? 0 : mIdent.hashCode());
		long temp;
		temp = Double.doubleToLongBits(mLat);
		// Folds the 64 bits of the double into an int by XORing the high and low halves.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mLon);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || Waypoint.class != obj.getClass()) {
			return false;
		}

		Waypoint point = (Waypoint) obj;
		// Double.compare agrees with the bit-based hash: NaN equals NaN, while 0.0 and -0.0 are
		// unequal.
		if (Double.compare(point.mLat, mLat) != 0) {
			return false;
		} else if (Double.compare(point.mLon, mLon) != 0) {
			return false;
		} else if (mIdent != null ? !mIdent.equals(point.mIdent) : point.mIdent != null) {
			return false;
		} else if (!mPointExtras.equals(point.mPointExtras)) {
			return false;
		}
		
		return true;
	}

	@Override
	public void initPartExtras(boolean isDeparture, String time, Location location) {
		mPointExtras.initExtras(isDeparture, time, location);
	}

	@Override
	public boolean isValid() {
		return mPointExtras.isValid();
	}

	public void setBearing(float bearing) {
		mBearing = bearing;
	}
	
	public void setDistance(double distance) {
		mDistance = distance;
	}
	
	public void setLat(double lat) {
		mLat = lat;
	}
	
	public void setLon(double lon) {
		mLon = lon;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setStayInfo(StayInfo stayInfo) {
		mStayInfo = stayInfo;
	}
	
	public void setType(String type) {
		mType = type;
	}

	public void setUrn(String urn) {
		mUrn = urn;
	}
	
	@Override
	public String toRouteString() {
		return mPointExtras.getDisplayName();
	}
	
	@Override
	public String toString() {
		return "Waypoint{" +
				"mId=" + mId +
				", mIdent='" + mIdent + '\'' +
				", mState='" + mState + '\'' +
				", mUrn='" + mUrn + '\'' +
				", mName='" + mName + '\'' +
				", mFrequency=" + mFrequency +
				", mType='" + mType + '\'' +
				", mLat=" + mLat +
				", mLon=" + mLon +
				", mStayInfo=" + mStayInfo +
				", mBearing=" + mBearing +
				", mDistance=" + mDistance +
				", mPointExtras=" + mPointExtras +
				'}';
	}
	
}
