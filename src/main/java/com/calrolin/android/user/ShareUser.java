/*
 * Lets apps share signed-in users through one JSON file on external storage, an object from
 * package name to user JSON. exposeMe stores this app's current user under its package, and
 * logoutMe removes that entry. needGetShare reads the file into the static shared list, skipping
 * this app's own entry and entries without a user. selectUser shows that list as a dialog and
 * reports the pick, the cancel button or a dismissal to the callback. read and write handle the
 * whole file each time, and a missing or unreadable file counts as empty.
 */
package com.calrolin.android.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.calrolin.android.Settings;
import com.calrolin.android.model.User;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.L;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user shared among this device's apps that carry this module: one file on
 * external storage maps each app's package to the user signed in there.
 */
class ShareUser {

	private static final String FILE = ".calrolin_shareuser.json";
	/**
	 * Null until needGetShare runs and again after clear; selectUser fills it when it is null.
	 */
	private static List<User> shared = null;

	static void exposeMe(Context c) {
		User u = UserCore.getLoginUser();
		if (u == null) return;
		try {
			JSONObject all = read();
			// The user's JSON text is parsed again so it nests as an object rather than a quoted
			// string.
			all.put(c.getPackageName(), new JSONObject(u.toJsonStr()));
			write(all);
		} catch (JSONException e) {
			L.e("ShareUser expose failed: " + e);
		}
	}

	static void logoutMe(Context c) {
		JSONObject all = read();
		// The file is written only when this package had an entry, so logging out with nothing
		// published leaves it untouched.
		if (all.remove(c.getPackageName()) != null) write(all);
	}

	/**
	 * True when another app on this device has published a user.
	 */
	static boolean needGetShare() {
		shared = new ArrayList<User>();
		JSONObject all = read();
		Context c = Settings.getContext();
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			String pack = it.next();
			User u = User.BuildByJson(all.optJSONObject(pack));
			// Example: with this app as a.game and the file
			// {"a.game":{"uid":"1"},"b.game":{"error_description":"x"}}, the list stays empty,
			// because a's entry is its own and b's holds no user. A null context keeps every
			// entry.
			if (u != null && (c == null || !pack.equals(c.getPackageName()))) shared.add(u);
		}
		return !shared.isEmpty();
	}

	/**
	 * Shows the published users; the callback gets the one picked, or null when none is.
	 */
	static void selectUser(Context c, final ShareSelectCallback callback) {
		// The list is captured so that a later needGetShare or clear cannot shift the indexes that
		// the dialog's items map to.
		if (shared == null) needGetShare();
		final List<User> users = shared;
		String[] names = new String[users.size()];
		for (int i = 0; i < names.length; i++) names[i] = users.get(i).getUsername();
		new AlertDialog.Builder(c).setTitle(ClassUtil.getResourceString(c, "user_share_select"))
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSelect(users.get(which));
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cancel button and a back or outside dismissal both report null, so
						// the callback opens the login page instead of waiting.
						callback.onSelect(null);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onSelect(null);
					}
				}).show();
	}

	static void clear() {
		shared = null;
	}

	private static File file() {
		return new File(Environment.getExternalStorageDirectory(), FILE);
	}

	private static JSONObject read() {
		File f = file();
		// A missing file reads as an empty object, so the first exposeMe creates it.
		if (!f.exists()) return new JSONObject();
		try {
			return new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		} catch (IOException | JSONException e) {
			L.e("ShareUser read failed: " + e);
			return new JSONObject();
		}
	}

	private static void write(JSONObject all) {
		try {
			Files.write(file().toPath(), all.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			L.e("ShareUser write failed: " + e);
		}
	}
}
