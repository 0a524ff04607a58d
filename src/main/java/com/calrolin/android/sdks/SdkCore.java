package com.calrolin.android.sdks;

import android.content.Context;

import com.calrolin.android.utils.L;

/**
 * Stand-in for the third-party tracking SDKs, which are not rebuilt here: the host game's
 * init and each registration are written to the log.
 */
public class SdkCore {

	private static boolean initFinish = false;

	public static void init(Context c) {
		initFinish = true;
		L.i("SdkCore init " + c.getPackageName());
	}

	public static boolean isInitFinish() {
		return initFinish;
	}

	public static void registerAction(Context c, String uid) {
		L.i("SdkCore register " + uid + " in " + c.getPackageName());
	}
}
