/*
 * Shows a status text, starts SdkCore and then asks UserCore.checkLogin for a signed-in user.
 * Either callback writes the outcome into the status view and to stdout, and ExampleRun reads the
 * view back through the package-private status field.
 */
package com.calrolin.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calrolin.android.model.User;
import com.calrolin.android.sdks.SdkCore;
import com.calrolin.android.user.UserCore;

/**
 * The host game's part: it starts the SDKs, asks for a signed-in user and shows who it got.
 */
public class GameActivity extends Activity {

	TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = new TextView(this);
		status.setText("Signing in…");
		setContentView(status);
		SdkCore.init(this);
		UserCore.checkLogin(this, new UserCore.UserLoginCallback() {
			@Override
			public void onLoginSuccess(User u, boolean isRegister) {
				show("Signed in: uid=" + u.getUid() + " username=" + u.getUsername()
						+ " loginkey=" + u.getLoginkey() + " isRegister=" + isRegister);
			}

			@Override
			public void onCancel() {
				show("Sign-in cancelled");
			}
		});
	}

	private void show(String text) {
		status.setText(text);
		System.out.println("game callback: " + text);
	}
}
