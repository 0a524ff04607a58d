/*
 * Forwards verbose, debug, info and error messages to the framework logger's default instance, so
 * callers need no logger reference.
 */
package com.calrolin.android.utils;

/**
 * Static shortcuts to the framework's default logger.
 */
public class L {

	public static void v(String msg) {
		com.calrolin.framework.utils.L.getDefault().verbose(msg);
	}

	public static void d(String msg) {
		com.calrolin.framework.utils.L.getDefault().debug(msg);
	}

	public static void i(String msg) {
		com.calrolin.framework.utils.L.getDefault().info(msg);
	}

	public static void e(String msg) {
		com.calrolin.framework.utils.L.getDefault().error(msg);
	}
}
