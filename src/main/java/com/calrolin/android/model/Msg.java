/*
 * Immutable pair of a numeric code and a text; only the text has a getter.
 */
package com.calrolin.android.model;

public class Msg {

	private final int code;
	private final String msg;

	public Msg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
