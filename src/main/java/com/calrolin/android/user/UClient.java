/*
 * Builds the account server's requests. Each method adds its fields to the caller's Params and
 * sends them to a fixed path on one of two hosts. login and register POST a form body, and the
 * others GET with a query string. Hutil may replace the host with the configured server.
 */
package com.calrolin.android.user;

import com.calrolin.android.model.Params;
import com.calrolin.android.model.User;
import com.calrolin.android.utils.Hutil;

/**
 * The account server's client.
 */
class UClient {

	/** get(host, …) takes an index into these. */
	private static final String[] HOSTS = { "http://account.portal.example",
			"http://web.portal.example" };
	private static final int ACCOUNT = 0;
	/**
	 * An index into HOSTS, package-visible so other classes can pass it to get; ACCOUNT stays
	 * private.
	 */
	static final int WEB = 1;

	static void login(String username, String password, Params p, Hutil.HttpCallback cb) {
		p.addParameter("username", username).addParameter("password", password);
		Hutil.post(HOSTS[ACCOUNT] + "/user/mobilelogin", p, cb);
	}

	static void register(String username, String password, String email, Params p,
			Hutil.HttpCallback cb) {
		p.addParameter("username", username).addParameter("password", password)
				.addParameter("email", email);
		Hutil.post(HOSTS[ACCOUNT] + "/user/mobileregister", p, cb);
	}

	/**
	 * The server answers "true" while the user's loginkey is valid, else "false".
	 */
	static void check(User u, Params p, Hutil.HttpCallback cb) {
		p.addParameter("uid", u.getUid()).addParameter("loginkey", u.getLoginkey());
		get(ACCOUNT, "/user/mobilecheck", p, cb);
	}

	static void keylogin(String loginkey, Params p, Hutil.HttpCallback cb) {
		get(ACCOUNT, "/user/keylogin", (p == null ? new Params() : p)
				.addParameter("loginkey", loginkey), cb);
	}

	static void fbLoginByToken(String token, Params p, Hutil.HttpCallback cb) {
		get(WEB, "/mobile/fblogin", p.addParameter("token", token), cb);
	}

	static void get(int host, String path, Params p, Hutil.HttpCallback cb) {
		Hutil.get(HOSTS[host] + path, p, cb);
	}
}
