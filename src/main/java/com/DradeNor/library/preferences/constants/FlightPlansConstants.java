/*
 * Holds the key and values for the flight-plan count.
 */
package com.DradeNor.library.preferences.constants;

public interface FlightPlansConstants {

	public static final String FLIGHT_PLANS_PREFERENCE_NAME = "FLIGHT_PLANS_PREFERENCE_NAME";
	public static final String KEY_INT_COUNT = "KEY_INT_COUNT";
	public static final int DISPLAY_ALL = 0;
	/**
	 * KEY_INT_COUNT falls back to 100, while the value 0 means display all.
	 */
	public static final int DEFAULT_VALUE = 100;

}
