/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it shows no ads and
 * calls no network, and only lets the game's ad code run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad: loaded after loadAd until shown; show() closes it on the main looper, as when
 * a person closes the ad.
 */
public class InterstitialAd {
	private boolean loaded = false;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		loaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdClosed();
			}
		});
	}
}
