package com.quaviro.iman360Mini_545;

import android.os.Bundle;

import com.quaviro.iman360Mini_545.view.Iman360ComicReadView;

/**
 * View 8, the reader: shows the chapter given by the extras "bookID" and "chapterID".
 */
public class Iman360ComicReadActivity extends Iman360ActivityBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present, because getInt gives 0 for a missing key.
		setContentView(new Iman360ComicReadView(this, bundle.getInt("bookID"), bundle.getInt("chapterID")));
	}
}
