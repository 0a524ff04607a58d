/*
 * Saves and loads string values in a private SharedPreferences file. The file is named by the
 * given name or, failing that, by the context's class name, and a missing context is replaced by
 * the global Settings context.
 */
package com.calrolin.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrolin.android.Settings;

public class Preference {

	private SharedPreferences sp = null;
	private String name = null;
	private Context context = null;
	
	public Preference(Context c, String n)
	{
		
		// Without a context, the module's global context is used.
		if(Common.checkNull(c))		c = Settings.getContext();
		// With no context at all, construction ends in Common.exitWithError.
		if(Common.checkNull(c))		Common.exitWithError("Global Context is not exist");
		
		this.context = c;
		this.name = Common.checkNull(n) ? c.getClass().getName(): n;
		
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		
	}
	public Preference(Context c){ this(c,null); }
	public Preference(String name){ this(null,name); }
	public Preference(){ this(null,null); }
	
	public void save(String key,String val)
	{
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, val);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}
	public String load(String key)
	{
		// A key never saved yields an empty string, not null.
		return sp.getString(key, "");
	}
	
}
