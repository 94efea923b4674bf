/*
 * Declares eighteen preference groups, each as an int id paired with the name string for that
 * group. The ids are all distinct, but ten groups share the name
 * "aeroplates_shared_preferences_key", so their data sits under one name and their keys must not
 * clash. Several names repeat literals from the constants package, and each pair must stay equal.
 */
package com.DradeNor.library.preferences;

/**
 * Interface fields are implicitly public, static and final, so an implementing class can read them
 * unqualified.
 */
public interface SharedPreferenceConstants {

	// flightPlans
	public static final int FLIGHT_PLANS_PREFERENCE_ID = 0x0f;
	/**
	 * Same literal as FlightPlansConstants.FLIGHT_PLANS_PREFERENCE_NAME, so keep the two equal.
	 */
	public static final String FLIGHT_PLANS_PREFERENCE_NAME = "FLIGHT_PLANS_PREFERENCE_NAME";

	// refresh tokens
	public static final int REFRESH_TOKENS_ID = 0x0e;
	/**
	 * Equal to TokensConstants.REFRSH_TOKENS_PREFERENCE_NAME.
	 */
	public static final String REFRESH_TOKENS_PREFERENCE_NAME = "REFRESH_TOKENS_PREFERENCE_NAME";

	// region preference
	public static final int REGION_SETTING_PREFERENCE_ID = 0x10;
	/**
	 * Equal to RegionSettingConstants.REGION_PREFERENCE_NAME, even though the constant's name
	 * differs.
	 */
	public static final String REGION_SETTING_PREFERENCE_NAME = "REGION_PREFERENCE_NAME";

	public static final int REGION_SETTING_AUTODETECTED_PREFERENCE_ID = 0x11;
	/**
	 * Equal to RegionSettingConstants.REGION_PREFERENCE_AUTODETECTED_NAME.
	 */
	public static final String REGION_SETTING_AUTODETECTED_PREFERENCE_NAME = "REGION_PREFERENCE_AUTODETECTED_NAME";

	// phone confirmation sent
	public static final int PHONE_CONFIRMATION_SENT_PREFERENCE_ID = 0x12;
	/**
	 * Reuses the key string from UserPreferenceConstants.KEY_BOOL_PHONE_CONFIRMATION_SENT as a
	 * preference name.
	 */
	public static final String PHONE_CONFIRMATION_SENT_PREFERENCE_NAME = "KEY_BOOL_PHONE_CONFIRMATION_SENT";

	// air bp on
	public static final int AIR_BP_ON_PREFERENCE_ID = 0x13;
	/**
	 * Same literal as the GlobeConstants key, and likewise for geo names below.
	 */
	public static final String AIR_BP_ON_PREFERENCE_NAME = "KEY_BOOLEAN_AIR_BP_ON";

	// geo names on
	public static final int GEO_NAMES_ON_PREFERENCE_ID = 0x14;
	public static final String GEO_NAMES_ON_PREFERENCE_NAME = "KEY_BOOLEAN_GEO_NAMES_ON";

	// aeroplates shared preferences id
	public static final int AEROPLATES_SHARED_PREFERENCE_ID = 0x01;
	/**
	 * Equal to AeroplatesConstants.AEROPLATES_SHARED_PREFERENCE_NAME, and repeated by the next
	 * nine entries.
	 */
	public static final String AEROPLATES_SHARED_PREFERENCE = "aeroplates_shared_preferences_key";

	// default flight rules
	public static final int DEFAULT_FLIGHT_RULES_PREFERENCE_ID = 0x02;
	public static final String DEFAULT_FLIGHT_RULES_PREFERENCE = "aeroplates_shared_preferences_key";

	// file form
	public static final int FILE_FORM_PREFERENCE_ID = 0x04;
	/**
	 * The ids are not a dense range: no entry here takes 0x03 or 0x0d.
	 */
	public static final String FILE_FORM_PREFERENCE = "aeroplates_shared_preferences_key";

	// hold track
	public static final int HOLD_TRACK_PREFERENCE_ID = 0x05;
	public static final String HOLD_TRACK_PREFERENCE = "aeroplates_shared_preferences_key";

	// home location
	public static final int HOME_LOCATION_PREFERENCE_ID = 0x06;
	public static final String HOME_LOCATION_PREFERENCE_NAME = "aeroplates_shared_preferences_key";

	// screen brightness
	public static final int SCREEN_BRIGHTNESS_PREFERENCE_ID = 0x07;
	public static final String SCREEN_BRIGHTNESS_PREFERENCE_NAME = "aeroplates_shared_preferences_key";

	// sessions
	public static final int SESSIONS_PREFERENCE_ID = 0x08;
	public static final String SESSIONS_PREFERENCE_NAME = "aeroplates_shared_preferences_key";

	// storage
	public static final int STORAGE_PREFERENCE_ID = 0x09;
	public static final String STORAGE_PREFERENCE_NAME = "aeroplates_shared_preferences_key";

	// position and location icon
	public static final int ICON_POSITION_PREFERENCE_ID = 0x0a;
	public static final String ICON_POSITION_PREFERENCE_NAME = "aeroplates_shared_preferences_key";

	// login history
	public static final int LOGIN_HISTORY_PREFERENCE_ID = 0x0b;
	public static final String LOGIN_HISTORY_PREFERENCE_NAME = "aeroplates_shared_preferences_key";

	// automatic data update
	public static final int AUTOMATIC_DATA_UPDATE_PREFERENCE_ID = 0x0c;
	/**
	 * Equal to AutomaticDataUpdateConstants.SHARED_PREFERENCE_NAME.
	 */
	public static final String AUTOMATIC_DATA_UPDATE_PREFERENCE_NAME = "automatic_data_update";

}
