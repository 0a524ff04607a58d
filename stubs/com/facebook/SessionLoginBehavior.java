/*
 * Stand-in for the Facebook SDK's login behaviour (the Facebook sign-in is not rebuilt here).
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
