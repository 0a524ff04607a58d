/*
 * Checks that leaving the user-info web page follows its login cookie. The signed-in user's own
 * key changes nothing; another user's key switches the signed-in user and fires the change
 * listener; no cookie signs out and reports null. With nobody signed in, showUserInfo returns
 * false and starts nothing.
 */
package com.calrolin.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.calrolin.android.model.User;
import com.calrolin.android.widget.Web;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UserInfoTest extends PortalTest {

	private final List<User> changes = new ArrayList<User>();

	/** Opens the user-info page, leaves it with cookie (or none) set for its URL. */
	private void visit(String cookie) {
		assertTrue(UserCore.showUserInfo(game));
		Intent opened = shadowOf(game).getNextStartedActivity();
		String url = opened.getStringExtra("url");
		assertTrue(url.endsWith("/pass/userInfo"));
		// All cookies are cleared first, so only the given one can decide what closing the page
		// does.
		CookieManager.getInstance().removeAllCookie();
		if (cookie != null) CookieManager.getInstance().setCookie(url, "elx337_user=" + cookie);
		ActivityController<Web> page = Robolectric.buildActivity(Web.class, opened).setup();
		// The page is finished and taken through pause, stop and destroy, as when the user leaves
		// it.
		page.get().finish();
		page.pause().stop().destroy();
	}

	@Test
	public void leavingTheUserInfoPageFollowsItsLoginCookie() throws Exception {
		UserCore.setOnChangeUserListener(changes::add);
		UserCore.setContext(game);
		assertFalse(UserCore.showUserInfo(game));
		assertNull(shadowOf(game).getNextStartedActivity());

		server.register("kim", "pw", "kim@example.org");
		User kim = login("kim", "pw");
		visit(kim.getLoginkey());
		assertTrue(changes.isEmpty());

		// register returns the new account as JSON, from which lea's user and key are built
		// without signing her in here.
		User lea = User.BuildByJsonStr(server.register("lea", "pw", "lea@example.org"));
		visit(lea.getLoginkey());
		waitFor(() -> !changes.isEmpty());
		assertEquals("lea", changes.get(0).getUsername());
		assertEquals("lea", UserCore.getLoginUser().getUsername());

		visit(null);
		assertNull(changes.get(1));
		assertFalse(UserCore.isLogin());
	}
}
