package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request. The stand-in interstitial sends nothing, so it carries nothing.
 */
public class AdRequest {

	public static class Builder {

		public Builder setRequestAgent(String requestAgent) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
