package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the Adwo ad SDK's banner, which can't be had here: a plain view that shows where
 * the banner goes.
 */
public class AdwoAdView extends TextView {
	public AdwoAdView(Activity activity, String publisherID, boolean testMode, int refreshInterval) {
		super(activity);
		setText("广告 Adwo");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}
}
