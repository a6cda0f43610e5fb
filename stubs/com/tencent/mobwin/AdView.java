package com.tencent.mobwin;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the Tencent MobWIN ad SDK's banner, which can't be had here: a plain view that
 * shows where the banner goes.
 */
public class AdView extends TextView {
	public AdView(Activity activity) {
		super(activity);
		setText("广告 MobWIN");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}
}
