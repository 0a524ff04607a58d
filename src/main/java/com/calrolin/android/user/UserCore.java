/*
 * Keeps the logged-in user in static state, backed by a preferences entry holding the user as
 * JSON, and drives the app's login flow. checkLogin must run first: it records the context and
 * result callback that the other methods read through fcontext and fcallback. A stored user is
 * verified with the server before success is reported; with no stored user ShareUser may offer a
 * shared account, otherwise the login page opens. login, register and the token logins send
 * requests through UClient or Hutil and write the returned user through saveUser or onlySaveUser,
 * which later calls read back through getLoginUser.
 */
package com.calrolin.android.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.calrolin.android.MsgCenter;
import com.calrolin.android.Settings;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.User;
import com.calrolin.android.sdks.SdkCore;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.GA2;
import com.calrolin.android.utils.Hutil;
import com.calrolin.android.utils.L;
import com.calrolin.android.utils.SharedPreferenceUtil;
import com.calrolin.android.widget.Web;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCore {

	public static final int TYPE_REGISTER = 0;
	public static final int TYPE_FACEBOOK = 1;
	public static final int TYPE_GOOGLE = 2;
	/**
	 * Two preference keys: the full user JSON and, separately, the last username; logout blanks
	 * only the first, so lastLoginUsername still answers after logout.
	 */
	private static final String CURRENTUSER = "currentloginuser";
	private static final String CURRENTUSER_USERNAME = "currentloginuser_username";
	private static final String USERPACK = "com.calrolin.android.user";
	/**
	 * Set by checkLogin or setContext; every preference, intent, resource and package-name call in
	 * this class goes through it, so it must be set before any of them.
	 */
	private static Context fcontext = null;
	private static UserLoginCallback fcallback = null;
	private static User user = null;
	protected static boolean loginfirst = true;
	/**
	 * Called with the new user after a key login from the web cookie, or with null after the
	 * cookie is gone and the user has been logged out.
	 */
	static OnChangeUserListener changeUserListener = null;
	/**
	 * Settings.getLanguage() is read once, when the class initializes, so these URLs keep that
	 * language even if the setting changes later.
	 */
	private static final String GETPASS_URL = "http://account.portal.example/"+Settings.getLanguage()+"/pass/forgetPassword";
	private static final String USERINFO_URL = "http://account.portal.example/"+Settings.getLanguage()+"/pass/userInfo";
	private static final String GOOGLE_TOKEN_LOGIN_URL="http://web.portal.example/mobile/googlelogin";
	
	/**
	 * Only the latest dialog is held: showProgress replaces the reference, and dismissProgress
	 * closes only that one.
	 */
	private static ProgressDialog progress = null;
	private static boolean isGoogleloginShow = true;
	private static boolean isFacebookloginShow = true;
	public static int accountType = -1;
	public static String privacy = "http://img.portal.example/static/privacy_" + Settings.getLanguage()+".html";
	
	/**
	 * Order matters: the context and callback are stored before loadUser, which reads preferences
	 * through fcontext. Example: a saved user the server rejects ends in goLogin; one it accepts
	 * ends in onLoginSuccess(user, false).
	 */
	public static void checkLogin(Context c,final UserLoginCallback callback,boolean loginfirst){
		Settings.initContext(c);
		fcontext = c;
		fcallback = callback;
		UserCore.loginfirst = loginfirst;
		user = loadUser();
		GA2.init(c);
		if(isLogin()){
			showProgress(c,ClassUtil.getResourceString(c, "user_check_load"));
			check(getLoginUser(), new UserSelfCheckCallback() {
				@Override
				public void onCheck(boolean check) {
					dismissProgress();
					// The check answers asynchronously, so isLogin is read again because the
					// static user can change before the answer arrives.
					if(check && isLogin()){
						loginSuccessCallback();
					}else{
						goLogin();
					}
				}
			});
		}else{
			// No saved user: ShareUser decides whether a shared account should be offered before
			// falling back to the login page.
			if(ShareUser.needGetShare()){
				ShareUser.selectUser(fcontext, new ShareSelectCallback(c));
			}else{
				goLogin();	
			}
		}
	}
	
	public static void setGoogleLoginVisible(boolean visible){
		isGoogleloginShow = visible;
	}
	
	public static void setFacebookLoginVisible(boolean visible){
		isFacebookloginShow = visible;
	}
	
	public static boolean isGoogleLoginShow(){
		return isGoogleloginShow;
	}
	
	public static boolean isFaceBookLoginShow(){
		return isFacebookloginShow;
	}
	
	public static void setContext(Context c){
		fcontext=c;
	}
	
	public static void checkLogin(Context c,UserLoginCallback callback){
		checkLogin(c, callback, true);
	}
	
	public static boolean isLogin(){
		return getLoginUser() != null;
	}
	
	public static User getLoginUser(){
		return user;
	}
	
	/**
	 * Falls back to the raw preference entry when no user is in memory; an entry rejected by
	 * Cutil.checkNull gives null without parsing.
	 */
	public static User getLoginUserOrCache(){
		if(isLogin()){
			return getLoginUser();
		}else{
			String cache = SharedPreferenceUtil.getStringParam(USERPACK, fcontext, CURRENTUSER);
			return Cutil.checkNull(new String[]{cache}) ? null : User.BuildByJsonStr(cache);
		}
	}
	
	protected static void loginSuccessCallback(){
		if(fcallback != null){
			fcallback.onLoginSuccess(getLoginUser(),false);
		}
	}
	
	protected static void loginSuccessCallback(User u){
		if(fcallback != null){
			fcallback.onLoginSuccess(u,false);
		}
	}
	
	/**
	 * Same result callback as login, but with isRegister true, so the receiver can tell a new
	 * account from a returning one.
	 */
	protected static void registerSuccessCallback(User u){
		if(fcallback != null){
			fcallback.onLoginSuccess(u,true);
		}
	}
	
	protected static void loginCancel(){
		if(fcallback != null){
			fcallback.onCancel();
		}
	}
	
	/**
	 * Starts UserPage from fcontext, which checkLogin or setContext must have set.
	 */
	protected static void goLogin(){
		Intent gologin = new Intent(fcontext,UserPage.class);
		fcontext.startActivity(gologin);
	}
	
	/**
	 * Replies are parsed as JSON; a reply without a user turns error_description, or empty text if
	 * absent, into the failure message, while unparsable JSON and network failures both report the
	 * timeout string.
	 */
	public static void login(String username,String password,final UserSelfLoginCallback callback){
		if(Cutil.checkNull(new String[]{username,password})){
			callback.onLoginFailed(
					MsgCenter.ParamNullMsg(203100,
							"UserCore login() username and password"));
			return;
		}
		
		if(Cutil.checkNull(callback)){
			L.e("UserSelfLoginCallback Can Not Be Null");
			return;
		}
		
		Params p = new Params();
		// Each request in this class tags itself with the host app's package name as source.
		p.addParameter("source",fcontext.getPackageName());
		UClient.login(username, password,p, new Hutil.HttpCallback() {	
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject j = new JSONObject(content);
					User u = User.BuildByJson(j);
					String prefix = "";
					if(j.has("error_description")){
						prefix = j.getString("error_description");
					}
					if(Cutil.checkNull(u)){
						callback.onLoginFailed(new Msg(200000,prefix));
					}else{
						// Only the caller's callback hears of success here; fcallback is not
						// invoked.
						saveUser(u);
						callback.onLoginSuccess(u);
					}
				} catch (JSONException e) {
					callback.onLoginFailed(new Msg(200000,ClassUtil
							.getResourceString(fcontext, "sys_network_timeout")));
				}	
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				callback.onLoginFailed(new Msg(200000,ClassUtil
						.getResourceString(fcontext, "sys_network_timeout")));
			}
		});
	}
	
	
	public static void register(String username,String password,String email,
		final UserSelfRegisterCallback callback){
		// Unlike login, missing fields report the localized register-failed text, read through
		// fcontext.
		if(Cutil.checkNull(new String[]{username,password,email})){
			callback.onRegisterFailed(new Msg(200000,ClassUtil.getResourceString(fcontext, "user_register_failed")));
			return;
		}
		
		if(Cutil.checkNull(callback)){
			L.e("UserSelfRegisterCallback Can Not Be Null");
			return;
		}
		
		Params p = new Params();
		p.addParameter("source",fcontext.getPackageName());
		UClient.register(username, password, email,p, new Hutil.HttpCallback() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject j = new JSONObject(content);
					User u = User.BuildByJson(j);
					String prefix = "";
					if(j.has("error_description")){
						prefix = j.getString("error_description");
					}
					if(Cutil.checkNull(u)){
						callback.onRegisterFailed(new Msg(200000,prefix));
					}else{
						saveUser(u);
						// After saving, uset posts country and phone for the new uid without
						// waiting for a reply.
						uset(u);
						// user here is the u that saveUser has just stored.
						if(SdkCore.isInitFinish()) SdkCore.registerAction(fcontext, user.getUid());
						callback.onRegisterSuccess(u);
					}
				} catch (JSONException e) {
					callback.onRegisterFailed(new Msg(200000,ClassUtil
							.getResourceString(fcontext, "sys_network_timeout")));
				}	
			}
			@Override
			public void onFailure(Throwable error, String content) {
				callback.onRegisterFailed(new Msg(200000,ClassUtil
						.getResourceString(fcontext, "sys_network_timeout")));
			}
		});
	}
	
	/**
	 * A null user fails at once without a request. A server reply counts as rejection only when
	 * the body is exactly false; any other body passes.
	 */
	public static void check(final User u,final UserSelfCheckCallback callback){
		if(Cutil.checkNull(u)){
			callback.onCheck(false);
			return;
		}
		
		if(Cutil.checkNull(callback)){
			L.e("UserSelfCheckCallback Can Not Be Null");
			return;
		}
		
		Params p = new Params();
		p.addParameter("source",fcontext.getPackageName());
		UClient.check(u,p,new Hutil.HttpCallback() {
			@Override
			public void onSuccess(String content) {
				if(content.equals("false")){
					callback.onCheck(false);
				}else{
					callback.onCheck(true);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				callback.onCheck(true);
			}
		});
	}
	
	/**
	 * Returns the user that was logged in, or null if none. fcontext must be an Activity here
	 * because of the cast; Facebook and web-cookie sessions are cleared along with the stored
	 * JSON.
	 */
	public static User logout(){
		User user = null;
		
		if(isLogin()){
			user = UserCore.user;
			UserCore.user = null;
			SharedPreferenceUtil.saveStringParam(USERPACK, fcontext, CURRENTUSER, "");
			ShareUser.logoutMe(fcontext);
			FBlogin.logout((Activity)fcontext);
			googleLogout();
		}
		return user;
	}
	
	public static void getPassword(Context c){
		Uri uri = Uri.parse(GETPASS_URL);
		c.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	
	/**
	 * Country and phone are added only when non-empty; the null callback means the reply is
	 * ignored.
	 */
	private static void uset(User u){
		if(u != null){
			Params p = new Params();
			p.addParameter("uid", u.getUid());
			String country = Locale.getDefault().getCountry();
			if(!Cutil.checkNull(new String[]{country})){
				p.addParameter("country",country);
			}
			String phone = getUserPhone();
			if(!Cutil.checkNull(new String[]{phone})){
				p.addParameter("mobile",phone);
			}
			p.addParameter("source",fcontext.getPackageName());
			UClient.get(UClient.WEB, "/user/mobileuset", p, null);
		}
	}
	
	/**
	 * Exchanges a Facebook access token for a user, adding the manifest's Facebook app id when
	 * present. onlySaveUser skips the username entry and ShareUser exposure that saveUser
	 * performs, and the callback only learns the request ended, not whether a user came back.
	 */
	protected static void doLoginByToken(String token,final UserSelfFbLoginCallback callback){
		Params p = new Params();
		p.addParameter("source",fcontext.getPackageName());
		
		String fbid = Cutil.getMetaData(fcontext, "com.facebook.sdk.ApplicationId");
		if(!Cutil.checkNull(new String[]{fbid})){
			p.addParameter("fbid", fbid);
		}else{
			L.e("com.facebook.sdk.ApplicationId not exist");
		}
		
		UClient.fbLoginByToken(token, p, new Hutil.HttpCallback() {	
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject j = new JSONObject(content);
					User u = User.BuildByJson(j);
					if(!Cutil.checkNull(u)){
						onlySaveUser(u);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(callback != null){
					callback.onFinish();					
				}
			}			
			@Override
			public void onFailure(Throwable error, String content) {
				callback.onFinish();
			}
		});
	}
	
	/**
	 * Same flow as the Facebook path, but the token goes straight to the fixed Google endpoint
	 * through Hutil, with no source parameter.
	 */
	protected static void doLoginGoogleToken(String token,final UserSelfFbLoginCallback callback){
		Params params = new Params();
		params.addParameter("token", token);
		Hutil.get(GOOGLE_TOKEN_LOGIN_URL, params, new Hutil.HttpCallback() {
			@Override
			public void onSuccess(String content) {
				try {
					User u = User.BuildByJson(new JSONObject(content));
					if(!Cutil.checkNull(u)){
						onlySaveUser(u);
					}
					if(callback != null){
						callback.onFinish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFinish();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				callback.onFinish();
			}
		});
	}
	
	
	
	/**
	 * Sets the in-memory user and writes both preference entries, then exposes the account through
	 * ShareUser; null input changes nothing.
	 */
	static void saveUser(User u){
		if(!Cutil.checkNull(u)){
			user = u;
			SharedPreferenceUtil.saveStringParam(USERPACK, fcontext, CURRENTUSER, u.toJsonStr());
			SharedPreferenceUtil.saveStringParam(USERPACK, fcontext, CURRENTUSER_USERNAME,u.getUsername());
			ShareUser.exposeMe(fcontext);
		}
	}
	
	private static void onlySaveUser(User u){
		if(!Cutil.checkNull(u)){
			user = u;
			SharedPreferenceUtil.saveStringParam(USERPACK, fcontext, CURRENTUSER, u.toJsonStr());
		}
	}
	
	/**
	 * Reads the JSON entry written by saveUser or onlySaveUser; called from checkLogin after
	 * fcontext is set.
	 */
	private static User loadUser(){
		String userstr = SharedPreferenceUtil.getStringParam(USERPACK, fcontext, CURRENTUSER);
		return Cutil.checkNull(new String[]{userstr}) ? null : User.BuildByJsonStr(userstr);
	}
	
	public static String lastLoginUsername(){
		return SharedPreferenceUtil.getStringParam(USERPACK, fcontext, CURRENTUSER_USERNAME);
	}

	/**
	 * Returns an empty string instead of null when the line number is unavailable.
	 */
	public static String getUserPhone(){
		TelephonyManager phoneMgr=(TelephonyManager)fcontext.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneMgr.getLine1Number() == null ? "" : phoneMgr.getLine1Number();
	}
	
	/**
	 * The dialog has no title bar; requestWindowFeature must come before show, as Android rejects
	 * window features once content exists.
	 */
	static void showProgress(Context c,String message){
		progress= new ProgressDialog(c);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage(message);
		progress.show();
	}
	
	/**
	 * Does nothing when no dialog was ever shown; a dismissed dialog stays referenced until the
	 * next showProgress.
	 */
	static void dismissProgress(){
		if(progress != null){
			progress.dismiss();
		}
	}
	
	public static interface UserLoginCallback{
		public void onCancel();
		public void onLoginSuccess(User u,boolean isRegister);
	}
	
	public static interface UserSelfLoginCallback{
		public void onLoginFailed(Msg msg);
		public void onLoginSuccess(User u);
	}
	public static interface UserSelfRegisterCallback{
		public void onRegisterFailed(Msg msg);
		public void onRegisterSuccess(User u);
	}
	public static interface UserSelfCheckCallback{
		public void onCheck(boolean check);
	}
	public static interface UserSelfFbLoginCallback{
		public void onFinish();
	}
	
	protected static void FBLogout(){
		FBlogin.logout((Activity)fcontext);
	}
	
	
	/**
	 * Clears every WebView cookie, session and persistent, ending any web sign-in kept in them;
	 * createInstance must precede CookieSyncManager.getInstance.
	 */
	protected static void googleLogout(){
		CookieSyncManager.createInstance(fcontext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
	
	
	public static void showWelcome(Activity a){
		if(isLogin()){
			WelcomeInfo.show(a,getLoginUser());
		}
	}
	
	public static void dispose(){
		ShareUser.clear();
	}
	
	public static void setOnChangeUserListener(OnChangeUserListener l){
		changeUserListener = l;
	}
	
	public static interface OnChangeUserListener{
		public void onChange(User u);
	}
	
	/**
	 * Opens the account page only when logged in; WebCookieCallback then reconciles the user from
	 * the page's cookie. Returns whether the page was opened.
	 */
	public static boolean showUserInfo(Activity a){
		boolean res=false;
		if(isLogin()){
			Web.go(a,USERINFO_URL, new WebCookieCallback());
			res=true;
		}
		return res;
	}
	
	/**
	 * Attaches the dialog to fcontext rather than a passed context, so it needs checkLogin or
	 * setContext first.
	 */
	static void showUserProgress(){
		showProgress(fcontext,ClassUtil.getResourceString(fcontext, "user_check_load"));
	}
	
	public static String getSource(){
		return fcontext.getPackageName();
	}
}
