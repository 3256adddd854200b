/*
 * Plays a view animation back and forth without end, counting reversals so that stopAnimation can
 * let it wind down instead of cutting it off.
 */
package com.ss.utils;

import android.view.View;
import android.view.animation.Animation;

public class RepeatAnimator {
	private int countRepeat;
	private long duration;
	private View view;

	public RepeatAnimator(long durationInMs) {
		duration = durationInMs;
	}

	public void startAnimation(View view, Animation ani) {
		// Winds down any animation on the previously given view before switching to the new one.
		stopAnimation();
		this.view = view;
		countRepeat = 1;
		ani.setRepeatCount(Animation.INFINITE);
		ani.setRepeatMode(Animation.REVERSE);
		ani.setDuration(duration);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) { countRepeat++; }

			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		view.startAnimation(ani);
	}

	public void stopAnimation() {
		if (view == null || view.getAnimation() == null) return;
		// countRepeat starts at 1 and grows on each reversal; the remaining repeat count is set to
		// its parity, 1 or 0.
		view.getAnimation().setRepeatCount(countRepeat % 2);
	}
}
