/*
 * Signs a user in through another app on the device, then checks that checkLogin in the game
 * offers that user in a chooser. Picking a user the server accepts signs the game in and saves it
 * there. A stale key or a cancelled chooser leads to the login page instead.
 */
package com.calrolin.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.calrolin.android.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareUserTest extends PortalTest {

	/** Another app on the device: its own package and preferences, the same shared storage. */
	public static class OtherGame extends Activity {
		@Override
		public String getPackageName() {
			return "com.example.othergame";
		}

		@Override
		public SharedPreferences getSharedPreferences(String name, int mode) {
			// Prefixing the name with the package keeps this app's preferences apart from the
			// game's, so only storage shared between apps can carry the user across.
			return super.getSharedPreferences(getPackageName() + name, mode);
		}
	}

	private Activity otherApp() {
		return Robolectric.buildActivity(OtherGame.class).setup().get();
	}

	@Test
	public void aUserSignedInByAnotherAppIsPickedAndChecked() throws Exception {
		server.register("ivy", "pw", "ivy@example.org");
		User ivy = login(otherApp(), "ivy", "pw");
		restart();

		UserCore.checkLogin(game, callback);
		// Item 0 is the user saved by the other app; its check with the server then runs on a
		// request thread.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> signedIn != null);
		assertEquals(ivy.getUid(), signedIn.getUid());
		// No page is started when the shared user passes the check.
		assertNull(shadowOf(game).getNextStartedActivity());
		restart();
		assertEquals("ivy", UserCore.getLoginUserOrCache().getUsername());

		// Saving and logging out through the other app, then disposing, leaves no user to offer.
		UserCore.setContext(otherApp());
		UserCore.saveUser(ivy);
		UserCore.logout();
		UserCore.dispose();
		assertFalse(ShareUser.needGetShare());
	}

	@Test
	public void aRejectedUserOrACancelledChoiceOpensTheLoginPage() throws Exception {
		server.register("jon", "pw", "jon@example.org");
		User jon = login(otherApp(), "jon", "pw");
		// login left the other app as the context, so the stale key is saved there and the shared
		// user fails the server check.
		UserCore.saveUser(new User(jon.getUid(), "jon", "stale-key"));
		restart();

		UserCore.checkLogin(game, callback);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(UserPage.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		UserCore.checkLogin(game, callback);
		// Cancelling the chooser ends on the login page, the same as a rejected user.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(UserPage.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertNull(signedIn);
		// Neither failure stops the user from being offered again.
		assertTrue(ShareUser.needGetShare());
	}
}
