/*
 * Exercises the chapter list's download queue, the static
 * ComicChapterAdapter.chapterPagesDownloadAsyncTaskMap keyed by chapter. The first test holds the
 * network service's monitor so the running download cannot finish. It then checks that a second
 * chapter's tap queues one task, a repeated tap reuses it, and the queue drains to finished tasks
 * with page files on disk. The second test captures executor work so the first download has not
 * begun when the second is tapped. It checks that the second still waits for the first.
 */
package com.quaviro.iman360Mini_545.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.quaviro.iman360Mini_545.AppTestSupport;
import com.quaviro.iman360Mini_545.R;
import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.comic.ComicChapter;
import com.quaviro.iman360Mini_545.service.Iman360NetworkService;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ComicChapterAdapterTest {
	@Test
	public void downloadsRunOneAtATimeReuseAQueuedTaskAndStartTheNextWhenOneEnds() throws Exception {
		// After this start the chapter list shows chapters 5452 and 5453 in rows 1 and 2, whose
		// download buttons are used below.
		AppTestSupport.startApp(null);
		ListView chapters = AppTestSupport.openChapterList();
		View download5452 = chapters.getChildAt(1).findViewById(R.id.comic_book_chapter_download_btn);
		View download5453 = chapters.getChildAt(2).findViewById(R.id.comic_book_chapter_download_btn);
		ComicChapter chapter5452 = BookShelf.currentComicBook.getComicChapter(5452);
		ComicChapter chapter5453 = BookShelf.currentComicBook.getComicChapter(5453);
		Hashtable<ComicChapter, ComicChapterAdapter.DownloadChapterAsyncTask> queue = ComicChapterAdapter.chapterPagesDownloadAsyncTaskMap;
		ComicChapterAdapter.DownloadChapterAsyncTask first, second;

		// holding the image downloader's lock keeps the first download running
		synchronized (Iman360NetworkService.getInstance()) {
			download5452.performClick();
			first = queue.get(chapter5452);
			// Waiting for STATUS_STARTED makes sure the second tap arrives while the first
			// download is running.
			AppTestSupport.waitFor(() -> first.status == ComicChapterAdapter.DownloadChapterAsyncTask.STATUS_STARTED);
			download5453.performClick();
			second = queue.get(chapter5453);
			// A repeated tap on the same chapter must not add a task: the map keeps the same one
			// and holds two entries.
			download5453.performClick();
			assertSame(second, queue.get(chapter5453));
			assertEquals(2, queue.size());
			// The queued task has not reached STATUS_STARTED while the first is blocked.
			assertEquals(ComicChapterAdapter.DownloadChapterAsyncTask.STATUS_UNKNOWN, second.status);
			// the row of the running download, recycled for a downloaded chapter, hides its bar
			View recycled = chapters.getAdapter().getView(0, chapters.getChildAt(1), chapters);
			assertEquals(View.GONE, recycled.findViewById(R.id.comic_book_chapter_download_progressbar).getVisibility());
		}
		// Leaving the synchronized block lets the first download go on; the map is expected to
		// empty once both tasks end.
		AppTestSupport.waitFor(() -> queue.isEmpty());
		assertEquals(ComicChapterAdapter.DownloadChapterAsyncTask.STATUS_FINISHED, first.status);
		assertEquals(ComicChapterAdapter.DownloadChapterAsyncTask.STATUS_FINISHED, second.status);
		assertNotNull(Iman360Util.testifyFile("/iman360MiniBook/data/b/545/5452/p3.png"));
		assertNotNull(Iman360Util.testifyFile("/iman360MiniBook/data/b/545/5453/p2.png"));
	}

	@Test
	public void aDownloadTappedBeforeTheFirstOneBeginsWaitsForIt() throws Exception {
		AppTestSupport.startApp(null);
		ListView chapters = AppTestSupport.openChapterList();
		ArrayList<Runnable> begun = new ArrayList<Runnable>();
		// an executed download begins only when the test hands its work on
		ShadowPausedAsyncTask.overrideExecutor(begun::add);
		chapters.getChildAt(1).findViewById(R.id.comic_book_chapter_download_btn).performClick();
		chapters.getChildAt(2).findViewById(R.id.comic_book_chapter_download_btn).performClick();
		// Only the first tap handed work to the executor; the second tap was held back though the
		// first had not begun.
		assertEquals(1, begun.size());

		// The override is removed before the captured work runs, so later executions go to the
		// normal executor.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Captured work runs on AsyncTask's thread pool, off the main thread, as an unintercepted
		// task would.
		begun.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		AppTestSupport.waitFor(() -> ComicChapterAdapter.chapterPagesDownloadAsyncTaskMap.isEmpty());
		assertNotNull(Iman360Util.testifyFile("/iman360MiniBook/data/b/545/5452/p3.png"));
		assertNotNull(Iman360Util.testifyFile("/iman360MiniBook/data/b/545/5453/p2.png"));
	}
}
