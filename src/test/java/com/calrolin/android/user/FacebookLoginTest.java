/*
 * Tests the login page's Facebook button against PortalTest's server. signIn clicks the button,
 * checks the request code of the activity started for a result, and returns an OK result carrying
 * an access token. The tests check that a token signs the user in and sends the app id as fbid,
 * and that a portal answer without a user shows a failure alert and keeps the page open. They also
 * check that the cached session reopens after a fresh init but not after logout.
 */
package com.calrolin.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class FacebookLoginTest extends PortalTest {

	/** The Facebook button, then the sign-in's result carrying token. */
	private UserPage signIn(String token) {
		UserPage page = openPage();
		view(page, "mobilev2_337_user_facebookbtn").performClick();
		ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(64206, asked.requestCode);
		shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putExtra("access_token", token));
		return page;
	}

	@Test
	public void theSessionsTokenSignsInAtThePortal() throws Exception {
		UserPage page = signIn("fb-token-1");
		waitFor(() -> signedIn != null);
		assertTrue(page.isFinishing());
		assertEquals("example-facebook-app-id", server.lastParams("/mobile/fblogin").get("fbid"));
	}

	@Test
	public void aPortalAnswerWithoutUserFails() throws Exception {
		UserPage page = signIn(" ");
		// ProgressDialog is itself an AlertDialog, so the wait skips the progress popup and stops
		// only at the error popup.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Login Failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(page.isFinishing());
		assertNull(signedIn);
	}

	@Test
	public void aCachedTokenReopensUntilLogout() throws Exception {
		signIn("fb-token-2");
		waitFor(() -> signedIn != null);
		// Clearing the active session leaves FBlogin.init to open one by itself, so isOpened shows
		// whether the sign-in's token was kept.
		Session.setActiveSession(null);
		FBlogin.init(game, null);
		assertTrue(Session.getActiveSession().isOpened());

		UserCore.logout();
		Session.setActiveSession(null);
		FBlogin.init(game, null);
		assertFalse(Session.getActiveSession().isOpened());
	}
}
