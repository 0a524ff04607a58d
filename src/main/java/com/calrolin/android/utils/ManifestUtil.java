package com.calrolin.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {

	public static abstract class ActivityChecker {
		public final String className;

		public ActivityChecker(String className) {
			this.className = className;
		}

		public abstract boolean check(ActivityInfo info);
	}

	/**
	 * Looks the checker's activity up in the app's manifest and runs the checker on it; false
	 * when the activity is not declared.
	 */
	public static boolean check(Context c, ActivityChecker checker) {
		try {
			ActivityInfo info = c.getPackageManager().getActivityInfo(
					new ComponentName(c.getPackageName(), checker.className), 0);
			return checker.check(info);
		} catch (PackageManager.NameNotFoundException e) {
			L.e(checker.className + " is not declared in the manifest");
			return false;
		}
	}
}
