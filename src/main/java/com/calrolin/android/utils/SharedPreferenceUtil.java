/*
 * Loads or saves a string under a key in a named preference file, making a new framework
 * Preference for each call.
 */
package com.calrolin.android.utils;

import android.content.Context;

import com.calrolin.framework.utils.Preference;

public class SharedPreferenceUtil {

	public static String getStringParam(String file, Context c, String key) {
		return new Preference(c, file).load(key);
	}

	public static void saveStringParam(String file, Context c, String key, String value) {
		new Preference(c, file).save(key, value);
	}
}
