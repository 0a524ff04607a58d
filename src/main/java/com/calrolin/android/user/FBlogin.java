/*
 * Wraps the Facebook SDK's single active Session for the login page; every member is static, so
 * the active session, statusCallback and main are shared across callers. init restores a saved
 * session or creates one, and reopens it when a cached token was loaded. onClickLogin opens a read
 * session asking for email. The start and stop hooks attach and detach the shared callback. When a
 * session opens, the callback hands its access token to UserCore.doLoginByToken, then marks the
 * account as Facebook and notifies main as a UserPage. init assigns statusCallback, so it must run
 * before onStart, onStop or a login.
 */
package com.calrolin.android.user;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.GA2;
import com.calrolin.android.utils.L;

import java.util.Arrays;

public class FBlogin {

	private static final String FB337ID = "YOUR_FACEBOOK_APP_ID";
	public static final String FBKEY = "com.facebook.sdk.ApplicationId";
	/**
	 * A new instance is created on every init call; onStart and onStop add and remove whichever
	 * instance is current.
	 */
	private static Session.StatusCallback statusCallback;

	/**
	 * Set only by onClickLogin; the callback casts it to UserPage, so only a UserPage should be
	 * passed there.
	 */
	static Activity main = null;

	private FBlogin() {
	}

	public static void init(Activity ac, Bundle savedInstanceState) {
		FBlogin.statusCallback = new SessionStatusCallback();

		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(ac, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(ac);
			}
			Session.setActiveSession(session);
			// CREATED_TOKEN_LOADED means a cached token was found, so the session is opened again
			// with the same email permission without a click.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(ac)
						.setCallback(statusCallback)
						.setPermissions(Arrays.asList("email"))
						.setLoginBehavior(
								is337fb(ac) ? SessionLoginBehavior.SUPPRESS_SSO
										: SessionLoginBehavior.SSO_WITH_FALLBACK));
			}
		}
	}

	public static void onClickLogin(Activity ac) {
		main = ac;
		Session session = Session.getActiveSession();
		if (session == null) {
			init(ac, null);
			session = Session.getActiveSession();
		}
		// A session that is neither opened nor closed, such as one just created, is opened in
		// place; an opened or closed one is replaced by a new active session first.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(ac)
					.setCallback(statusCallback)
					.setPermissions(Arrays.asList("email"))
					.setDefaultAudience(SessionDefaultAudience.ONLY_ME)
					.setLoginBehavior(
							is337fb(ac) ? SessionLoginBehavior.SUPPRESS_SSO
									: SessionLoginBehavior.SSO_WITH_FALLBACK));
		} else {
			session = new Session(ac);
			Session.setActiveSession(session);
			session.openForRead(new Session.OpenRequest(ac)
					.setCallback(statusCallback)
					.setPermissions(Arrays.asList("email"))
					.setDefaultAudience(SessionDefaultAudience.ONLY_ME)
					.setLoginBehavior(
							is337fb(ac) ? SessionLoginBehavior.SUPPRESS_SSO
									: SessionLoginBehavior.SSO_WITH_FALLBACK));
		}
	}

	protected static void onClickLogout() {
		Session session = Session.getActiveSession();
		// Clearing the token information means a later init will not find CREATED_TOKEN_LOADED and
		// will not reopen the session.
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
			session.close();
		}
	}

	public static void logout(Activity ac) {
		if (Session.getActiveSession() == null) {
			FBlogin.init(ac, null);
		}
		FBlogin.onClickLogout();
	}

	public static void onStart() {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().addCallback(statusCallback);
	}

	public static void onStop() {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().removeCallback(statusCallback);
	}

	public static void onSaveInstanceState(Bundle outState) {
		Session session = Session.getActiveSession();
		// The bundle written here is what init later passes to restoreSession when the activity is
		// recreated.
		Session.saveSession(session, outState);
	}

	public static Session getSession() {
		return Session.getActiveSession();
	}

	/**
	 * 判断当前应用配置的App ID是否为内置的Facebook App ID
	 */
	private static boolean is337fb(Activity activity) {
		// True when Cutil.getMetaData returns FB337ID for the FBKEY entry; callers then choose
		// SUPPRESS_SSO instead of SSO_WITH_FALLBACK.
		return FB337ID.equals(Cutil
				.getMetaData(activity, FBKEY));
	}

	static class SessionStatusCallback implements Session.StatusCallback {
		private SessionStatusCallback() {
		}

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			L.v("session:" + state);
			// Runs on every state change; only an opened session starts the token login, and other
			// states pass through.
			if (session.isOpened()) {
				UserCore.doLoginByToken(session.getAccessToken(),
						new UserCore.UserSelfFbLoginCallback() {

							@Override
							public void onFinish() {
								// onFinish runs whether or not the token login succeeded; the
								// account type is set only on success, but main is notified in
								// both cases.
								if (UserCore.isLogin()) {
									GA2.accountFuncEvent("登录", "Facebook账户");
									UserCore.accountType = UserCore.TYPE_FACEBOOK;
								}
								if (FBlogin.main != null)
									((UserPage) FBlogin.main)
											.tokenLoginFinish();
							}
						});
			}
		}
	}
}
