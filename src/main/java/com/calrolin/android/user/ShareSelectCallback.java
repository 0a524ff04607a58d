package com.calrolin.android.user;

import android.content.Context;

import com.calrolin.android.model.User;
import com.calrolin.android.utils.ClassUtil;

/**
 * What checkLogin hands to ShareUser.selectUser: checks the picked user with the server, or
 * opens the login page when none is picked.
 */
class ShareSelectCallback {
	private final Context c;

	ShareSelectCallback(Context c) {
		this.c = c;
	}

	void onSelect(User u) {
		if (u != null) {
			UserCore.showProgress(c, ClassUtil.getResourceString(c, "user_check_load"));
			UserCore.check(u, new ShareCheckCallback(u));
		} else {
			UserCore.goLogin();
		}
	}
}
