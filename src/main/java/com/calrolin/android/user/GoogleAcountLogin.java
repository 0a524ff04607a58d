/*
 * Runs Google's OAuth2 authorization-code flow in a WebView and returns an access token to the
 * starting activity. init inflates the layout and sets context, which onCreate uses right after
 * super.onCreate to find the WebView and progress bar. The device's Google accounts supply an
 * optional login_hint. If there are two or more accounts, the page loads only after one is picked
 * in a dialog. The WebViewClient catches the redirect to LOCAL_ADDRESS and takes the code from it.
 * getToken posts that code to the token endpoint. The activity then finishes with RESULT_OK and a
 * "token" extra, or with RESULT_CANCELED on an error redirect, a bad response or a failed request.
 * getCheck lets a manifest checker compare this activity's declared attributes.
 */
package com.calrolin.android.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calrolin.android.ActivityBase;
import com.calrolin.android.model.Params;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.Hutil;
import com.calrolin.android.utils.ManifestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAcountLogin extends ActivityBase {

	/**
	 * Must equal the configChanges declared for this activity, because getCheck compares the two
	 * exactly.
	 */
	@SuppressLint("InlinedApi")
	private static int configChanges = ActivityInfo.CONFIG_ORIENTATION
			| ActivityInfo.CONFIG_KEYBOARD_HIDDEN;

	private LinearLayout mainView;
	private Activity context;
	private WebView webview;

	private static final String GOOGLE_OAUTH_URL = "https://accounts.google.com/o/oauth2/auth?";
	private static final String GOOGLE_TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
	private static final String GOOGLE_ID = "YOUR_GOOGLE_CLIENT_ID";
	private static final String GOOGLE_SECREAT = "YOUR_GOOGLE_CLIENT_SECRET";

	/**
	 * Used as redirect_uri in both requests; the WebView intercepts navigation to it, so no page
	 * is ever loaded from it.
	 */
	private static final String LOCAL_ADDRESS = "http://localhost:63128";

	/**
	 * Left empty when there are no accounts, and in that case loadWebView sends no login_hint.
	 */
	private String hintAccount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ProgressBar pbar = (ProgressBar) findViewById(mainView,
				"mobilev2_337_user_google_progressbar");

		webview = (WebView) findViewById(mainView,
				"mobilev2_337_user_google_webview");

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pbar.setProgress(newProgress);
			}
		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains(LOCAL_ADDRESS + "/?code=")) {
					String code = url.replace(LOCAL_ADDRESS + "/?code=", "")
							.split("&")[0].trim();
					getToken(code);
				} else {
					// An error redirect, such as access being denied, finishes this activity as
					// cancelled.
					if (url.contains(LOCAL_ADDRESS + "/?error=")) {
						context.setResult(Activity.RESULT_CANCELED);
						context.finish();
					}
					if (MailTo.isMailTo(url)) {
						MailTo mail = MailTo.parse(url);
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("message/rfc822");
						i.putExtra(Intent.EXTRA_EMAIL,
								new String[] { mail.getTo() });
						context.startActivity(Intent.createChooser(i,
								"Send mail..."));
					} else if (!url.equalsIgnoreCase("about:blank")) {
						view.loadUrl(url);
					}
				}
				return true;
			}
		});
		showAccountSelect();

		// With zero or one account the page loads at once. With two or more accounts, loading
		// waits for the dialog's onClick.
		if (getAllAcount().length < 2)
			loadWebView();
	}

	/**
	 * 加载OAuth的页面
	 */
	private void loadWebView() {
		Params params = new Params();
		params.addParameter("response_type", "code");
		params.addParameter("client_id", GOOGLE_ID);
		params.addParameter("redirect_uri", LOCAL_ADDRESS);
		// The two scopes, email and profile, are written already percent-encoded and joined by
		// "+".
		params.addParameter("scope",
				"https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fuserinfo.email+https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fuserinfo.profile");
		if (!Cutil.checkNull(hintAccount)) {
			params.addParameter("login_hint", hintAccount);
		}
		webview.loadUrl(GOOGLE_OAUTH_URL + params.toUrl());
	}

	@Override
	public void onBackPressed() {
		// 按下返回键后不退出Activity而是返回上一页
		if (webview != null && webview.canGoBack())
			webview.goBack();
		else
			super.onBackPressed();
	}

	/**
	 * 获取手机上的Google帐号，只有一个时直接使用，多于一个时弹出列表以供选择
	 */
	private void showAccountSelect() {
		final String[] accounts = getAllAcount();
		if (accounts.length == 0)
			return;
		else if (accounts.length == 1)
			hintAccount = accounts[0];
		else
			new AlertDialog.Builder(context)
					.setAdapter(new GoogleAccountAdapter(context, accounts),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									hintAccount = accounts[which];
									loadWebView();
								}
							}).setCancelable(false).create().show();
	}

	/**
	 * 使用code换一个用户的Token
	 * 
	 * @param code
	 *            Google授权页面返回的code
	 */
	private void getToken(String code) {
		showProgress();
		Params params = new Params();
		params.addParameter("code", code);
		params.addParameter("client_id", GOOGLE_ID);
		params.addParameter("client_secret", GOOGLE_SECREAT);
		params.addParameter("redirect_uri", LOCAL_ADDRESS);
		params.addParameter("grant_type", "authorization_code");
		// redirect_uri must be the same value sent in the authorization request, or the code
		// exchange is refused.
		Hutil.post(GOOGLE_TOKEN_URL, params, new Hutil.HttpCallback() {

			@Override
			public void onSuccess(String content) {
				hideProgress();
				try {
					// A response with no access_token throws JSONException, which ends the
					// activity as cancelled, the same as a failed request.
					String accessToken = new JSONObject(content)
							.getString("access_token");
					Intent intent = new Intent();
					intent.putExtra("token", accessToken);
					context.setResult(Activity.RESULT_OK, intent);
					context.finish();
				} catch (JSONException e) {
					e.printStackTrace();// 发生错误
					context.setResult(Activity.RESULT_CANCELED);
					context.finish();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideProgress();
				context.setResult(Activity.RESULT_CANCELED);
				context.finish();
			}
		});
	}

	/**
	 * 获取手机上所有的Google帐号
	 * 
	 * @return 得到Google账号列表
	 */
	private String[] getAllAcount() {
		final AccountManager manager = AccountManager.get(context);
		// Only account names are kept; they serve as login hints, not as credentials.
		final Account[] accounts = manager.getAccountsByType("com.google");
		String[] result = new String[accounts.length];
		for (int i = 0; i < result.length; i++)
			result[i] = accounts[i].name;
		return result;
	}

	@Override
	protected void init() {
		context = this;
		mainView = (LinearLayout) LayoutInflater.from(context).inflate(
				ClassUtil.getLayout(context, "mobilev2_337_user_google_login"),
				null);
		setContentView(mainView);
	}

	@Override
	protected void destory() {
	}

	/**
	 * 给检测器该Activity的配置时用的
	 * 
	 * @return 返回一个配置了该Activity信息的ActivityChecker
	 */
	public static ManifestUtil.ActivityChecker getCheck() {
		return new ManifestUtil.ActivityChecker(GoogleAcountLogin.class.getName()) {

			@Override
			public boolean check(ActivityInfo activityInfo) {
				// Each attribute must match exactly: on HONEYCOMB_MR2 and later, flags must be
				// FLAG_HARDWARE_ACCELERATED alone, otherwise zero. softInputMode must also be
				// zero, and launch mode must be standard.
				return activityInfo.configChanges == configChanges
						&& activityInfo.flags == (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? ActivityInfo.FLAG_HARDWARE_ACCELERATED
								: 0)
						&& activityInfo.softInputMode == 0
						&& activityInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE;
			}
		};
	}
}
