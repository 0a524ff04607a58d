/*
 * Small HTTP client. get puts the encoded Params in the URL query, and post sends them as a form
 * body. Both go through request, which passes the call to a framework Task: doInBack sends it, and
 * doInUI reports to the HttpCallback. target moves each URL onto Settings' server when one is set.
 * send opens the connection and throws HttpError with the error body for codes outside 2xx, and
 * read drains a stream as UTF-8.
 */
package com.calrolin.android.utils;

import com.calrolin.android.Settings;
import com.calrolin.android.model.Params;
import com.calrolin.framework.utils.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Hutil {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public interface HttpCallback {
		void onSuccess(String content);

		void onFailure(Throwable error, String content);
	}

	public static void get(String url, Params params, HttpCallback callback) {
		String query = params == null ? "" : params.toEncodedUrl();
		// Example: url "/a" with query "x=1" gives "/a?x=1", and "/a?b=2" gives "/a?b=2&x=1"; an
		// empty query leaves the URL unchanged.
		String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		request("GET", full, null, callback);
	}

	public static void post(String url, Params params, HttpCallback callback) {
		request("POST", url, params == null ? "" : params.toEncodedUrl(), callback);
	}

	/**
	 * Runs the request off the main thread and hands its answer to the callback on it.
	 */
	private static void request(final String method, final String url, final String body,
			final HttpCallback callback) {
		Task.run(new Task() {
			// Set in doInBack and read in doInUI, so a failure's exception and body reach the
			// callback together; each request gets its own Task and therefore its own field.
			private Throwable error = null;

			@Override
			public Object doInBack() {
				try {
					return send(method, target(url), body);
				} catch (IOException e) {
					error = e;
					// An HTTP error keeps the server's body for onFailure, while other I/O
					// failures pass null content.
					return e instanceof HttpError ? ((HttpError) e).content : null;
				}
			}

			@Override
			public void doInUI(Object content) {
				// With a null callback the request is still sent, but its answer is dropped.
				if (callback == null) return;
				if (error == null) callback.onSuccess((String) content);
				else callback.onFailure(error, (String) content);
			}
		});
	}

	/**
	 * With the server setting, the URL's scheme, host and port give way to the server's.
	 */
	static String target(String url) throws IOException {
		String server = Settings.getServer();
		return Cutil.checkNull(server) ? url : server + new URL(url).getFile();
	}

	private static String send(String method, String url, String body) throws IOException {
		L.d(method + " " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// get passes a null body, so only POST turns on output and sets the form content type.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Integer division keeps codes 200 to 299; a 404 gives 4 and throws with the error
			// stream's text.
			if (code / 100 != 2) throw new HttpError(code, read(conn.getErrorStream()));
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream returns null when the server sent no body, which reads as an empty
		// string.
		if (in == null) return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	private static class HttpError extends IOException {
		final String content;

		HttpError(int code, String content) {
			super("HTTP " + code);
			this.content = content;
		}
	}
}
