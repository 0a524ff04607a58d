/*
 * go stores the callback in a static field and starts this activity with the URL as an extra.
 * onCreate loads that URL in a JavaScript-enabled WebView. onDestroy, only when the activity is
 * finishing, parses the cookie header for that URL into name-value pairs and passes them to the
 * callback once.
 */
package com.calrolin.android.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The module's own web page: shows a URL in a WebView and, when the user leaves it, hands that
 * URL's cookies to the callback.
 */
public class Web extends Activity {

	public interface Callback {
		void onFinish(Cookie cookie);
	}

	public static class Cookie {
		private final Map<String, String> values = new HashMap<String, String>();

		Cookie(String header) {
			if (header == null) return;
			for (String pair : header.split(";")) {
				int eq = pair.indexOf('=');
				// Pairs split on ';' and the name is what comes before the first '=', both sides
				// trimmed: "a=1; b=x=y" gives a→1 and b→x=y, and a pair with no name or no '=' is
				// dropped.
				if (eq > 0) values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}

		public boolean has(String name) {
			return values.containsKey(name);
		}

		public String get(String name) {
			return values.get(name);
		}
	}

	private static final String EXTRA_URL = "url";
	private static Callback callback = null;
	private String url = null;

	public static void go(Activity a, String url, Callback cb) {
		callback = cb;
		a.startActivity(new Intent(a, Web.class).putExtra(EXTRA_URL, url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra(EXTRA_URL);
		WebView view = new WebView(this);
		view.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view instead of passing it to a
		// browser.
		view.setWebViewClient(new WebViewClient());
		setContentView(view);
		view.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static callback is cleared before it runs, so it fires once; a destroy that is not
		// finishing, such as a recreate, leaves it for the new instance.
		if (isFinishing() && callback != null) {
			Callback cb = callback;
			callback = null;
			cb.onFinish(new Cookie(CookieManager.getInstance().getCookie(url)));
		}
	}
}
