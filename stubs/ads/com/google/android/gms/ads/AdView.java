/*
 * Stand-in for the Google Mobile Ads AdView, which no registry here serves: a blank banner view.
 * With no ad network here, loadAd tells the listener that no ad was loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (adListener != null)
			adListener.onAdFailedToLoad(3); // no fill
	}

	public void destroy() {
	}
}
