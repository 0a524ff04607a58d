/*
 * Wraps Android Log with a tag, a message prefix and a minimum level. Each call writes only when
 * the logger's level is at or below that call's severity, and the message is prefixed first. A
 * shared default logger, made on first use, uses the built-in tag and prefix.
 */
package com.calrolin.framework.utils;

import android.util.Log;

public class L {

	public static final int VERBOSE =	1;
	public static final int DEBUG	=	2;
	public static final int INFO	=	3;
	public static final int	WARN	=	4;
	public static final int ERROR	=	5;

	private static L defaultLogger = null;
	
	private String Custom_tag = null;
	private static final String TAG = "Android337";
	private static final String PREFIX="[337]";
	private String prefix = null;
	
	/**
	 * Minimum severity that gets written; VERBOSE by default, so every message passes.
	 */
	private int level = VERBOSE;
	
	public L(String tag,String prefix)
	{
		setTag(tag);setPreFix(prefix);
	}
	public L(){this(TAG,PREFIX);}
	public L(String tag){this(tag,PREFIX);}
	/**
	 * When Common.checkNull flags the given tag, the built-in TAG is used instead.
	 */
	private void setTag(String tag){ Custom_tag = Common.checkNull(tag) ? TAG : tag;}
	private void setPreFix(String prefix){ this.prefix = Common.checkNull(prefix) ? PREFIX : prefix;}
	
	
	/**
	 * Example: with level set to WARN (4), only warn and error reach Log.
	 */
	public void verbose(String msg){		if(level <= VERBOSE) Log.v(Custom_tag, outMsg( msg)); }
	public void   debug(String msg){		if(level <=   DEBUG) Log.d(Custom_tag, outMsg( msg)); }
	public void    info(String msg){		if(level <=    INFO) Log.i(Custom_tag, outMsg( msg)); }
	public void    warn(String msg){		if(level <=    WARN) Log.w(Custom_tag, outMsg( msg)); }
	public void   error(String msg){		if(level <=   ERROR) Log.e(Custom_tag, outMsg( msg)); }
	private String outMsg(String msg){	return prefix+msg; }
	
	/**
	 * Created on the first call and reused afterwards, so its level changes are seen by every
	 * caller of getDefault.
	 */
	public static L getDefault(){
		if(Common.checkNull(defaultLogger)) {
			defaultLogger = new L();
		}
		return defaultLogger;
	}
	/**
	 * Out-of-range levels reset to VERBOSE, so setLevel(9) logs everything rather than nothing.
	 */
	public void setLevel(int lvl){ this.level = (lvl > ERROR || lvl < VERBOSE )? VERBOSE:lvl; }
	

}
