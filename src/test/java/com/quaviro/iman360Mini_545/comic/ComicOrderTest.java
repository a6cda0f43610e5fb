/*
 * Checks the ordering rules of the comic collections. Books in a category, chapters in a book,
 * pages in a chapter and the shelf's categories stay sorted by id. An item added with an id
 * already present replaces the old one at its index. Lookup by id finds first, middle and last
 * entries and misses absent ids and empty lists. Further tests cover ordering by sort rank, how
 * the current page rank is kept in range, and which malformed JSON makes parsing fail.
 */
package com.quaviro.iman360Mini_545.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComicOrderTest {
	/**
	 * Sets sortRank separately from id so id order and rank order can differ.
	 */
	private static ComicChapter chapter(int id, int sortRank) {
		ComicChapter chapter = new ComicChapter(id, "c" + id);
		chapter.sortRank = sortRank;
		return chapter;
	}

	private static ComicPage page(int id, int sortRank) {
		ComicPage page = new ComicPage(id, "http://x/p" + id + ".png", null);
		page.sortRank = sortRank;
		return page;
	}

	/**
	 * Maps books, chapters or pages to their ids; any other element is cast to ComicPage.
	 */
	private static List<Integer> ids(List<?> items) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object item : items)
			ids.add(item instanceof ComicBook ? ((ComicBook) item).id : item instanceof ComicChapter ? ((ComicChapter) item).id : ((ComicPage) item).id);
		return ids;
	}

	@Test
	public void booksChaptersAndPagesStaySortedByIdAndADuplicateIdReplacesInPlace() {
		ComicCat cat = new ComicCat(1, "cat", null);
		ComicBook book = new ComicBook(1, 1, "book");
		ComicChapter chapter = new ComicChapter(1, "chapter");
		ComicBook newBook3 = new ComicBook(3, 1, "new");
		ComicChapter newChapter3 = chapter(3, 9);
		ComicPage newPage3 = page(3, 9);
		// Ids are added out of order, each with its own id as sort rank; the later id-3 items then
		// go in on top of the first ones.
		for (int id : new int[] { 5, 1, 7, 3 }) {
			cat.addComicBook(new ComicBook(id, 1, "b"));
			book.addComicChapter(chapter(id, id));
			chapter.addComicPage(page(id, id));
		}
		cat.addComicBook(newBook3);
		book.addComicChapter(newChapter3);
		chapter.addComicPage(newPage3);

		// Four ids, not five: the second book 3 took the first one's slot instead of being
		// inserted beside it.
		assertEquals(List.of(1, 3, 5, 7), ids(cat.bookArray));
		assertSame(newBook3, cat.getComicBookByIndex(1));
		List<ComicChapter> chapters = new ArrayList<ComicChapter>();
		List<ComicPage> pages = new ArrayList<ComicPage>();
		for (int i = 0; i < 4; i++) {
			chapters.add(book.getComicChapterByIndex(i));
			pages.add(chapter.getComicPageByIndex(i));
		}
		assertEquals(List.of(1, 3, 5, 7), ids(chapters));
		assertSame(newChapter3, chapters.get(1));
		assertEquals(List.of(1, 3, 5, 7), ids(pages));
		assertSame(newPage3, pages.get(1));
	}

	@Test
	public void binarySearchFindsFirstMiddleAndLastAndMissesAbsentIdsAndEmptyLists() {
		ComicCat cat = new ComicCat(1, "cat", null);
		ComicBook book = new ComicBook(1, 1, "book");
		ComicChapter chapter = new ComicChapter(1, "chapter");
		// Lookups on empty collections return null.
		assertNull(cat.getComicBook(1));
		assertNull(book.getComicChapter(1));
		assertNull(chapter.getComicPage(1));
		for (int id : new int[] { 10, 20, 30, 40, 50 }) {
			cat.addComicBook(new ComicBook(id, 1, "b"));
			book.addComicChapter(chapter(id, id));
			chapter.addComicPage(page(id, id));
		}
		// 10 and 50 are the ends and 30 the middle of the five stored ids.
		for (int id : new int[] { 10, 30, 40, 50 }) {
			assertEquals(id, cat.getComicBook(id).id);
			assertEquals(id, book.getComicChapter(id).id);
			assertEquals(id, chapter.getComicPage(id).id);
		}
		// 5, 25 and 55 fall before, between and after the stored ids.
		for (int id : new int[] { 5, 25, 55 }) {
			assertNull(cat.getComicBook(id));
			assertNull(book.getComicChapter(id));
			assertNull(chapter.getComicPage(id));
		}

		// Removing the absent id 25 changes nothing, while 50 is removed from the end.
		cat.removeComicBook(25);
		cat.removeComicBook(50);
		assertEquals(List.of(10, 20, 30, 40), ids(cat.bookArray));
	}

	@Test
	public void shelfFindsItsBuiltInCategoriesAndSortedOnes() {
		BookShelf.finalizeInstance();
		BookShelf shelf = BookShelf.getInstance();
		// Built-in categories are found by their reserved ids, yet the count below stays 3 after
		// adding three distinct ids, so they sit outside the sorted list.
		assertSame(shelf.getHottestComicCat(), shelf.getComicCat(BookShelf.COMICS_CAT_HOTTEST_ID));
		assertSame(shelf.getNewestComicCat(), shelf.getComicCat(BookShelf.COMICS_CAT_NEWEST_ID));
		assertSame(shelf.getMyreadComicCat(), shelf.getComicCat(BookShelf.COMICS_CAT_MYREAD_ID));
		assertSame(shelf.getSearchResultComicCat(), shelf.getComicCat(BookShelf.COMICS_CAT_SEARCH_RESULT));
		assertNull(shelf.getComicCat(20));

		ComicCat newCat20 = new ComicCat(20, "new", null);
		for (ComicCat cat : new ComicCat[] { new ComicCat(30, "c", null), new ComicCat(10, "c", null), new ComicCat(20, "c", null), newCat20 })
			shelf.addComicCat(cat);
		// Three, not four: newCat20 replaced the earlier 20, and index 0 holds the lowest id, 10.
		assertEquals(3, shelf.getComicCatsCount());
		assertEquals(10, shelf.getComicCatByIndex(0).id);
		assertSame(newCat20, shelf.getComicCat(20));
		assertEquals(10, shelf.getComicCat(10).id);
		assertEquals(30, shelf.getComicCat(30).id);
		assertNull(shelf.getComicCat(15));
	}

	@Test
	public void chaptersAndPagesOrderBySortRankFromEitherStartKeepingEqualRanksInVisitOrder() {
		// Row i gives the sort ranks of ids 1 to 3. For {1,3,2} ascending rank gives ids 1,3,2,
		// and for {3,1,2} it gives 2,3,1. For {2,2,1}, id 3 with rank 1 comes first and the tie at
		// rank 2 is expected as id 2 before id 1.
		int[][] sortRanks = { { 1, 3, 2 }, { 3, 1, 2 }, { 2, 2, 1 } };
		List<List<Integer>> expected = List.of(List.of(1, 3, 2), List.of(2, 3, 1), List.of(3, 2, 1));
		for (int i = 0; i < sortRanks.length; i++) {
			ComicBook book = new ComicBook(1, 1, "book");
			ComicChapter chapter = new ComicChapter(1, "chapter");
			for (int id = 1; id <= 3; id++) {
				book.addComicChapter(chapter(id, sortRanks[i][id - 1]));
				chapter.addComicPage(page(id, sortRanks[i][id - 1]));
			}
			assertEquals(expected.get(i), ids(book.getComicChaptersOrderedBySortrank()));
			assertEquals(expected.get(i), ids(chapter.getComicPagesOrderedBySortrank()));
		}
	}

	@Test
	public void currentPageWrapsByTheLoadedPagesOrByTotalFilesBeforeThey() throws JSONException {
		// Before pages are loaded, total_files 10 is the bound. 12 comes back as 1, -3 as 3, and
		// 10 itself is kept.
		ComicChapter chapter = new ComicChapter(new JSONObject("{\"id\":1,\"title\":\"t\",\"total_files\":10,\"sorts\":1}"));
		chapter.setCurrentPageSortRank(12);
		assertEquals(1, chapter.getCurrentPageSortRank());
		chapter.setCurrentPageSortRank(-3);
		assertEquals(3, chapter.getCurrentPageSortRank());
		chapter.setCurrentPageSortRank(10);
		assertEquals(10, chapter.getCurrentPageSortRank());

		// Once three pages are loaded, their count replaces total_files as the bound: 3 is kept
		// and 5 becomes 1.
		chapter.loadPagesFromJson(new JSONObject("{\"section\":{\"files\":[{\"id\":1,\"file_path\":\"a/p1.png\",\"sorts\":1},"
				+ "{\"id\":2,\"file_path\":\"a/p2.png\",\"sorts\":2},{\"id\":3,\"file_path\":\"a/p3.png\",\"sorts\":3}]}}"));
		chapter.setCurrentPageSortRank(3);
		assertEquals(3, chapter.getCurrentPageSortRank());
		chapter.setCurrentPageSortRank(5);
		assertEquals(1, chapter.getCurrentPageSortRank());
	}

	@Test
	public void parsingRejectsABookOrChapterWithAMissingKeyWhileAMalformedPageStillCounts() throws JSONException {
		String bookJson = "{\"id\":1,\"title\":\"t\",\"description\":\"d\",\"created_at\":\"c\",\"updated_at\":\"u\",\"category_id\":1,"
				+ "\"sections\":1,\"author\":\"a\",\"cover\":\"http://x/c.png\",\"is_finished\":2,\"last_section_title\":\"l\"}";
		// An is_finished value of 2, not only 1, reads as finished.
		assertTrue(new ComicBook(new JSONObject(bookJson)).isFinished);
		try {
			// Renaming author to writer leaves the key out, and the constructor throws
			// JSONException.
			new ComicBook(new JSONObject(bookJson.replace("\"author\"", "\"writer\"")));
			throw new AssertionError("a book with no author was parsed");
		} catch (JSONException expected) {
		}
		ComicBook book = new ComicBook(1, 1, "book");
		// The section has no sorts, so the preface load returns false and isPrefaceLoaded stays
		// false.
		assertFalse(book.loadPrefaceFromJson(new JSONObject("{\"cartoon\":{\"sections\":[{\"id\":1,\"title\":\"t\",\"total_files\":3}]}}")));
		assertFalse(book.isPrefaceLoaded);

		ComicChapter chapter = new ComicChapter(1, "chapter");
		// Pages are more lenient: one lacks sorts and one is empty, yet both are added with -1 for
		// each missing number.
		assertTrue(chapter.loadPagesFromJson(new JSONObject("{\"section\":{\"files\":[{\"id\":7,\"file_path\":\"a/p7.png\"},{}]}}")));
		assertEquals(2, chapter.getComicPagesCount());
		// Sorted by id, the empty page with id -1 comes before page 7.
		assertEquals(-1, chapter.getComicPageByIndex(0).id);
		assertEquals(-1, chapter.getComicPage(7).sortRank);
	}
}
