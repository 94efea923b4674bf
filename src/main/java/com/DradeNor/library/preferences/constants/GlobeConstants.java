/*
 * Holds the globe layer toggle keys, which are the same strings as the matching names in
 * SharedPreferenceConstants.
 */
package com.DradeNor.library.preferences.constants;

public interface GlobeConstants {

	public static final String KEY_BOOLEAN_AIR_BP_ON = "KEY_BOOLEAN_AIR_BP_ON";
	public static final String KEY_BOOLEAN_GEO_NAMES_ON = "KEY_BOOLEAN_GEO_NAMES_ON";

	/**
	 * Both layers start switched off.
	 */
	public static final boolean AIR_BP_DEFAULT_VALUE = false;
	public static final boolean GEO_NAMES_DEFAULT_VALUE = false;

}
