/*
 * Tests the Google sign-in page that the login page's Google button opens. openGoogle adds device
 * accounts, clicks the button and builds GoogleAcountLogin from the intent started for a result,
 * and redirect feeds a URL to the page's WebViewClient as a navigation would. The tests cover the
 * login_hint on the OAuth URL for zero, one and two accounts, and the code exchange with the
 * server, the sign-in it leads to and its survival across restart. They also cover error and
 * empty-code redirects ending in RESULT_CANCELED, mailto links opening a chooser, and back walking
 * the WebView history.
 */
package com.calrolin.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.calrolin.framework.utils.Res;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class GoogleLoginTest extends PortalTest {

	/**
	 * Set by openGoogle so a test can pass the Google page's result back to the same login page
	 * with the same request intent.
	 */
	private UserPage page;
	private Intent request;

	/** The Google button on the login page, and the Google page it opens for a result. */
	private GoogleAcountLogin openGoogle(String... accounts) {
		for (String name : accounts)
			shadowOf(AccountManager.get(game)).addAccount(new Account(name, "com.google"));
		page = openPage();
		view(page, "mobilev2_337_user_google_account").performClick();
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		request = started.intent;
		assertEquals(GoogleAcountLogin.class.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(GoogleAcountLogin.class, request).setup().get();
	}

	private static WebView web(Activity google) {
		return (WebView) google.findViewById(Res.getId(google, "mobilev2_337_user_google_webview"));
	}

	private static String loaded(Activity google) {
		return shadowOf(web(google)).getLastLoadedUrl();
	}

	/** The page's WebView follows a link, as Google's page would redirect it. */
	private static void redirect(Activity google, String url) {
		WebView view = web(google);
		// Robolectric's WebView does not follow links, so the client's shouldOverrideUrlLoading is
		// called directly.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void theOauthPageHintsTheDevicesAccount() {
		assertFalse(loaded(openGoogle()).contains("login_hint"));
		assertTrue(loaded(openGoogle("one@gmail.com")).endsWith("&login_hint=one@gmail.com"));

		GoogleAcountLogin google = openGoogle("two@gmail.com");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.getListView().getAdapter() instanceof GoogleAccountAdapter);
		shadowOf(chooser).clickOnItem(1);
		assertTrue(loaded(google).endsWith("&login_hint=two@gmail.com"));
	}

	@Test
	public void theCodeIsExchangedAndThePortalSignsTheUserIn() throws Exception {
		GoogleAcountLogin google = openGoogle();
		// The page takes the code from the redirect, and the server records it on the
		// token-exchange path.
		redirect(google, "http://localhost:63128/?code=4/abc&scope=email");
		waitFor(google::isFinishing);
		assertEquals("4/abc", server.lastParams("/o/oauth2/token").get("code"));
		assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
		// Robolectric does not pass results between activities, so the Google page's result intent
		// is handed to the login page by hand.
		shadowOf(page).receiveResult(request, Activity.RESULT_OK, shadowOf(google).getResultIntent());
		waitFor(() -> signedIn != null);
		assertTrue(page.isFinishing());
		restart();
		// The uid read back after restart must match the one the sign-in callback got.
		assertEquals(signedIn.getUid(), UserCore.getLoginUserOrCache().getUid());
	}

	@Test
	public void anErrorOrAFailedExchangeCancels() throws Exception {
		GoogleAcountLogin google = openGoogle();
		redirect(google, "http://localhost:63128/?error=access_denied");
		assertTrue(google.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(google).getResultCode());

		// A new Google page is built from the same request intent, since the first has already
		// finished.
		google = Robolectric.buildActivity(GoogleAcountLogin.class, request).setup().get();
		redirect(google, "http://localhost:63128/?code=");
		// An error redirect finishes the page at once, but an empty code finishes only after the
		// exchange fails, hence the wait.
		waitFor(google::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(google).getResultCode());
		// A canceled result must leave the login page open with no user signed in.
		shadowOf(page).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertFalse(page.isFinishing());
		assertNull(signedIn);
	}

	@Test
	public void mailLinksOpenAChooserAndBackWalksTheHistory() {
		GoogleAcountLogin google = openGoogle();
		String oauth = loaded(google);
		redirect(google, "mailto:help@example.org");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(google).getNextStartedActivity().getAction());
		// The mailto link starts a chooser and leaves the WebView on the OAuth page.
		assertEquals(oauth, loaded(google));

		ShadowWebView shadow = shadowOf(web(google));
		// With history, back goes back in the WebView and keeps the page; without it, back
		// finishes the page.
		shadow.setCanGoBack(true);
		google.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(google.isFinishing());
		shadow.setCanGoBack(false);
		google.onBackPressed();
		assertTrue(google.isFinishing());
	}
}
