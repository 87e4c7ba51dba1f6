package com.calnoren.solos.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's SharedPreferences.
 */
public class PrefUtil {

	private static PrefUtil sPrefUtil;
	private SharedPreferences mPrefs;

	private PrefUtil(Context appContext) {
		mPrefs = appContext.getSharedPreferences("solos", Context.MODE_PRIVATE);
	}

	/**
	 * A null context (a screen already gone when a reply arrives) gets the last instance.
	 */
	public static PrefUtil getInstance(Context context) {
		if (context != null) {
			sPrefUtil = new PrefUtil(context.getApplicationContext());
		}
		return sPrefUtil;
	}

	/** "" when the key is absent. */
	public String get(String key) {
		return mPrefs.getString(key, "");
	}

	public void put(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}
}
