/*
 * Holds the key under which the login history is stored.
 */
package com.DradeNor.library.preferences.constants;

public interface LoginHistoryConstants {

	public static final String KEY_STRING_LOGIN_HISTORY = "keyStringLoginHistory";

}
