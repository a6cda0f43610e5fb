/*
 * Drives the reader on chapter 5451 of book 545 while startApp has pointed the service at an
 * address where nothing listens. The first test turns pages with the buttons, side taps, swipes
 * and the page seek bar, and each time checks the shown drawable, the "n/3" label and the
 * chapter's sr.mrk bookmark. The second checks the light dialog's mask, the page-error toast, the
 * help screen and closing the banner.
 */
package com.quaviro.iman360Mini_545;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Iman360ComicReadActivityTest {
	/**
	 * The chapter's bookmark file, which waitForPage expects to hold the shown page number as
	 * plain text.
	 */
	private static final String BOOKMARK = "/iman360MiniBook/data/b/545/5451/sr.mrk";

	private static Iman360ComicReadActivity openReader() throws Exception {
		Intent intent = new Intent().putExtra("bookID", 545).putExtra("chapterID", 5451);
		Iman360ComicReadActivity reader = Robolectric.buildActivity(Iman360ComicReadActivity.class, intent).setup().get();
		// waitFor is needed because the first page image is set later, while the app's threads
		// work, not during setup.
		AppTestSupport.waitFor(() -> ((ImageView) reader.findViewById(R.id.comicread_img_view)).getDrawable() != null);
		return reader;
	}

	/** Waits until the reader shows page n of chapter 5451, with its label and bookmark. */
	private static void waitForPage(Iman360ComicReadActivity reader, int n) throws Exception {
		// n is 1-based and the sorted page list is 0-based, so page 2 is index 1. Waiting on both
		// the drawable and the bookmark means a page turn counts only once it is both shown and
		// saved.
		AppTestSupport.waitFor(() -> ((ImageView) reader.findViewById(R.id.comicread_img_view)).getDrawable()
				== BookShelf.currentComicChapter.getComicPagesOrderedBySortrank().get(n - 1).getPageDrawable()
				&& String.valueOf(n).equals(Iman360Util.readFileAsString(Iman360Util.testifyFile(BOOKMARK))));
		assertEquals(n + "/3", ((TextView) reader.findViewById(R.id.comicread_pageno_textview)).getText().toString());
	}

	private static void touch(View page, int action, float x) {
		page.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 235, 0));
	}

	@Test
	public void readerTurnsPagesByButtonTapAndSwipeAndKeepsTheBookmark() throws Exception {
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		Iman360ComicReadActivity reader = openReader();
		View page = reader.findViewById(R.id.comicread_img_view);
		assertEquals(BookShelf.currentComicChapter.getComicPagesOrderedBySortrank().get(0).getPageDrawable(), ((ImageView) page).getDrawable());

		reader.findViewById(R.id.comicread_prev_page_btn).performClick();
		assertEquals("没有更多页了!", ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.comicread_next_page_btn).performClick();
		waitForPage(reader, 2);
		reader.findViewById(R.id.comicread_prev_page_btn).performClick();
		waitForPage(reader, 1);

		// Judging by the pages awaited: a tap at x 300 goes forward and a tap at x 20 goes back, a
		// 100-pixel drag to the left goes forward, and a drag to the right goes back.
		touch(page, MotionEvent.ACTION_DOWN, 300);
		touch(page, MotionEvent.ACTION_UP, 300);
		waitForPage(reader, 2);
		touch(page, MotionEvent.ACTION_DOWN, 20);
		touch(page, MotionEvent.ACTION_UP, 20);
		waitForPage(reader, 1);
		touch(page, MotionEvent.ACTION_DOWN, 200);
		touch(page, MotionEvent.ACTION_MOVE, 100);
		touch(page, MotionEvent.ACTION_UP, 100);
		waitForPage(reader, 2);
		touch(page, MotionEvent.ACTION_DOWN, 100);
		touch(page, MotionEvent.ACTION_MOVE, 200);
		touch(page, MotionEvent.ACTION_UP, 200);
		waitForPage(reader, 1);

		SeekBar pages = (SeekBar) reader.findViewById(R.id.comicread_page_skb);
		// The seek bar is 0-based, so progress 2 is page 3. The stop-tracking callback is called
		// by hand because setProgress on its own does not run it.
		pages.setProgress(2);
		shadowOf(pages).getOnSeekBarChangeListener().onStopTrackingTouch(pages);
		waitForPage(reader, 3);
		reader.findViewById(R.id.comicread_next_page_btn).performClick();
		assertEquals("没有更多页了!", ShadowToast.getTextOfLatestToast());

		// After the chapter's in-memory page is reset, a fresh reader still opens on page 3, which
		// shows the position is restored from the bookmark file.
		BookShelf.currentComicChapter.resetCurrentPageSortRank();
		waitForPage(openReader(), 3);
	}

	@Test
	public void readerToolsDimThePageThankForErrorsOpenHelpAndCloseTheBanner() throws Exception {
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		Iman360ComicReadActivity reader = openReader();

		reader.findViewById(R.id.comicread_op_light_adjust_btn).performClick();
		AlertDialog lightDialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) lightDialog.findViewById(R.id.comicread_light_adjust_skb)).setProgress(60);
		assertEquals("60%", ((TextView) lightDialog.findViewById(R.id.comicread_light_adjust_percent_text)).getText().toString());
		View mask = reader.findViewById(R.id.comiread_ligh_mask);
		assertEquals(View.VISIBLE, mask.getVisibility());
		assertEquals(0x66000000, ((ColorDrawable) mask.getBackground()).getColor());

		reader.findViewById(R.id.comicread_op_pageerr_btn).performClick();
		assertEquals("谢谢您的反馈, 我们会尽快处理该问题!", ShadowToast.getTextOfLatestToast());

		reader.findViewById(R.id.comicread_op_help_btn).performClick();
		Intent help = shadowOf(reader).getNextStartedActivity();
		assertEquals(Iman360ComicReadHelpActivity.class.getName(), help.getComponent().getClassName());
		// Robolectric only records started activities, so the help screen is built by hand from
		// the captured Intent.
		View guide = shadowOf(Robolectric.buildActivity(Iman360ComicReadHelpActivity.class, help).setup().get()).getContentView();
		assertNotNull(((ImageView) guide).getDrawable());

		View banner = reader.findViewById(R.id.comicread_ad_linearlayout);
		View closeBanner = reader.findViewById(R.id.close_ad_btn);
		assertEquals(View.VISIBLE, banner.getVisibility());
		closeBanner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.GONE, closeBanner.getVisibility());
	}
}
