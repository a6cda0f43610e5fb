/*
 * Tests the chapter list that view 1 shows for book 545: titles in order, read marks from each
 * chapter's sr.mrk, which rows offer read, download or delete, the delete confirmation, and
 * downloading against a running comic server or an unreachable address. After startApp, chapter
 * 5451 has pages on disk and 5452 has none, and each test writes files under BOOK_FOLDER through
 * Iman360Util to set up its case.
 */
package com.quaviro.iman360Mini_545;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.iman360Mini_545.service.Iman360NetworkService;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Iman360ComicbookActivityTest {
	private static final String BOOK_FOLDER = "/iman360MiniBook/data/b/545/";

	private static View row(ListView chapters, int position, int id) {
		// Rows are found by child index, so the list must have been laid out by populateItems
		// first.
		return chapters.getChildAt(position).findViewById(id);
	}

	@Test
	public void chapterListShowsChaptersInOrderWithReadMarksAndOpensTheReader() throws Exception {
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		// Chapter 5452 gets a bookmark of 2 but no page files, so its row shows the read mark and
		// still offers download, not read.
		Iman360Util.writeFile(BOOK_FOLDER + "5452/sr.mrk", "2");
		// an empty read mark counts as none
		Iman360Util.writeFile(BOOK_FOLDER + "5451/sr.mrk", "");
		ListView chapters = AppTestSupport.openChapterList();
		Iman360ComicbookActivity book = (Iman360ComicbookActivity) chapters.getContext();

		assertEquals("星海漫游记", ((TextView) book.findViewById(R.id.comicbook_view_title_text)).getText().toString());
		View intro = book.findViewById(R.id.comicbook_intro_scrollview);
		book.findViewById(R.id.fold_off_intro_btn).performClick();
		assertEquals(View.GONE, intro.getVisibility());
		book.findViewById(R.id.fold_off_intro_btn).performClick();
		assertEquals(View.VISIBLE, intro.getVisibility());

		assertEquals("第1话", ((TextView) row(chapters, 0, R.id.comic_book_chapter_title_text)).getText().toString());
		assertEquals(View.GONE, row(chapters, 0, R.id.comic_book_chapter_readmark).getVisibility());
		assertEquals(View.VISIBLE, row(chapters, 0, R.id.comic_book_chapter_readnow_btn).getVisibility());
		assertEquals("第2话", ((TextView) row(chapters, 1, R.id.comic_book_chapter_title_text)).getText().toString());
		assertEquals("您最近已阅读到2页.", ((TextView) row(chapters, 1, R.id.comic_book_chapter_readmark)).getText().toString());
		assertEquals(View.VISIBLE, row(chapters, 1, R.id.comic_book_chapter_download_btn).getVisibility());
		assertEquals(View.GONE, row(chapters, 1, R.id.comic_book_chapter_readnow_btn).getVisibility());

		// Clearing first drops anything started while the app was launched, so the next call
		// returns the Intent from the read button.
		shadowOf(book.getApplication()).clearNextStartedActivities();
		row(chapters, 0, R.id.comic_book_chapter_readnow_btn).performClick();
		Intent reader = shadowOf(book).getNextStartedActivity();
		assertEquals(Iman360ComicReadActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(5451, reader.getIntExtra("chapterID", -1));
		shadowOf(chapters).performItemClick(0);
		assertEquals(5451, shadowOf(book).getNextStartedActivity().getIntExtra("chapterID", -1));
		// A chapter with no pages on disk starts nothing when clicked.
		shadowOf(chapters).performItemClick(1);
		assertNull(shadowOf(book).getNextStartedActivity());
	}

	@Test
	public void deletingADownloadedChapterAsksAndRemovesItsFolder() throws Exception {
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		// Copying 5451's page files into a new 5452 folder makes chapter two count as downloaded.
		File chapter5451 = Iman360Util.testifyFile(BOOK_FOLDER + "5451/");
		File chapter5452 = new File(chapter5451.getParentFile(), "5452");
		chapter5452.mkdir();
		for (File page : chapter5451.listFiles())
			Files.copy(page.toPath(), new File(chapter5452, page.getName()).toPath());
		ListView chapters = AppTestSupport.openChapterList();

		// Row one's delete button is INVISIBLE rather than GONE, so it keeps its space, while the
		// downloaded chapter two shows its button.
		assertEquals(View.INVISIBLE, row(chapters, 0, R.id.comic_book_chapter_delete_btn).getVisibility());
		View delete = row(chapters, 1, R.id.comic_book_chapter_delete_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要删除漫画章节:第2话", shadowOf(confirm).getTitle().toString());
		// Cancelling must leave the folder in place, checked through p1.png, one of the copied
		// pages.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(Iman360Util.testifyFile(BOOK_FOLDER + "5452/p1.png"));

		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Iman360Util.testifyFile(BOOK_FOLDER + "5452/"));
		// The list is laid out again so row two shows the state after deletion, with download
		// offered again.
		shadowOf(chapters).populateItems();
		assertEquals(View.VISIBLE, row(chapters, 1, R.id.comic_book_chapter_download_btn).getVisibility());
		assertEquals(View.GONE, row(chapters, 1, R.id.comic_book_chapter_readnow_btn).getVisibility());
	}

	/** The last text that the view draws. */
	private static String drawnText(View view) {
		// Drawing onto a bare Canvas lets ShadowCanvas record each drawText call. The last
		// recorded text is returned, or null when the view drew no text.
		Canvas canvas = new Canvas();
		view.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		return drawn.getTextHistoryCount() == 0 ? null : drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text;
	}

	@Test
	public void downloadingAChapterFetchesItsPagesAdvancingItsBarAndOffersToReadIt() throws Exception {
		// With a null URL, startApp uses the native library's address and starts the comic server
		// there, so pages really come over the network.
		AppTestSupport.startApp(null);
		// Page 1 is already on disk, so the later checks look only at pages 2 and 3.
		Iman360Util.writeFile(BOOK_FOLDER + "5452/p1.png", "already here");
		ListView chapters = AppTestSupport.openChapterList();
		View bar = row(chapters, 1, R.id.comic_book_chapter_download_progressbar);
		// holding the image downloader's lock stops the download at its second page
		synchronized (Iman360NetworkService.getInstance()) {
			row(chapters, 1, R.id.comic_book_chapter_download_btn).performClick();
			assertEquals(View.VISIBLE, bar.getVisibility());
			// While the lock is held, one page of the three is done, which shows as 33%. Leaving
			// the synchronized block releases the lock and lets the download finish.
			AppTestSupport.waitFor(() -> "33%".equals(drawnText(bar)));
		}
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, row(chapters, 1, R.id.comic_book_chapter_readnow_btn).getVisibility());
		assertEquals(View.GONE, row(chapters, 1, R.id.comic_book_chapter_download_btn).getVisibility());
		for (int page = 2; page <= 3; page++)
			assertNotNull(Iman360Util.testifyFile(BOOK_FOLDER + "5452/p" + page + ".png"));
	}

	@Test
	public void downloadingWithNoServerSaysItFailedAndOffersTheDownloadAgain() throws Exception {
		// Against the unreachable address, the download ends in a failure toast, and the row keeps
		// offering download instead of read.
		AppTestSupport.startApp(AppTestSupport.nowhereURL());
		ListView chapters = AppTestSupport.openChapterList();
		row(chapters, 1, R.id.comic_book_chapter_download_btn).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载失败, 请重新下载!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row(chapters, 1, R.id.comic_book_chapter_download_btn).getVisibility());
		assertEquals(View.GONE, row(chapters, 1, R.id.comic_book_chapter_readnow_btn).getVisibility());
	}
}
