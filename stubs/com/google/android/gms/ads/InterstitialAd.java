// Stand-in for the ads SDK's InterstitialAd, which is not served here: loading gives a blank ad at
// once, with no network, and showing it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * The id is dropped, so loadAd works without one, unlike the ads SDK, which throws
	 * IllegalStateException when loadAd runs before an ad unit id is set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
	}
}
