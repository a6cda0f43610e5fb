/*
 * Checks BookShelf's on-disk cache under /iman360MiniBook/data. Before each test two books are
 * written as meta files under data/b. The tests save and load the hottest, newest, my-read and
 * category lists as per-book marker files under data/h, n, r and c/<id>. They clear those markers
 * for one book or all, skip a book whose JSON is broken, and delete a single chapter folder.
 * finalizeInstance drops the shelf singleton so the next getInstance builds a new shelf, which the
 * reload step depends on.
 */
package com.quaviro.iman360Mini_545.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.quaviro.iman360Mini_545.AppTestSupport;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookShelfCacheTest {
	private ArrayList<ComicBook> books = new ArrayList<ComicBook>();

	/** Caches books 1 and 2 as the server's meta files under data/b. */
	@Before
	public void cacheTwoBooks() throws Exception {
		AppTestSupport.useAppStorage();
		BookShelf.finalizeInstance();
		for (int id = 1; id <= 2; id++) {
			// Book meta with the same keys used elsewhere in these tests; category_id 3 matches
			// the category the tests add.
			JSONObject meta = new JSONObject("{\"id\":" + id + ",\"title\":\"t\",\"description\":\"d\",\"created_at\":\"c\",\"updated_at\":\"u\","
					+ "\"category_id\":3,\"sections\":1,\"author\":\"a\",\"cover\":\"http://x/c.png\",\"is_finished\":0,\"last_section_title\":\"l\"}");
			ComicBook book = new ComicBook(meta);
			book.writeJsonCache(meta);
			books.add(book);
		}
	}

	/**
	 * Mode 2 keeps only files, so this counts marker files; a missing folder gives null and counts
	 * as zero.
	 */
	private static int markers(String folder) {
		List<?> files = Iman360Util.getFilesUnderFolder(folder, null, 2);
		return files == null ? 0 : files.size();
	}

	@Test
	public void categoryMarkersAreSavedLoadedAndClearedForOneBookOrAll() {
		BookShelf shelf = BookShelf.getInstance();
		shelf.addComicCat(new ComicCat(3, "cat", null));
		shelf.saveHottestComicsToCache(books);
		shelf.saveNewestComicsToCache(books);
		shelf.saveMyReadComicsToCache(books);
		// Category lists are stored per category id, here under data/c/3/.
		shelf.saveComicsToCahce(3, books);
		assertEquals(2, markers("/iman360MiniBook/data/h/"));
		assertEquals(2, markers("/iman360MiniBook/data/n/"));
		assertEquals(2, markers("/iman360MiniBook/data/r/"));
		assertEquals(2, markers("/iman360MiniBook/data/c/3/"));

		// Dropping the singleton makes the loads below read from disk rather than from the lists
		// just saved.
		BookShelf.finalizeInstance();
		shelf = BookShelf.getInstance();
		// The category is added again so the new shelf has category 3 for
		// loadCatComicsFromCache(3) to fill.
		shelf.addComicCat(new ComicCat(3, "cat", null));
		shelf.loadHottestComicsFromCache();
		shelf.loadNewestComicsFromCache();
		shelf.loadMyreadComicsFromCache();
		shelf.loadCatComicsFromCache(3);
		assertEquals(2, shelf.getHottestComicCat().getComicBooksCount());
		assertEquals(2, shelf.getNewestComicCat().getComicBooksCount());
		assertEquals(2, shelf.getMyreadComicCat().getComicBooksCount());
		assertEquals(2, shelf.getComicCat(3).getComicBooksCount());
		// All four lists hold the same two books, yet the shelf counts two, so each book is stored
		// once however many lists load it.
		assertEquals(2, shelf.getComicBooksCount());

		// Clearing one book from the my-read list removes only its marker and leaves book 2's.
		shelf.clearMyReadComicFromCache(1);
		assertEquals(1, markers("/iman360MiniBook/data/r/"));
		assertNotNull(Iman360Util.testifyFile("/iman360MiniBook/data/r/2"));
		shelf.clearHottestComicsFromCache();
		shelf.clearNewestComicsFromCache();
		shelf.clearMyreadComicsFromCache();
		shelf.clearComicsFromCache(3);
		assertEquals(0, markers("/iman360MiniBook/data/h/"));
		assertEquals(0, markers("/iman360MiniBook/data/n/"));
		assertEquals(0, markers("/iman360MiniBook/data/r/"));
		assertEquals(0, markers("/iman360MiniBook/data/c/3/"));
		// Clearing list markers leaves the book meta files under data/b in place.
		assertNotNull(Iman360Util.testifyFile("/iman360MiniBook/data/b/1/1.j"));
	}

	@Test
	public void loadingBooksFromTheCacheSkipsBadJson() {
		// Book 2's meta is overwritten with truncated JSON; loading it alone gives null and the
		// full load keeps only book 1.
		Iman360Util.writeFile("/iman360MiniBook/data/b/2/2.j", "{\"id\":2,");
		BookShelf shelf = BookShelf.getInstance();
		assertNull(shelf.loadAComicBookFromCache(2));
		shelf.loadComicBooksFromCache();
		assertEquals(1, shelf.getComicBooksCount());
		assertNotNull(shelf.getComicBook(1));
	}

	@Test
	public void cleaningAChapterRemovesJustThatChaptersFolder() {
		Iman360Util.writeFile("/iman360MiniBook/data/b/1/11/p.j", "{}");
		Iman360Util.writeFile("/iman360MiniBook/data/b/1/12/p.j", "{}");
		// Of book 1's chapter folders 11 and 12, only 11 is removed, and the book's own meta
		// stays.
		BookShelf.getInstance().cleanComicChapterFromCache(1, 11);
		assertNull(Iman360Util.testifyFile("/iman360MiniBook/data/b/1/11/"));
		assertNotNull(Iman360Util.testifyFile("/iman360MiniBook/data/b/1/12/p.j"));
		assertNotNull(Iman360Util.testifyFile("/iman360MiniBook/data/b/1/1.j"));
	}
}
