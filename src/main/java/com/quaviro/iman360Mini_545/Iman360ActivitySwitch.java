/*
 * Maps a view number to one of five activity classes, copies any extras into the Intent and starts
 * it, while switchToURLView hands a URL to whichever app handles ACTION_VIEW. Both paths end in
 * switchTo, which starts the new activity before finishing the caller when finishCurrent is set.
 */
package com.quaviro.iman360Mini_545;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the app's screens by view number, and links in the browser; finishCurrent ends the
 * calling activity.
 */
public class Iman360ActivitySwitch {
	public static void switchToView(Activity activity, int viewID, Bundle bundle, boolean finishCurrent) {
		Class<?> viewClass = null;
		switch (viewID) {
		case 1:
			viewClass = Iman360ComicbookActivity.class;
			break;
		case 2:
			viewClass = Iman360IndexTabActivity.class;
			break;
		case 8:
			viewClass = Iman360ComicReadActivity.class;
			break;
		case 9:
			viewClass = Iman360ComicReadHelpActivity.class;
			break;
		case 12:
			viewClass = Iman360WebsiteActivity.class;
			break;
		default:
			// An unlisted number, such as 3, starts nothing and leaves the caller running, even
			// when finishCurrent is true.
			return;
		}
		Intent intent = new Intent(activity, viewClass);
		if (bundle != null)
			intent.putExtras(bundle);
		switchTo(activity, intent, finishCurrent);
	}

	public static void switchToURLView(Activity activity, String url, boolean finishCurrent) {
		switchTo(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), finishCurrent);
	}

	private static void switchTo(Activity activity, Intent intent, boolean finishCurrent) {
		activity.startActivity(intent);
		if (finishCurrent)
			activity.finish();
	}
}
