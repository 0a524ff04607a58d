package com.calrolin.android;

import android.content.Context;

import java.util.Locale;

public class Settings {

	private static Context context = null;
	/**
	 * The portal's server, as scheme://host:port; unset (null) sends each request to its own URL.
	 */
	private static String server = null;

	public static void initContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static void setServer(String address) {
		server = address;
	}

	public static String getServer() {
		return server;
	}
}
