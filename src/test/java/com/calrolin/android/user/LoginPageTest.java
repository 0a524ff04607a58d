/*
 * Drives the login page from the game's checkLogin against the local portal server. It checks
 * which flipper child shows, how the form rejects empty fields, how a bad password or a dead
 * server reaches an alert, and that good credentials finish the page and hand the user to the game
 * callback. Each test relies on PortalTest's setup for a fresh server, no active Facebook session
 * and a null UserCore context.
 */
package com.calrolin.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calrolin.android.Settings;
import com.calrolin.android.model.User;
import com.calrolin.framework.utils.Res;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginPageTest extends PortalTest {

	/** Waits for an alert (not the progress dialog) and gives its message. */
	private static String alertText() throws InterruptedException {
		// The progress dialog also counts as the latest alert dialog while a request runs, so it
		// is skipped; otherwise the message read would be the progress text or an earlier alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void nobodySignedInOpensTheLoginPageWithTheLastUsername() throws Exception {
		// Logging in first records "cat" as the last username. After logout the page opens on
		// child 1, the login form, with that name filled in.
		server.register("cat", "pw", "cat@example.org");
		login("cat", "pw");
		UserCore.logout();
		UserPage page = openPage();
		ViewFlipper flip = view(page, "mobilev2_337_userflip");
		assertEquals(1, flip.getDisplayedChild());
		assertEquals("cat", ((EditText) view(page, "mobilev2_337_user_login_username_val")).getText().toString());
	}

	@Test
	public void loggingInChecksFieldsAndShowsTheServersErrors() throws Exception {
		server.register("dan", "right", "dan@example.org");
		UserPage page = openPage();
		// With an empty username the click leaves the focus on that field. Once it has a value,
		// the next click moves the focus and an error to the empty password, so fields are checked
		// in order before anything is sent.
		type(page, "mobilev2_337_user_login_username_val", "");
		view(page, "mobilev2_337_user_btn_dologin").performClick();
		assertTrue(view(page, "mobilev2_337_user_login_username_val").hasFocus());
		type(page, "mobilev2_337_user_login_username_val", "dan");
		view(page, "mobilev2_337_user_btn_dologin").performClick();
		EditText password = view(page, "mobilev2_337_user_login_password_val");
		assertTrue(password.hasFocus() && password.getError().length() > 0);

		password.setText("wrong");
		view(page, "mobilev2_337_user_btn_dologin").performClick();
		// A wrong password shows the server's own message in an alert.
		assertEquals("wrong username or password", alertText());

		// With the server stopped the request fails and the alert shows the timeout string from
		// the resources. The reset is needed, or alertText would return the earlier alert at once.
		// signedIn stays null, so a failure never reaches the game.
		server.stop();
		ShadowAlertDialog.reset();
		view(page, "mobilev2_337_user_btn_dologin").performClick();
		assertEquals(Res.getString(page, "sys_network_timeout"), alertText());
		assertNull(signedIn);
	}

	@Test
	public void goodCredentialsCloseThePageAndSignIn() throws Exception {
		server.register("eve", "pw", "eve@example.org");
		UserPage page = openPage();
		type(page, "mobilev2_337_user_login_username_val", "eve");
		type(page, "mobilev2_337_user_login_password_val", "pw");
		view(page, "mobilev2_337_user_btn_dologin").performClick();
		// Sign-in finishes on a request thread, so the test pumps the main looper until the
		// callback runs. registered is false for a plain login, unlike a sign-up.
		waitFor(() -> signedIn != null);
		assertEquals("eve", signedIn.getUsername());
		assertFalse(registered);
		assertTrue(page.isFinishing());
	}

	@Test
	public void aSavedUserIsCheckedWithTheServer() throws Exception {
		server.register("fay", "pw", "fay@example.org");
		User fay = login("fay", "pw");
		// restart clears only the in-memory user, so checkLogin has to find the saved one and
		// check it with the server. A valid key signs the game in without starting any page.
		restart();
		UserCore.checkLogin(game, callback);
		waitFor(() -> signedIn != null);
		assertEquals(fay.getUid(), signedIn.getUid());
		assertNull(shadowOf(game).getNextStartedActivity());

		signedIn = null;
		// A saved key the server does not know fails the check, and checkLogin then starts
		// UserPage instead of calling the game.
		UserCore.saveUser(new User(fay.getUid(), "fay", "stale-key"));
		restart();
		UserCore.checkLogin(game, callback);
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(UserPage.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertNull(signedIn);
	}

	@Test
	public void backWithNobodySignedInCancels() {
		UserPage page = openPage();
		// Back on the page with nobody signed in ends in onCancel on the game callback.
		page.onBackPressed();
		assertTrue(cancelled);
	}

	@Test
	public void thePageFlipsAndOpensTheBrowserAndHidesSignInButtons() {
		// The flags count as they were when the page was built: they are set back to true after
		// openPage, yet both sign-in buttons stay invisible.
		UserCore.setGoogleLoginVisible(false);
		UserCore.setFacebookLoginVisible(false);
		UserPage page = openPage();
		UserCore.setGoogleLoginVisible(true);
		UserCore.setFacebookLoginVisible(true);
		assertEquals(View.INVISIBLE, view(page, "mobilev2_337_user_google_account").getVisibility());
		assertEquals(View.INVISIBLE, view(page, "mobilev2_337_user_facebookbtn").getVisibility());

		ViewFlipper flip = view(page, "mobilev2_337_userflip");
		// backlogin shows child 0, the registration form that RegisterTest fills after this click,
		// with an in-animation; gologin returns to child 1.
		view(page, "mobilev2_337_user_btn_backlogin").performClick();
		assertEquals(0, flip.getDisplayedChild());
		assertTrue(flip.getInAnimation().getDuration() > 0);
		view(page, "mobilev2_337_user_btn_gologin").performClick();
		assertEquals(1, flip.getDisplayedChild());

		// The forgot link opens a VIEW intent on the server's forgetPassword path. The last row of
		// the main layout holds the agreement box at 0 and the privacy link at 1, which opens
		// UserCore.privacy.
		view(page, "mobilev2_337_user_forgotbtn").performClick();
		Intent forgot = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forgot.getAction());
		assertTrue(forgot.getDataString().endsWith("/pass/forgetPassword"));
		LinearLayout main = view(page, "mobilev2_337_userlogin");
		((LinearLayout) main.getChildAt(main.getChildCount() - 1)).getChildAt(1).performClick();
		assertEquals(UserCore.privacy, shadowOf(page).getNextStartedActivity().getDataString());
	}

	@Test
	public void logoutForgetsTheUserEverywhereAndWelcomeNeedsOne() throws Exception {
		server.register("gus", "pw", "gus@example.org");
		login("gus", "pw");
		UserCore.showWelcome(game);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("gus"));
		// A login cookie on the portal host lets the test see logout remove it.
		android.webkit.CookieManager.getInstance().setCookie("http://account.portal.example", "elx337_user=k");

		// needGetShare still reports true with the global context cleared, as long as gus is
		// signed in.
		Settings.initContext(null);
		assertTrue(ShareUser.needGetShare());

		// logout returns the user it signed out. Afterwards the cached user, the share flag, the
		// Facebook session and the portal cookie are all gone, and showWelcome has nobody to
		// greet, so no toast appears.
		assertEquals("gus", UserCore.logout().getUsername());
		assertNull(UserCore.getLoginUserOrCache());
		assertFalse(ShareUser.needGetShare());
		assertTrue(com.facebook.Session.getActiveSession().isClosed());
		assertNull(android.webkit.CookieManager.getInstance().getCookie("http://account.portal.example"));
		ShadowToast.reset();
		UserCore.showWelcome(game);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
