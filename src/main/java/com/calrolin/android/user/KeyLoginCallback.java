/*
 * Handles the key-login reply: it always closes the progress dialog, and when the reply parses to
 * a user it stores it and tells the change listener.
 */
package com.calrolin.android.user;

import com.calrolin.android.model.User;
import com.calrolin.android.utils.Hutil;

class KeyLoginCallback implements Hutil.HttpCallback {
	@Override
	public void onSuccess(String content) {
		UserCore.dismissProgress();
		User u = User.BuildByJsonStr(content);
		if(u != null){
			UserCore.saveUser(u);
			if(UserCore.changeUserListener != null){
				UserCore.changeUserListener.onChange(u);
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		UserCore.dismissProgress();
	}
}
