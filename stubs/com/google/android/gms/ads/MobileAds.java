package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point, which no package registry serves. It starts nothing and
 * reaches no network.
 */
public class MobileAds {

	public static void initialize(Context context, String applicationCode) {
	}
}
