/*
 * Starts and stops an endless constant-speed spin of a view about its own centre. One static flag,
 * shared by every view, records whether a spin was last started or stopped.
 */
package com.alvonor.talkabout.custom;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class WaveAnimation {
	private static final int LOADTIME = 4000 * 2;
	/**
	 * Shared across all views: stopping any view sets it to false, even if another view is still
	 * spinning.
	 */
	private static boolean loadBoo = false;

	public static boolean isLoadAnimation() {
		return loadBoo;
	}

	public static void startLoadAnimation(View view) {
		// Each 8000 ms cycle turns 3599 degrees, which is one degree short of ten full turns, so a
		// cycle's last angle (359) differs from its first (0); that is about 1.25 turns per
		// second.
		RotateAnimation animation = new RotateAnimation(0, 360f * 10 - 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(LOADTIME);
		view.startAnimation(animation);
		loadBoo = true;
	}

	public static void stopLoadAnimation(View view) {
		view.clearAnimation();
		loadBoo = false;
	}
}
