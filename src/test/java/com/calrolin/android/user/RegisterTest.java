/*
 * Covers sign-up on the page. A full registration creates the account and calls the game with
 * isRegister true. It also sends the uid, phone number and country to the server's mobileuset
 * endpoint, registers the uid with SdkCore and saves the user. A second test walks the form's
 * checks field by field and the agreement box.
 */
package com.calrolin.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrolin.android.sdks.SdkCore;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RegisterTest extends PortalTest {

	@Test
	public void registeringOnThePageCreatesTheAccountAndCallsTheGame() throws Exception {
		// The line number set on the shadow telephony manager is what the test expects back as the
		// mobile parameter.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550100");
		// SdkCore.init runs first; the registration is then looked for in the log under the tag
		// Android337.
		SdkCore.init(game);
		UserPage page = openPage();
		view(page, "mobilev2_337_user_btn_backlogin").performClick();
		type(page, "mobilev2_337_user_register_username_val", "ann");
		type(page, "mobilev2_337_user_register_email_val", "ann@example.org");
		type(page, "mobilev2_337_user_register_password_val", "secret1");
		type(page, "mobilev2_337_user_register_repass_val", "secret1");
		view(page, "mobilev2_337_user_btn_doregister").performClick();

		// The mobileuset request may arrive after the game callback, so both are awaited.
		waitFor(() -> signedIn != null && server.lastParams("/user/mobileuset") != null);
		assertEquals("ann", signedIn.getUsername());
		assertTrue(registered);
		assertTrue(page.isFinishing());
		Map<String, String> uset = server.lastParams("/user/mobileuset");
		assertEquals(signedIn.getUid(), uset.get("uid"));
		assertEquals("5550100", uset.get("mobile"));
		assertFalse(uset.get("country").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("Android337").stream()
				.anyMatch(l -> l.msg.contains("SdkCore register " + signedIn.getUid())));

		// After restart the login key and the last username are read back from storage, not from
		// memory.
		restart();
		assertEquals(signedIn.getLoginkey(), UserCore.getLoginUserOrCache().getLoginkey());
		assertEquals("ann", UserCore.lastLoginUsername());
	}

	@Test
	public void theFormIsCheckedInOrderAndNeedsTheAgreement() throws Exception {
		UserPage page = openPage();
		String[] fields = { "username", "email", "password", "repass" };
		String[] values = { "bob", "bob@example.org", "pw1", "pw2" };
		// Each click fails on the first field still empty, which gets the focus and an error. That
		// field then gets a value, so the next click fails on the next one: username, email,
		// password, repass.
		for (int i = 0; i < fields.length; i++) {
			view(page, "mobilev2_337_user_btn_doregister").performClick();
			EditText bad = view(page, "mobilev2_337_user_register_" + fields[i] + "_val");
			assertTrue(fields[i], bad.hasFocus());
			assertTrue(fields[i], bad.getError().length() > 0);
			bad.setText(values[i]);
		}
		// None of these failed clicks sent a registration request.
		assertNull(server.lastParams("/user/mobileregister"));

		LinearLayout main = view(page, "mobilev2_337_userlogin");
		CheckBox agree = (CheckBox) ((LinearLayout) main.getChildAt(main.getChildCount() - 1)).getChildAt(0);
		// Clicking the agreement box, the first child of the last row, disables the register
		// button.
		agree.performClick();
		assertFalse(view(page, "mobilev2_337_user_btn_doregister").isEnabled());
	}
}
