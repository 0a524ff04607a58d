/*
 * Drives the example game end to end under Robolectric. A local PortalServer is started and made
 * the request target through Settings.setServer, and GameActivity is built so that its sign-in
 * check starts the login page. That page is then built from the intent the game started. The test
 * fills the registration form, taps Register, and pumps the main looper until the page finishes or
 * ten seconds pass, then prints what the game's callback wrote. The server is stopped in finally,
 * so it stops even when a step throws.
 */
package com.calrolin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calrolin.android.Settings;
import com.calrolin.android.user.UserPage;
import com.calrolin.framework.utils.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/**
 * Runs the game under Robolectric against the portal stand-in and registers a new user on the
 * login page that opens, as a person would: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void registerFromTheGame() throws Exception {
		PortalServer server = PortalServer.start();
		Settings.setServer(server.address());
		try {
			GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
			// Robolectric records started activities instead of launching them, so the game's
			// intent is taken here and used to build UserPage with the same extras.
			Intent opened = shadowOf(game).getNextStartedActivity();
			UserPage page = Robolectric.buildActivity(UserPage.class, opened).setup().get();
			System.out.println("login page opened; tapping 'New here? Register'");
			page.findViewById(Res.getId(page, "mobilev2_337_user_btn_backlogin")).performClick();
			// The name ends in the clock's milliseconds modulo 10000, so a reading ending in
			// ...61234 gives player1234 and repeated runs seldom reuse a name.
			type(page, "mobilev2_337_user_register_username_val", "player" + System.currentTimeMillis() % 10000);
			type(page, "mobilev2_337_user_register_email_val", "player@example.org");
			type(page, "mobilev2_337_user_register_password_val", "s3cret");
			type(page, "mobilev2_337_user_register_repass_val", "s3cret");
			System.out.println("tapping Register");
			page.findViewById(Res.getId(page, "mobilev2_337_user_btn_doregister")).performClick();
			long end = System.currentTimeMillis() + 10000;
			// The registration answer reaches the page on the main thread, so the looper is idled
			// every 10 ms until the page finishes; the deadline stops an unanswered request from
			// hanging the run.
			while (!page.isFinishing() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			System.out.println("game shows: " + game.status.getText());
		} finally {
			server.stop();
		}
	}

	private static void type(Activity a, String field, String text) {
		((TextView) a.findViewById(Res.getId(a, field))).setText(text);
	}
}
