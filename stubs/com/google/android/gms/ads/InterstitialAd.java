// Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves; an ad service is not
// rebuilt. It never has an ad loaded, so the app goes on without showing one.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Always false here. The real class returns true once an ad has loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
