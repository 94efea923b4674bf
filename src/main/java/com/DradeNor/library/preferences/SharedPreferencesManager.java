/*
 * Lazily builds a single manager through the holder class and hands out Preferences objects by int
 * id. The first getInstance call must pass a non-null context; its application context is stored
 * and a SharedPreferenceFactory is built from it. Later calls ignore their argument, so they may
 * pass null.
 */
package com.DradeNor.library.preferences;

import android.content.Context;

import com.DradeNor.library.preferences.factory.PreferenceFactory;
import com.DradeNor.library.preferences.factory.SharedPreferenceFactory;

public class SharedPreferencesManager {

	public static class PreferenceManagerHolder {
		public static final SharedPreferencesManager INSTANCE = new SharedPreferencesManager();
	}

	public static SharedPreferencesManager getInstance(Context context) {
		return PreferenceManagerHolder.INSTANCE.init(context);
	}

	/**
	 * This delegates to the factory, which is null until init runs, so reach the instance through
	 * getInstance and not through the holder.
	 */
	public Preferences getPreference(int id) {
		return mPreferenceFactory.getPreference(id);
	}

	public Context mApplicationContext;
	public PreferenceFactory mPreferenceFactory;

	/**
	 * The method is synchronized, so concurrent first calls create only one factory.
	 */
	private synchronized SharedPreferencesManager init(Context context) {
		if (context == null && mApplicationContext == null) {
			throw new IllegalArgumentException("context can't be null");
		}

		if (mApplicationContext == null) {
			mApplicationContext = context.getApplicationContext();
			mPreferenceFactory = new SharedPreferenceFactory(mApplicationContext, true);
		}

		return this;
	}

}
