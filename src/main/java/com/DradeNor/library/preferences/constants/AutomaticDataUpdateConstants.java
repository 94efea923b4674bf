/*
 * Holds the timing, name, keys and defaults for automatic data updates.
 */
package com.DradeNor.library.preferences.constants;

import android.app.AlarmManager;

public interface AutomaticDataUpdateConstants {

	/**
	 * AlarmManager.INTERVAL_HALF_DAY is 43,200,000 ms, which is twelve hours.
	 */
	public static final long DEFAULT_PERIOD = AlarmManager.INTERVAL_HALF_DAY;

	/**
	 * 60,000 ms, which is one minute.
	 */
	public static final long ON_FRESH_INSTALL_PERIOD = 60000L;

	/**
	 * 900,000 ms / 15 = 60,000 ms, so the minimum equals the fresh-install period of one minute.
	 */
	public static final long MIN_PERIOD = AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15;

	public static final String SHARED_PREFERENCE_NAME = "automatic_data_update";
	public static final String KEY_BOOLEAN_IS_AUTOMATIC_DATA_UPDATE_ENABLED = "KEY_BOOLEAN_IS_AUTOMATIC_DATA_UPDATE_ENABLED";
	public static final String KEY_LONG_AUTOMATIC_DATA_UPDATE_PERIOD = "KEY_LONG_AUTOMATIC_DATA_UPDATE_PERIOD";
	public static final String KEY_BOOLEAN_IS_LAST_DATA_UPDATE_WAS_SUCCESSFUL = "KEY_BOOLEAN_IS_LAST_DATA_UPDATE_WAS_SUCCESSFUL";

	public static final boolean IS_AUTOMATIC_DATA_UPDATE_ENABLED = true;
	public static final boolean IS_ON_BOOT_ENABLED = true;

}
