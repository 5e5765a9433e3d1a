/*
 * Stand-in for the Google Mobile Ads AdListener, which no registry here serves: what AdView tells
 * of a load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
