package com.calrolin.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegisterTest extends PortalTest {

	@Test
	public void registeringOnThePageCreatesTheAccountAndCallsTheGame() throws Exception {
		UserPage page = openPage();
		view(page, "mobilev2_337_user_btn_backlogin").performClick();
		type(page, "mobilev2_337_user_register_username_val", "ann");
		type(page, "mobilev2_337_user_register_email_val", "ann@example.org");
		type(page, "mobilev2_337_user_register_password_val", "secret1");
		type(page, "mobilev2_337_user_register_repass_val", "secret1");
		view(page, "mobilev2_337_user_btn_doregister").performClick();

		waitFor(() -> signedIn != null);
		assertEquals("ann", signedIn.getUsername());
		assertTrue(registered);
		assertTrue(page.isFinishing());
		assertEquals("ann", UserCore.lastLoginUsername());
	}
}
