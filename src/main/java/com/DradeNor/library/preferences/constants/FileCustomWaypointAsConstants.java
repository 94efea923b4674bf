/*
 * Holds the key for how custom waypoints are filed and its two allowed int values.
 */
package com.DradeNor.library.preferences.constants;

public interface FileCustomWaypointAsConstants {

	public static final String KEY_FILE_CUSTOM_WAYPOINTS_AS = "KEY_FILE_CUSTOM_WAYPOINTS_AS";

	/**
	 * Zero, so the default is FILE_AS_BEARING_DISTANCE.
	 */
	public static final int DEFAULT_FILE_CUSTOM_WAYPOINTS_AS = 0;

	public static final int FILE_AS_BEARING_DISTANCE = 0;
	public static final int FILE_AS_COORDINATE = 1;

}
