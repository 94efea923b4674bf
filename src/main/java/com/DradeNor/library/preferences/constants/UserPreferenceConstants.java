/*
 * Holds the key for the phone-confirmation flag, which defaults to false.
 */
package com.DradeNor.library.preferences.constants;

public interface UserPreferenceConstants {

	public static final String KEY_BOOL_PHONE_CONFIRMATION_SENT = "KEY_BOOL_PHONE_CONFIRMATION_SENT";
	public static final boolean PHONE_CONFIRMATION_SENT_DEFAULT_VALUE = false;

}
