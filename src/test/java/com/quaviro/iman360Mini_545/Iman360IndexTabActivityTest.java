/*
 * Drives the main tab screen reached from the launcher. The app is started, the intent the
 * launcher fires next is taken, and the tab activity is built from it. The content of the brief,
 * FAQ and bookshelf tabs is then looked up by tag. Brief and FAQ are activity intents, each built
 * into its own activity. Bookshelf is a view whose list is populated so the first row's text and
 * cover image can be checked. Clicking that row must start the comic reader for book 545.
 */
package com.quaviro.iman360Mini_545;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class Iman360IndexTabActivityTest {
	@Test
	public void mainScreenTabsReachTheBriefTheBookshelfAndTheFAQ() throws Exception {
		Iman360MiniActivity launcher = AppTestSupport.startApp(AppTestSupport.nowhereURL());
		Intent mainIntent = shadowOf(launcher).getNextStartedActivity();
		// setup() runs the lifecycle through resume, so the tab host and its specs exist before
		// getTabHost is read.
		Iman360IndexTabActivity main = Robolectric.buildActivity(Iman360IndexTabActivity.class, mainIntent).setup().get();
		ShadowTabHost tabHost = shadowOf(main.getTabHost());

		Intent briefIntent = shadowOf(tabHost.getSpecByTag("brief")).getContentAsIntent();
		assertNotNull(Robolectric.buildActivity(Iman360ComicbookBriefActivity.class, briefIntent).setup().get().findViewById(R.id.readnow_imgbutton));
		Intent faqIntent = shadowOf(tabHost.getSpecByTag("faq")).getContentAsIntent();
		assertNotNull(Robolectric.buildActivity(Iman360FAQActivity.class, faqIntent).setup().get().findViewById(R.id.recommend_app_listview));
		ListView books = (ListView) shadowOf(tabHost.getSpecByTag("bookshelf")).getContentView().findViewById(R.id.bookshelf_view_list_container);
		// A Robolectric list view has no child rows until its items are populated, so
		// getChildAt(0) below depends on this call.
		shadowOf(books).populateItems();
		android.view.View row = books.getChildAt(0);
		assertEquals("星海漫游记", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
		assertEquals("林小舟", ((TextView) row.findViewById(R.id.item_info_author_value)).getText().toString());
		assertEquals("2012-05-01 10:00:00", ((TextView) row.findViewById(R.id.item_info_updatetime_value)).getText().toString());
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.item_img)).getDrawable());

		shadowOf(books).performItemClick(0);
		// The bookshelf view lives inside the tab activity, so the reader intent is recorded on
		// main rather than on the launcher.
		Intent bookIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(Iman360ComicbookActivity.class.getName(), bookIntent.getComponent().getClassName());
		assertEquals(545, bookIntent.getIntExtra("id", -1));
	}
}
