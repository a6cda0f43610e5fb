package com.quaviro.iman360Mini_545;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Iman360FAQActivityTest {
	@Test
	public void faqButtonsSwitchBetweenTheAppListAndTheFAQAndBackAsksToExit() throws Exception {
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		Iman360FAQActivity faq = Robolectric.buildActivity(Iman360FAQActivity.class).setup().get();
		View apps = faq.findViewById(R.id.recommend_app_listview);
		View faqText = faq.findViewById(R.id.faq_scroll_view);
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
}
