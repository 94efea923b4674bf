/*
 * Bundle extra keys and fallback defaults for the country airport download task: a country id of
 * -1 and a null single-airport URN.
 */
package com.DradeNor.downloadmanager.tasks.airports;

public interface AirportTaskConstants
{
	String KEY_EXTRA_STRING_AIRPORT_URNS = "AirportTaskConstants.KEY_EXTRA_STRING_AIRPORT_URNS";
	String KEY_EXTRA_STRING_COUNTRY_NAME = "AirportTaskConstants.KEY_EXTRA_STRING_COUNTRY_NAME";
	String KEY_EXTRA_STRING_SINGLE_AIRPORT_URN = "AirportTaskConstants.KEY_EXTRA_STRING_SINGLE_AIRPORT_URN";
	int UNKNOWN_COUNTRY_ID = -1;
	String UNKNOWN_SINGLE_DOWNLOAD_AIRPORT_URN = null;
}
