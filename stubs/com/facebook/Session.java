/*
 * Stand-in for the Facebook SDK's Session: the Facebook sign-in is not rebuilt here. It keeps
 * the session's state and token, caches the token in the app's preferences, asks for sign-in
 * with startActivityForResult(…, REQUEST_CODE) and opens with the token that the result's
 * "access_token" extra carries.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {

	public static final int REQUEST_CODE = 64206;
	public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
	public static final String EXTRA_TOKEN = "access_token";
	private static final String CACHE = "com.facebook.stub.TokenCache";
	private static final String SAVED = "com.facebook.stub.Session";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * Permissions, login behavior and audience are ignored in this stub. The Facebook SDK's
		 * OpenRequest keeps the permissions for the sign-in it starts.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}
	}

	private static Session active = null;

	private final SharedPreferences cache;
	private final Set<StatusCallback> callbacks = new LinkedHashSet<StatusCallback>();
	private SessionState state;
	private String token;

	public Session(Context c) {
		cache = c.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		token = cache.getString(EXTRA_TOKEN, null);
		state = token == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session s) {
		active = s;
	}

	public static void saveSession(Session s, Bundle out) {
		if (s == null) return;
		out.putString(SAVED, s.state.name());
		out.putString(SAVED + ".token", s.token);
	}

	public static Session restoreSession(Context c, Object cachingStrategy, StatusCallback cb,
			Bundle in) {
		if (in == null || in.getString(SAVED) == null) return null;
		Session s = new Session(c);
		s.state = SessionState.valueOf(in.getString(SAVED));
		s.token = in.getString(SAVED + ".token");
		s.addCallback(cb);
		return s;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return token;
	}

	public void addCallback(StatusCallback cb) {
		if (cb != null) callbacks.add(cb);
	}

	public void removeCallback(StatusCallback cb) {
		callbacks.remove(cb);
	}

	/**
	 * A cached token opens the session at once; otherwise the sign-in is asked for.
	 */
	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			open(token);
		} else {
			change(SessionState.OPENING);
			request.activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
		}
	}

	public boolean onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || state != SessionState.OPENING) return false;
		String t = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
		if (resultCode == Activity.RESULT_OK && t != null) open(t);
		else change(SessionState.CLOSED_LOGIN_FAILED);
		return true;
	}

	public void close() {
		if (!isClosed()) change(SessionState.CLOSED);
	}

	public void closeAndClearTokenInformation() {
		cache.edit().remove(EXTRA_TOKEN).commit();
		token = null;
		close();
	}

	private void open(String t) {
		token = t;
		cache.edit().putString(EXTRA_TOKEN, t).commit();
		change(SessionState.OPENED);
	}

	private void change(SessionState s) {
		state = s;
		for (StatusCallback cb : callbacks.toArray(new StatusCallback[0])) cb.call(this, s, null);
	}
}
