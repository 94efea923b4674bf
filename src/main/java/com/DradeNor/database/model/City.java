/*
 * Immutable city record holding a database id, name, latitude, longitude and weight, all set once
 * in the constructor and exposed through getters.
 */
package com.DradeNor.database.model;

public class City
{
	public final int mId;
	public final String mName;
	public final double mLat;
	public final double mLon;
	public final int mWeight;

	public City(int id, String name, double lat, double lon, int cityWeight)
	{
		mId = id;
		mName = name;
		mLat = lat;
		mLon = lon;
		mWeight = cityWeight;
	}

	public int getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public double getLat()
	{
		return mLat;
	}

	public double getLon()
	{
		return mLon;
	}

	public int getWeight()
	{
		return mWeight;
	}
}
