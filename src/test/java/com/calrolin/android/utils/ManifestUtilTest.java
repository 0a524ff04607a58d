/*
 * Checks the module's activities against their manifest entries. UserPage and GoogleAcountLogin
 * pass their own checkers; an undeclared class fails before any checker runs; and a copy of each
 * entry with single-top launch mode is rejected by its checker.
 */
package com.calrolin.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import com.calrolin.android.Settings;
import com.calrolin.android.user.GoogleAcountLogin;
import com.calrolin.android.user.UserPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestUtilTest {

	@Test
	public void theModulesActivitiesPassTheirChecksAndOthersFail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.initContext(app);
		assertTrue(ManifestUtil.check(app, UserPage.getCheck()));
		assertTrue(ManifestUtil.check(app, GoogleAcountLogin.getCheck()));

		// This checker would return true, so the false result comes only from the missing
		// declaration.
		assertFalse(ManifestUtil.check(app, new ManifestUtil.ActivityChecker("com.example.Missing") {
			@Override
			public boolean check(ActivityInfo info) {
				return true;
			}
		}));
		for (ManifestUtil.ActivityChecker checker : new ManifestUtil.ActivityChecker[] {
				UserPage.getCheck(), GoogleAcountLogin.getCheck() }) {
			// The launch mode is changed on a copy, so the entry the package manager holds stays
			// as declared.
			ActivityInfo info = new ActivityInfo(app.getPackageManager().getActivityInfo(
					new ComponentName(app, checker.className), 0));
			info.launchMode = ActivityInfo.LAUNCH_SINGLE_TOP;
			assertFalse(checker.check(info));
		}
	}
}
