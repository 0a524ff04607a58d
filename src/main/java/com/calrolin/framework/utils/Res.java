/*
 * Looks up resources by name at run time through Resources.getIdentifier in the app's own package,
 * with one thin wrapper per resource type that supplies the type name.
 */
package com.calrolin.framework.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.text.MessageFormat;

public class Res {

	public static int getIDfromR(Context c,String className,String fieldName){
		return 
			c.getResources().getIdentifier(fieldName, className, c.getPackageName());
	}
	
	public static String getString(Context c,String name)
	{
		int id = getIDfromR(c,"string",name);
		// getIdentifier returns 0 when no resource matches, so an unknown name gives an empty
		// string.
		return id > 0 ? c.getString(id) : "";
	}
	
	public static String getStringFormat(Context c,String name,String ...data){
		final String format = getString(c,name);

		// MessageFormat fills numbered placeholders; a format "{0} of {1}" with "3" and "5" gives
		// "3 of 5".
		return MessageFormat.format(format, data);
	}
	
	public static int getId(Context c,String name){
		return getIDfromR(c,"id",name);
	}
	
	public static int getLayout(Context c,String name){
		return getIDfromR(c,"layout",name);
	}
	
	public static int getDrawable(Context c,String name){
		return getIDfromR(c,"drawable",name);
	}
	public static Drawable getDrawableEntity(Context c,String name){
		// The id is passed on without a check for 0, so an unknown name makes Resources throw
		// NotFoundException.
		return c.getResources().getDrawable( getDrawable(c,name) );
	}
	
	public static int getSytle(Context c,String name){
		return getIDfromR(c,"style",name);
	}
	
	public static String[] getArrayString(Context c,String name)
	{
		// As with drawables, an unknown name gives id 0 and Resources throws NotFoundException.
		return c.getResources().getStringArray(getIDfromR(c, "array", name));
	}
}
