package com.edu.library.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Library preferences: first-time flags in the file "first_time", strings in the app's file "value".
 */
public class PreferenceHelper {
	private static final String FIRST_TIME_FILE = "first_time";
	/** the app's PreferenceHelpers reads this file */
	private static final String VALUE_FILE = "value";
	private static PreferenceHelper instance;
	/** 每次getInstance都换成最新的context，同app的PreferenceHelpers */
	private static Context mContext;

	private PreferenceHelper() {
	}

	public static synchronized PreferenceHelper getInstance(Context context) {
		// getInstance must run before any other method, since mContext is only set here and it is
		// static.
		mContext = context.getApplicationContext();
		if (instance == null) {
			instance = new PreferenceHelper();
		}
		return instance;
	}

	/** true until setFirstTimeFalse(key) has been called */
	public boolean isFirstTime(String key) {
		// The default of true makes a key that was never written count as first time.
		return mContext.getSharedPreferences(FIRST_TIME_FILE, Context.MODE_PRIVATE).getBoolean(key, true);
	}

	public void setFirstTimeFalse(String key) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(FIRST_TIME_FILE, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, false);
		// commit writes synchronously, so the flag is on disk when this returns.
		editor.commit();
	}

	public void setStringValue(String key, String value) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(VALUE_FILE, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
