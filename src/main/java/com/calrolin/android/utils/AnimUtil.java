/*
 * Loads an animation by its resource name, resolving the anim-type id through Res first.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calrolin.framework.utils.Res;

public class AnimUtil {

	public static Animation getAnim(Context c, String name) {
		return AnimationUtils.loadAnimation(c, Res.getIDfromR(c, "anim", name));
	}
}
