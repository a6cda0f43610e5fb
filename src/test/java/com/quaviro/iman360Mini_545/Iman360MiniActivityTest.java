package com.quaviro.iman360Mini_545;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Iman360MiniActivityTest {
	@Test
	public void startWithNoServerUnpacksTheBundledBookAndOpensTheMainScreen() throws Exception {
		Iman360MiniActivity activity = AppTestSupport.startApp(AppTestSupport.nowhereURL());

		assertNotNull(Iman360Util.testifyFile("/iman360MiniBook/data/b/545/5451/p3.png"));
		assertEquals(545, BookShelf.currentComicBook.id);
		assertEquals(5451, BookShelf.currentComicChapter.id);
		assertEquals(3, BookShelf.currentComicChapter.getComicPagesCount());
		assertEquals(-1, BookShelf.currentComicChapter.getCurrentPageSortRank());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Iman360IndexTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
