/*
 * Runs the account screen: a ViewFlipper holds a registration page and a login page, and
 * UserCore.loginfirst remembers which one was last shown. The login and register buttons check
 * their fields locally, then call UserCore with callbacks that either close the activity and
 * report success to UserCore, or show the server's message. Google sign-in runs as a child
 * activity whose token comes back through onActivityResult. Facebook sign-in goes through FBlogin,
 * which gets this activity's start and save-state events. Pressing back without a logged-in user
 * tells UserCore the login was cancelled.
 */
package com.calrolin.android.user;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.Session;
import com.calrolin.android.ActivityBase;
import com.calrolin.android.Settings;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.User;
import com.calrolin.android.user.UserCore.UserSelfFbLoginCallback;
import com.calrolin.android.user.UserCore.UserSelfLoginCallback;
import com.calrolin.android.user.UserCore.UserSelfRegisterCallback;
import com.calrolin.android.utils.AnimUtil;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.GA2;
import com.calrolin.android.utils.L;
import com.calrolin.android.utils.ManifestUtil.ActivityChecker;

public class UserPage extends ActivityBase {
	private ViewFlipper viewFlipper = null;
	private LinearLayout btn_gologin = null;
	private Button btn_dologin = null;
	private LinearLayout btn_backlogin = null;
	private Button btn_doresgiter = null;
	/**
	 * Used to start GoogleAcountLogin and to recognise its result in onActivityResult.
	 */
	private static final int GOOGLE_REQUEST_CODE = 10010;

	@Override
	protected void init() {
		GA2.viewScreen("\u7528\u6237\u767b\u5f55\u9875\u9762");
		// Builds the UI after the screen-view event is sent.
		initUI();
	}

	private void initUI() {
		setContentView(ClassUtil.getLayout(this, "mobilev2_337_user_login"));
		viewFlipper = (ViewFlipper) findViewById("mobilev2_337_userflip");
		// goLogin sets loginfirst to true after flipping forward, so true means the login page
		// (the flipper's second child) should show again when the screen is rebuilt.
		if (UserCore.loginfirst) {
			viewFlipper.showNext();
		}
		// 注册
		initRegisterUI();
		// 登录
		initLoginUI();
		// 隐私协议
		initPrivacy();
	}

	/**
	 * Adds a grey row to the login container with an agreement checkbox and a tappable privacy
	 * link, both 30dp tall.
	 */
	private void initPrivacy() {
		LinearLayout main = (LinearLayout) findViewById("mobilev2_337_userlogin");

		LinearLayout privacyll = new LinearLayout(me);
		LayoutParams l = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		l.gravity = Gravity.CENTER_HORIZONTAL;
		privacyll.setLayoutParams(l);
		privacyll.setOrientation(LinearLayout.HORIZONTAL);
		privacyll.setBackgroundColor(Color.parseColor("#cfcfcf"));

		CheckBox agree = new CheckBox(this);
		agree.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, Cutil.dip2px(me, 30)));
		agree.setText(ClassUtil.getResourceStringBlack(me, "user_agree"));
		agree.setTextColor(Color.BLACK);
		agree.setTextSize(12);
		// Starts checked so the register button starts enabled; unchecking it disables
		// btn_doresgiter, which blocks registration until it is checked again.
		agree.setChecked(true);
		agree.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					btn_doresgiter.setEnabled(true);
				} else {
					btn_doresgiter.setEnabled(false);
				}
			}
		});
		privacyll.addView(agree);

		TextView privacytext = new TextView(me);
		privacytext.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, Cutil.dip2px(me, 30)));
		privacytext.setText(ClassUtil.getResourceStringUnderline(me,
				"user_privacy"));
		privacytext.setTextColor(Color.BLUE);
		privacytext.setTextSize(12);
		privacytext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the UserCore.privacy address with whatever app handles ACTION_VIEW for
				// that URI.
				Uri uri = Uri.parse(UserCore.privacy);
				me.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		privacyll.addView(privacytext);
		main.addView(privacyll);
	}

	private void initLoginUI() {		
		LinearLayout googleAccount = (LinearLayout) findViewById("mobilev2_337_user_google_account");
		if(UserCore.isGoogleLoginShow()){
			googleAccount.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE hides the Google entry but keeps its space in the layout.
			googleAccount.setVisibility(View.INVISIBLE);
		}
		
		googleAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GA2.accountViewClickEvent("Google\u767b\u5f55");
				Intent intent = new Intent(me, GoogleAcountLogin.class);
				// The result arrives in onActivityResult under GOOGLE_REQUEST_CODE.
				startActivityForResult(intent, GOOGLE_REQUEST_CODE);
			}
		});

		// 找回密码
		LinearLayout forgot = (LinearLayout) findViewById("mobilev2_337_user_forgotbtn");
		if (forgot != null) {
			forgot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GA2.accountViewRedirectEvent("\u627e\u56de\u5bc6\u7801");
					UserCore.getPassword(me);
				}
			});
		}

		// 转去注册
		btn_backlogin = (LinearLayout) findViewById("mobilev2_337_user_btn_backlogin");
		if (btn_backlogin != null) {
			btn_backlogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// backLogin flips back to the previous page, which is the registration page.
					backLogin();
				}
			});
		}

		final EditText usernameexit = (EditText) findViewById("mobilev2_337_user_login_username_val");
		final EditText passwordexit = (EditText) findViewById("mobilev2_337_user_login_password_val");
		// Both fields share clearEditError, so an error mark clears once the user leaves a field
		// that now has text.
		usernameexit.setOnFocusChangeListener(clearEditError);
		passwordexit.setOnFocusChangeListener(clearEditError);

		// 获取上次正确的用户名
		if (!Cutil.checkNull(UserCore.lastLoginUsername())) {
			usernameexit.setText(UserCore.lastLoginUsername());
		}

		// 登录
		btn_dologin = (Button) findViewById("mobilev2_337_user_btn_dologin");
		if (btn_dologin != null) {
			btn_dologin.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final String username = usernameexit.getText().toString();
					final String password = passwordexit.getText().toString();

					// Checks the username first, then the password; only the first empty field
					// gets focus and an error, and no request is sent.
					if (Cutil.checkNull(username)) {
						usernameexit.requestFocus();
						usernameexit
								.setError(ClassUtil.getResourceStringBlack(me,
										"user_username_empty_error"));
					} else if (Cutil.checkNull(password)) {
						passwordexit.requestFocus();
						passwordexit
								.setError(ClassUtil.getResourceStringBlack(me,
										"user_password_empty_error"));
					} else {
						showProgress();
						GA2.accountViewClickEvent("\u767b\u5f55");
						UserCore.login(username, password,
								new UserSelfLoginCallback() {
									@Override
									public void onLoginSuccess(User u) {
										GA2.accountFuncEvent("\u767b\u5f55", "\u7528\u6237\u540d\u5bc6\u7801");
										// Username/password login shares TYPE_REGISTER with
										// registration.
										UserCore.accountType = UserCore.TYPE_REGISTER;
										hideProgress();
										// The activity finishes before
										// UserCore.loginSuccessCallback runs, so the callback sees
										// this page already closing.
										me.finish();
										UserCore.loginSuccessCallback(u);
									}

									@Override
									public void onLoginFailed(Msg msg) {
										hideProgress();
										// On failure the page stays open with the fields kept, and
										// the server's message is shown in an alert.
										Cutil.alert(me, msg.getMsg(), null);
									}
								});
					}

				}
			});
		}

		// facebook登录
		LinearLayout btn_fblogin = (LinearLayout) findViewById("mobilev2_337_user_facebookbtn");
		if(UserCore.isFaceBookLoginShow()){
			btn_fblogin.setVisibility(View.VISIBLE);
		}else{
			btn_fblogin.setVisibility(View.INVISIBLE);
		}
		if (btn_fblogin != null) {
			FBlogin.init(this, savedInstanceState);
			btn_fblogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GA2.accountViewClickEvent("Facebook\u767b\u5f55");
					// Progress is shown here only when a session is already open; otherwise it is
					// shown in onActivityResult for request code 64206 with RESULT_OK.
					if (Session.getActiveSession().isOpened()) {
						showProgress();
						FBlogin.onClickLogin(me);
					} else {
						FBlogin.onClickLogin(me);
					}
				}
			});
		}

	}

	private void initRegisterUI() {
		// 转去登录
		btn_gologin = (LinearLayout) findViewById("mobilev2_337_user_btn_gologin");
		if (btn_gologin != null) {
			btn_gologin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goLogin();
				}
			});
		}

		final EditText usernameexit = (EditText) findViewById("mobilev2_337_user_register_username_val");
		final EditText emailexit = (EditText) findViewById("mobilev2_337_user_register_email_val");
		final EditText passwordexit = (EditText) findViewById("mobilev2_337_user_register_password_val");
		final EditText repasswordexit = (EditText) findViewById("mobilev2_337_user_register_repass_val");

		usernameexit.setOnFocusChangeListener(clearEditError);
		emailexit.setOnFocusChangeListener(clearEditError);
		passwordexit.setOnFocusChangeListener(clearEditError);
		repasswordexit.setOnFocusChangeListener(clearEditError);

		// 注册
		btn_doresgiter = (Button) findViewById("mobilev2_337_user_btn_doregister");
		if (btn_doresgiter != null) {
			btn_doresgiter.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final String username = usernameexit.getText().toString();
					final String email = emailexit.getText().toString();
					final String password = passwordexit.getText().toString();
					final String repassword = repasswordexit.getText()
							.toString();

					// Checks run in order: username, email, password, then the repeat must equal
					// the password exactly, so "abc" and "abc " do not match.
					if (Cutil.checkNull(username)) {
						usernameexit.requestFocus();
						usernameexit
								.setError(ClassUtil.getResourceStringBlack(me,
										"user_username_empty_error"));
					} else if (Cutil.checkNull(email)) {
						emailexit.requestFocus();
						emailexit
								.setError(ClassUtil.getResourceStringBlack(me,
										"user_email_empty_error"));
					} else if (Cutil.checkNull(password)) {
						passwordexit.requestFocus();
						passwordexit
								.setError(ClassUtil.getResourceStringBlack(me,
										"user_password_empty_error"));
					} else if (!repassword.equals(password)) {
						repasswordexit.requestFocus();
						repasswordexit
								.setError(ClassUtil.getResourceStringBlack(me,
										"user_repassword_error"));
					} else {
						showProgress();
						GA2.accountViewClickEvent("\u6ce8\u518c");
						// UserCore.register takes username, password, email in that order, which
						// differs from the order of the fields on screen.
						UserCore.register(username, password, email,
								new UserSelfRegisterCallback() {
									@Override
									public void onRegisterSuccess(User u) {
										GA2.accountFuncEvent("\u6ce8\u518c", "\u90ae\u4ef6");
										// Registration sets the same account type as
										// username/password login.
										UserCore.accountType = UserCore.TYPE_REGISTER;
										hideProgress();
										me.finish();
										UserCore.registerSuccessCallback(u);
									}

									@Override
									public void onRegisterFailed(Msg msg) {
										hideProgress();
										Cutil.alert(me, msg.getMsg(), null);
									}
								});
					}
				}
			});
		}

	}

	/**
	 * Slides left-to-right to the login page and records that choice so a rebuilt screen opens on
	 * it.
	 */
	private void goLogin() {
		viewFlipper.setInAnimation(AnimUtil.getAnim(this, "l2rin"));
		viewFlipper.setOutAnimation(AnimUtil.getAnim(this, "l2rout"));
		viewFlipper.showNext();
		UserCore.loginfirst = true;
	}

	private void backLogin() {
		viewFlipper.setInAnimation(AnimUtil.getAnim(this, "r2lin"));
		viewFlipper.setOutAnimation(AnimUtil.getAnim(this, "r2lout"));
		// Clearing loginfirst makes a rebuilt screen open on the registration page.
		viewFlipper.showPrevious();
		UserCore.loginfirst = false;
	}

	@Override
	public void onBackPressed() {
		// Only reports a cancel when no user is logged in, so closing after a login does not also
		// signal a cancel.
		if (!UserCore.isLogin()) {
			UserCore.loginCancel();
		}
		super.onBackPressed();
	}

	/**
	 * Shared by all six text fields: it acts only when a field loses focus, and clears the error
	 * only if the field is not empty, so an empty field keeps its error until it is filled.
	 */
	private OnFocusChangeListener clearEditError = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				EditText e = (EditText) v;
				String str = e.getText().toString();
				if (!Cutil.checkNull(str)) {
					e.setError(null);
				}
			}
		}
	};

	@Override
	protected void destory() {

	}

	/***************** FB *****************/
	@Override
	protected void onStart() {
		super.onStart();
		// FBlogin gets the start event after the activity's own onStart has run.
		FBlogin.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets FBlogin add its own state to the same bundle after the activity's state.
		FBlogin.onSaveInstanceState(outState);
	}

	/**
	 * Called after a token login ends: if UserCore reports a logged-in user, it notifies UserCore
	 * and closes; otherwise it hides progress and shows a fixed "Login Failed!" alert, leaving the
	 * page open.
	 */
	protected void tokenLoginFinish() {
		if (UserCore.isLogin()) {
			UserCore.loginSuccessCallback();
			finish();
		} else {
			hideProgress();
			Cutil.alert(this, "Login Failed!", null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only RESULT_OK starts progress or a token login; other result codes reach only the
		// logging and session steps below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 64206:
				showProgress();
				break;
			case GOOGLE_REQUEST_CODE:
				showProgress();
				// The token is read from the "token" extra of the returned intent and passed to
				// UserCore for the Google login.
				String token = intent.getStringExtra("token");
				UserCore.doLoginGoogleToken(token,
						new UserSelfFbLoginCallback() {
							@Override
							public void onFinish() {
								// The account type is set only on success; tokenLoginFinish then
								// either closes the page or shows the failure alert, and progress
								// is hidden in both cases.
								if (UserCore.isLogin()) {
									GA2.accountFuncEvent("\u767b\u5f55", "Google\u8d26\u6237");
									UserCore.accountType = UserCore.TYPE_GOOGLE;
								}
								tokenLoginFinish();
								hideProgress();
							}
						});
				break;
			default:
				break;
			}
		}
		// A cancelled Google login is only logged, and the user stays on this page.
		if (requestCode == GOOGLE_REQUEST_CODE && resultCode == RESULT_CANCELED) {
			L.i("user google account login fail");
		}
		// Every result, including the Google one, is also passed to the active Facebook session.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent);
	}

	/**
	 * Returns a checker for this class's manifest entry, used to test how the activity is
	 * declared.
	 */
	public static ActivityChecker getCheck() {
		return new ActivityChecker(UserPage.class.getName()) {
			@Override
			public boolean check(ActivityInfo info) {
				// Passes only when all of these hold: configChanges is 0, the theme equals style
				// "mobile337user" (skipped when no context is set), flags equal exactly
				// FLAG_HARDWARE_ACCELERATED on Honeycomb or later and 0 before it, softInputMode
				// is 0, and launchMode is standard. For example, declaring an orientation config
				// change or any extra flag makes it fail.
				return info.configChanges == 0
						&& (Settings.getContext() == null || info.theme == ClassUtil
								.getStyle(Settings.getContext(), "mobile337user"))
						&& info.flags == (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? ActivityInfo.FLAG_HARDWARE_ACCELERATED
								: 0) && info.softInputMode == 0
						&& info.launchMode == ActivityInfo.LAUNCH_MULTIPLE;
			}
		};
	}
}
