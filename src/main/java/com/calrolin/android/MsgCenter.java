/*
 * Builds a Msg whose text names the missing value, e.g. "email is missing".
 */
package com.calrolin.android;

import com.calrolin.android.model.Msg;

public class MsgCenter {

	public static Msg ParamNullMsg(int code, String what) {
		return new Msg(code, what + " is missing");
	}
}
