package com.calrolin.android.utils;

import android.content.Context;

/**
 * Stand-in for the analytics service, which is not rebuilt here: each screen and event is
 * written to the log through L.
 */
public class GA2 {

	public static void init(Context c) {
		L.i("GA2 init " + c.getPackageName());
	}

	public static void viewScreen(String screen) {
		L.i("GA2 screen " + screen);
	}

	public static void accountViewClickEvent(String label) {
		L.i("GA2 click " + label);
	}

	public static void accountViewRedirectEvent(String label) {
		L.i("GA2 redirect " + label);
	}

	public static void accountFuncEvent(String action, String label) {
		L.i("GA2 account " + action + " " + label);
	}
}
