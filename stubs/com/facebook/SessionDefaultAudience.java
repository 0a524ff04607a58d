/*
 * Stand-in for the Facebook SDK's default audience (the Facebook sign-in is not rebuilt here).
 */
package com.facebook;

public enum SessionDefaultAudience {
	ONLY_ME
}
