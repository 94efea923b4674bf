package com.DradeNor.library.preferences.factory;

import com.DradeNor.library.preferences.Preferences;

/**
 * Gives the preference file for an id of SharedPreferenceConstants.
 */
public interface PreferenceFactory {

	Preferences getPreference(int id);
}
