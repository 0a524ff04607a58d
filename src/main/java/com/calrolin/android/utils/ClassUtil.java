/*
 * Looks up layouts, styles and strings by name through Res. Two helpers return the named string
 * wrapped in a span that covers the whole text, one with a black foreground colour and one
 * underlined.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.calrolin.framework.utils.Res;

public class ClassUtil {

	public static int getLayout(Context c, String name) {
		return Res.getLayout(c, name);
	}

	public static int getStyle(Context c, String name) {
		return Res.getSytle(c, name);
	}

	public static String getResourceString(Context c, String name) {
		return Res.getString(c, name);
	}

	/**
	 * The string coloured black, readable in an error popup or on a light row.
	 */
	public static CharSequence getResourceStringBlack(Context c, String name) {
		return span(Res.getString(c, name), new ForegroundColorSpan(Color.BLACK));
	}

	public static CharSequence getResourceStringUnderline(Context c, String name) {
		return span(Res.getString(c, name), new UnderlineSpan());
	}

	private static CharSequence span(String text, Object what) {
		SpannableString s = new SpannableString(text);
		// The span runs from 0 to the text's length, so the whole string is styled;
		// EXCLUSIVE_EXCLUSIVE leaves text later inserted at either end unstyled.
		s.setSpan(what, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
}
