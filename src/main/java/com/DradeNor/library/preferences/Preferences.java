package com.DradeNor.library.preferences;

/**
 * One preference file. Each put returns whether the value was stored.
 */
public interface Preferences {

	String getString(String key, String defValue);

	boolean getBoolean(String key, boolean defValue);

	int getInt(String key, int defValue);

	long getLong(String key, long defValue);

	float getFloat(String key, float defValue);

	java.util.Set<String> getStringSet(String key, java.util.Set<String> defValues);

	boolean putString(String key, String value);

	boolean putBoolean(String key, boolean value);

	boolean putInt(String key, int value);

	boolean putLong(String key, long value);

	boolean putFloat(String key, float value);

	boolean putStringSet(String key, java.util.Set<String> values);
}
