/*
 * Ends a shared-user check: on a pass it saves the held user and reports success, otherwise it
 * opens the login page.
 */
package com.calrolin.android.user;

import com.calrolin.android.model.User;

class ShareCheckCallback implements UserCore.UserSelfCheckCallback {
	private final User u;

	ShareCheckCallback(User u) {
		this.u = u;
	}

	@Override
	public void onCheck(boolean check) {
		UserCore.dismissProgress();
		if(check){
			UserCore.saveUser(u);
			UserCore.loginSuccessCallback();
		}else{
			UserCore.goLogin();
		}
	}
}
