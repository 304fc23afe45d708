/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it shows no ads and
 * calls no network, and only lets the game's ad code run.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
