/*
 * Tests the FAQ tab. Its two buttons swap which of the app list and the FAQ text is shown, Back
 * opens the exit question, the recommended apps come from the comic server and then get their
 * icons and open their links, and leaving the screen closes the loading dialog of a request that
 * has not yet been answered.
 */
package com.quaviro.iman360Mini_545;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.iman360Mini_545.config.Iman360Config;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Iman360FAQActivityTest {
	@Test
	public void faqButtonsSwitchBetweenTheAppListAndTheFAQAndBackAsksToExit() throws Exception {
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		Iman360FAQActivity faq = Robolectric.buildActivity(Iman360FAQActivity.class).setup().get();
		View apps = faq.findViewById(R.id.recommend_app_listview);
		View faqText = faq.findViewById(R.id.faq_scroll_view);
		// Switching uses INVISIBLE rather than GONE, so both parts keep their place in the layout.
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals(View.INVISIBLE, faqText.getVisibility());

		faq.findViewById(R.id.faq_btn).performClick();
		assertEquals(View.INVISIBLE, apps.getVisibility());
		assertEquals(View.VISIBLE, faqText.getVisibility());
		faq.findViewById(R.id.recommend_app_btn).performClick();
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals(View.INVISIBLE, faqText.getVisibility());

		faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要退出程序吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void recommendedAppsFillTheListThenTheirIconsAndOpenTheirLinks() throws Exception {
		// The server's real address is used so that the two recommended apps actually arrive.
		AppTestSupport.startApp(null);
		Iman360FAQActivity faq = Robolectric.buildActivity(Iman360FAQActivity.class).setup().get();
		ListView apps = (ListView) faq.findViewById(R.id.recommend_app_listview);
		// The item count can reach 2 before the icons arrive, so the wait also covers both icons.
		AppTestSupport.waitFor(() -> apps.getAdapter().getCount() == 2
				&& ((Iman360FAQActivity.Iman360RecommendAppInfo) apps.getAdapter().getItem(0)).appIcon != null
				&& ((Iman360FAQActivity.Iman360RecommendAppInfo) apps.getAdapter().getItem(1)).appIcon != null);
		// Rows exist only after populateItems, so getChildAt(1) is the second app's row.
		shadowOf(apps).populateItems();
		View row = apps.getChildAt(1);
		assertEquals("每日一笑", ((TextView) row.findViewById(R.id.moreapp_name)).getText().toString());
		assertEquals("每天一则轻松小漫画.", ((TextView) row.findViewById(R.id.moreapp_description)).getText().toString());
		// The row must show the same drawable object that the item holds.
		assertEquals(((Iman360FAQActivity.Iman360RecommendAppInfo) apps.getAdapter().getItem(1)).appIcon,
				((ImageView) row.findViewById(R.id.moreapp_icon)).getDrawable());

		// Clicking an item starts a view Intent for that app's link, not a screen of this app.
		shadowOf(apps).performItemClick(1);
		Intent link = shadowOf(faq).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://android.comicreader.example/apps/2", link.getDataString());
	}

	@Test
	public void leavingTheScreenBeforeTheAppsArriveClosesItsLoadingDialog() throws Exception {
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		// a server that takes the request and never answers
		try (ServerSocket silentServer = new ServerSocket(0)) {
			// The URL is changed after startApp, so only this screen's request goes to the silent
			// socket, and try-with-resources closes the socket after the checks.
			Iman360Config.restfulServiceURL = "http://localhost:" + silentServer.getLocalPort();
			ActivityController<Iman360FAQActivity> faq = Robolectric.buildActivity(Iman360FAQActivity.class).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// Pausing, stopping and destroying the activity must dismiss the dialog even though
			// its request has not returned.
			faq.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
	}
}
