package com.baidu.mobads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the Baidu ad SDK's banner, which can't be had here: a plain view that shows where
 * the banner goes.
 */
public class AdView extends TextView {
	public AdView(Activity activity, AdType adType) {
		super(activity);
		setText("广告 Baidu");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}
}
