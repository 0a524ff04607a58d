package com.calrolin.android.user;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One row for each Google account name on the device.
 */
class GoogleAccountAdapter extends ArrayAdapter<String> {

	GoogleAccountAdapter(Context c, String[] accounts) {
		super(c, android.R.layout.simple_list_item_1, accounts);
	}
}
