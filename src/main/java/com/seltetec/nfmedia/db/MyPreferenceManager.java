/*
 * Process-wide singleton over the private SharedPreferences file "nfmedia_pref". It stores
 * integers and strings under string keys. Writes use commit, which saves synchronously and returns
 * whether it succeeded.
 */
package com.seltetec.nfmedia.db;

import android.content.Context;
import android.content.SharedPreferences;

/** Key/value store of DBManager on SharedPreferences. */
public class MyPreferenceManager {

	private static final String PREF_NAME = "nfmedia_pref";
	private static MyPreferenceManager instance;
	private SharedPreferences mPreferences;

	private MyPreferenceManager(Context context) {
		// Using the application context means the singleton does not keep an activity alive. Only
		// the first caller's context is used.
		mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized MyPreferenceManager getInstance(Context context) {
		if (instance == null) {
			instance = new MyPreferenceManager(context);
		}
		return instance;
	}

	public boolean putInteger(String key, int value) {
		// commit blocks until the value is written and returns false if saving failed.
		return mPreferences.edit().putInt(key, value).commit();
	}

	/** 0 when the key was never written. */
	public int getInteger(String key) {
		return mPreferences.getInt(key, 0);
	}

	public boolean putString(String key, String value) {
		return mPreferences.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		// Returns null when the key was never written.
		return mPreferences.getString(key, null);
	}
}
