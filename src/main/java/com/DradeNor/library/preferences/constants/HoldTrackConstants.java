/*
 * Holds the hold-track preference name, its int key and its two allowed values, 0 and 1.
 */
package com.DradeNor.library.preferences.constants;

public interface HoldTrackConstants {

	public static final String HOLD_TRACK_PREFERENCE_NAME = "holdTrackPref";
	public static final String KEY_INT_HOLD_TRACK = "holdTrack";

	public static final int HOLD_TRACK_0 = 0;
	public static final int HOLD_TRACK_1 = 1;

}
