/*
 * Immutable account user made of uid, username and loginkey. It is built from the account server's
 * JSON and written back as JSON with the same three keys, so BuildByJsonStr can read what
 * toJsonStr writes.
 */
package com.calrolin.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private final String uid;
	private final String username;
	private final String loginkey;

	public User(String uid, String username, String loginkey) {
		this.uid = uid;
		this.username = username;
		this.loginkey = loginkey;
	}

	/**
	 * The user in the account server's JSON, or null when it holds none (an error answer).
	 */
	public static User BuildByJson(JSONObject j) {
		if (j == null || !j.has("uid") || j.has("error_description")) return null;
		// optString gives an empty string for a missing username or loginkey, so uid is the only
		// key required.
		return new User(j.optString("uid"), j.optString("username"), j.optString("loginkey"));
	}

	public static User BuildByJsonStr(String s) {
		try {
			// Text that does not parse as a JSON object yields null, just like an error answer.
			return BuildByJson(new JSONObject(s));
		} catch (JSONException e) {
			return null;
		}
	}

	public String toJsonStr() {
		try {
			return new JSONObject().put("uid", uid).put("username", username)
					.put("loginkey", loginkey).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getLoginkey() {
		return loginkey;
	}
}
