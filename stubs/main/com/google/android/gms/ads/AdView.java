package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad service's banner, which is not rebuilt: an empty View, and loadAd shows nothing.
 */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Does nothing here, unlike the real banner, which requests and shows an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
