/*
 * Checks BookCity's answers when the service URL is one on which this test starts no server.
 * Version and preface lookups return null and the chapter page request returns false. Both the
 * chapter and recommended-apps requests post BOOKCITY_MSG_RETRIEVED_FAILED to the given handler.
 */
package com.quaviro.iman360Mini_545.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quaviro.iman360Mini_545.AppTestSupport;
import com.quaviro.iman360Mini_545.config.Iman360Config;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookCityTest {
	@Test
	public void withNoServerVersionAndPrefaceAreNullWhileChapterPagesAndAppsReportFailed() throws Exception {
		Iman360Config.restfulServiceURL = AppTestSupport.nowhereURL();
		final List<Object> messages = new ArrayList<Object>();
		// Each message adds its what and then its obj, so entries come in pairs: the chapter
		// failure first, then the apps failure.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
				messages.add(msg.obj);
			}
		};
		ComicChapter chapter = new ComicChapter(5451, "c");
		BookCity city = BookCity.getInstance();

		assertNull(city.retriveMiniAppVersion(545));
		assertNull(city.retrieveComicBookPreface(545));
		assertFalse(city.retrieveComicBookChapterPages(chapter, handler));
		city.retrieveRecommendedApps("android", handler);
		// Idling the main looper delivers the posted messages before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(BookCity.BOOKCITY_MSG_RETRIEVED_FAILED, chapter), messages.subList(0, 2));
		assertEquals(BookCity.BOOKCITY_MSG_RETRIEVED_FAILED, messages.get(2));
		// Four entries are exactly two messages; the apps failure's obj is not checked.
		assertEquals(4, messages.size());
	}
}
