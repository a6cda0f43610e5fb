/*
 * Checks the website screen after a normal app start. Its title bar shows the current book and
 * chapter, and its web view loads the comic site. The back key steps back through the web view
 * history while it can, otherwise asking whether to quit. The return button finishes the screen.
 */
package com.quaviro.iman360Mini_545;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Iman360WebsiteActivityTest {
	/**
	 * One key-down event is reused for both back presses; onKeyDown is called directly rather than
	 * dispatched through the window.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void websiteLoadsTheComicSiteGoesBackInItsHistoryAndReturns() throws Exception {
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		Iman360WebsiteActivity website = Robolectric.buildActivity(Iman360WebsiteActivity.class).setup().get();
		assertEquals("星海漫游记-第1话", ((TextView) website.findViewById(R.id.webview_navi_title)).getText().toString());
		ShadowWebView webView = shadowOf((WebView) website.findViewById(R.id.iman360_webview));
		assertEquals("http://android.comics.example", webView.getLastLoadedUrl());

		// setCanGoBack steers the shadow web view, so the activity's history branch is chosen
		// without loading real pages.
		webView.setCanGoBack(true);
		// Resetting drops any dialog left from start-up, so the null check only sees what the back
		// press creates.
		ShadowAlertDialog.reset();
		website.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(1, webView.getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		webView.setCanGoBack(false);
		website.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals("您确定要退出程序吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		website.findViewById(R.id.return_back_btn).performClick();
		assertTrue(website.isFinishing());
	}
}
