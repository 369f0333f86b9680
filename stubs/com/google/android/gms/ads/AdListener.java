package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener: the callbacks that an interstitial reports to.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
