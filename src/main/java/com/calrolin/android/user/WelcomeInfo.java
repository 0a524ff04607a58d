/*
 * Shows a short toast with the user_welcome string formatted with the user's name.
 */
package com.calrolin.android.user;

import android.app.Activity;
import android.widget.Toast;

import com.calrolin.android.model.User;
import com.calrolin.framework.utils.Res;

class WelcomeInfo {

	static void show(Activity a, User u) {
		Toast.makeText(a, Res.getStringFormat(a, "user_welcome", u.getUsername()),
				Toast.LENGTH_SHORT).show();
	}
}
