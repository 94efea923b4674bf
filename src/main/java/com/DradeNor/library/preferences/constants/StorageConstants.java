/*
 * Holds the storage preference name and the key for its path.
 */
package com.DradeNor.library.preferences.constants;

public interface StorageConstants {

	public static final String STORAGE_PREFERENCE_NAME = "storagePref";
	public static final String KEY_STRING_STORAGE_PATH = "storage_path";

}
