/*
 * Small context helpers: null-or-empty checks through Common, reading a manifest meta-data value
 * as text, converting dp to pixels and showing an alert with only an OK button.
 */
package com.calrolin.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calrolin.framework.utils.Common;

public class Cutil {

	public static boolean checkNull(Object o) {
		return Common.checkNull(o);
	}

	/**
	 * True when any of the strings is null or empty.
	 */
	public static boolean checkNull(String[] strs) {
		// Example: {"a", ""} returns true at the second element, and an empty array returns false.
		for (String s : strs) {
			if (Common.checkNull(s)) return true;
		}
		return false;
	}

	/**
	 * The app's manifest meta-data under key, as text, or null when there is none.
	 */
	public static String getMetaData(Context c, String key) {
		try {
			ApplicationInfo info = c.getPackageManager().getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			// String.valueOf returns number or boolean meta-data as text, so an integer 5 comes
			// back as "5".
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int dip2px(Context c, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.5 is 15.0 +
		// 0.5, cast to 15, and 1 dp at 1.3 is 1.8, cast to 1.
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void alert(Context c, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(c).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).show();
	}
}
