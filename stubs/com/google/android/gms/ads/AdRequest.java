/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it shows no ads and
 * calls no network, and only lets the game's ad code run.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
