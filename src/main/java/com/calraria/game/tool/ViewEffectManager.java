package com.calraria.game.tool;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewEffectManager {
	private static final int DEFAULT_BLINK_INTERVAL = 300;// ms

	public void blink(View v) {
		blink(v, DEFAULT_BLINK_INTERVAL);
	}

	/**
	 * Fades the view out and in every ms until its animation is cleared.
	 */
	public void blink(View v, int ms) {
		Animation animation = new AlphaAnimation(1.0f, 0.2f);
		animation.setDuration(ms);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		v.startAnimation(animation);
	}
}
