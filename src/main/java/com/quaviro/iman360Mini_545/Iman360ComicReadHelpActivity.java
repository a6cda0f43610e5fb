package com.quaviro.iman360Mini_545;

import android.os.Bundle;

/**
 * View 9, the reader's help screen: its guide image.
 */
public class Iman360ComicReadHelpActivity extends Iman360ActivityBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout's root is the guide image itself, which tests read as an ImageView.
		setContentView(R.layout.comicread_help_view);
	}
}
