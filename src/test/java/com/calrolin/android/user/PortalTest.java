package com.calrolin.android.user;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calrolin.android.Settings;
import com.calrolin.android.model.User;
import com.calrolin.framework.utils.Res;
import com.facebook.Session;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/**
 * A game activity and the portal stand-in on loopback, for tests that run a job from its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

	protected PortalServer server;
	protected Activity game;
	protected User signedIn;
	protected Boolean registered;
	protected boolean cancelled;

	protected final UserCore.UserLoginCallback callback = new UserCore.UserLoginCallback() {
		@Override
		public void onCancel() {
			cancelled = true;
		}

		@Override
		public void onLoginSuccess(User u, boolean isRegister) {
			signedIn = u;
			registered = isRegister;
		}
	};

	@Before
	public void startPortal() throws Exception {
		server = PortalServer.start();
		Settings.setServer(server.address());
		Session.setActiveSession(null);
		UserCore.setContext(null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopPortal() {
		server.stop();
	}

	/** Runs the main looper until cond holds, while requests run on their own threads. */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** checkLogin from the game, then the login page it opens, as Android would start it. */
	protected UserPage openPage() {
		UserCore.checkLogin(game, callback);
		return startedPage();
	}

	protected UserPage startedPage() {
		Intent started = shadowOf(game).getNextStartedActivity();
		assertNotNull("no page opened", started);
		return Robolectric.buildActivity(UserPage.class, started).setup().get();
	}

	protected static <T extends View> T view(Activity a, String name) {
		@SuppressWarnings("unchecked")
		T v = (T) a.findViewById(Res.getId(a, name));
		assertNotNull(name, v);
		return v;
	}

	protected static void type(Activity a, String name, String text) {
		TextView field = view(a, name);
		field.setText(text);
	}

	/** As after a restart of the app: the signed-in user held in memory is gone. */
	protected static void restart() throws Exception {
		java.lang.reflect.Field user = UserCore.class.getDeclaredField("user");
		user.setAccessible(true);
		user.set(null, null);
	}

	/** Signs in through UserCore.login, which saves the user as the page does. */
	protected User login(String username, String password) throws Exception {
		return login(game, username, password);
	}

	protected User login(android.content.Context app, String username, String password) throws Exception {
		UserCore.setContext(app);
		final User[] got = new User[1];
		UserCore.login(username, password, new UserCore.UserSelfLoginCallback() {
			@Override
			public void onLoginFailed(com.calrolin.android.model.Msg msg) {
				throw new AssertionError(msg.getMsg());
			}

			@Override
			public void onLoginSuccess(User u) {
				got[0] = u;
			}
		});
		waitFor(() -> got[0] != null);
		return got[0];
	}
}
