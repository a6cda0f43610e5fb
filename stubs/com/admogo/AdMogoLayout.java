package com.admogo;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the AdsMogo ad SDK's banner, which can't be had here: a plain view that shows
 * where the banner goes.
 */
public class AdMogoLayout extends TextView {
	public AdMogoLayout(Activity activity, String mogoID, boolean expressMode) {
		super(activity);
		setText("广告 AdsMogo");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}
}
