package com.calrolin.framework.utils;

public class Common {

	/**
	 * True for null and for an empty String.
	 */
	public static boolean checkNull(Object o){
		return o == null || (o instanceof String && ((String) o).length() == 0);
	}

	/**
	 * Stops the caller with the message, so that it does not run on with a missing value.
	 */
	public static void exitWithError(String msg){
		L.getDefault().error(msg);
		throw new IllegalStateException(msg);
	}
}
