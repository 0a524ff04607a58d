package com.calrolin.android.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Params {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public Params addParameter(String name, String value) {
		params.put(name, value);
		return this;
	}

	/**
	 * name=value pairs joined with &, the values as given.
	 */
	public String toUrl() {
		return join(false);
	}

	/**
	 * The same pairs with each name and value URL-encoded, as a request sends them.
	 */
	public String toEncodedUrl() {
		return join(true);
	}

	private String join(boolean encode) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			String value = e.getValue() == null ? "" : e.getValue();
			sb.append(encode ? encode(e.getKey()) : e.getKey()).append('=')
					.append(encode ? encode(value) : value);
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
