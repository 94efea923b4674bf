/*
 * Holds the refresh-token preference name and its empty default.
 */
package com.DradeNor.library.preferences;

public interface TokensConstants {

	public static final String REFRSH_TOKENS_PREFERENCE_NAME = "REFRESH_TOKENS_PREFERENCE_NAME";
	public static final String TOKENS_DEFAULT_VALUE = "";

}
