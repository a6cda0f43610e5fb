package cn.domob.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the Domob ad SDK's banner, which can't be had here: a plain view that shows where
 * the banner goes.
 */
public class DomobAdView extends TextView {
	public DomobAdView(Activity activity, String publisherID, String size) {
		super(activity);
		setText("广告 Domob");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}
}
