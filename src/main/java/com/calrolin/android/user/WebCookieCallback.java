/*
 * Reconciles the session with the web page's cookie when the web view finishes: a matching login
 * key keeps the user, a different key triggers a key login, and no cookie logs out.
 */
package com.calrolin.android.user;

import com.calrolin.android.utils.L;
import com.calrolin.android.widget.Web;

class WebCookieCallback implements Web.Callback {
	@Override
	public void onFinish(Web.Cookie cookie) {
		if(cookie.has("elx337_user")){
			String cook = cookie.get("elx337_user");
			if(UserCore.isLogin() && UserCore.getLoginUser().getLoginkey().equals(cook)){
				L.d("User not change");
			}else{
				UserCore.showUserProgress();
				UClient.keylogin(cook,null, new KeyLoginCallback());
			}
		}else{
			UserCore.logout();
			if(UserCore.changeUserListener != null){
				UserCore.changeUserListener.onChange(null);
			}
		}
	}
}
