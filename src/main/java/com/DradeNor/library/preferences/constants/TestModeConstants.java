/*
 * Holds the key for the test-mode setting.
 */
package com.DradeNor.library.preferences.constants;

public interface TestModeConstants {

	public static final String KEY_STRING_TEST_MODE = "keyTestMode";

}
