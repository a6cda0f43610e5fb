/*
 * Models one chapter of a book: its metadata, the reader's page position, and its pages kept in a
 * list sorted by ascending page id. Every cache file sits in a folder named by chapter id inside
 * the owning book's folder. ownerBook must therefore be set before any cache method runs;
 * ComicBook.loadPrefaceFromJson sets it. loadPagesFromJson turns each entry of a pages JSON, from
 * loadPagesFromCache or a caller, into a ComicPage. Two download checks differ: peek counts image
 * files on disk, while verify checks the file of each loaded page.
 */
package com.quaviro.iman360Mini_545.comic;

import com.quaviro.iman360Mini_545.config.Iman360Config;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicChapter
{
	public ComicBook ownerBook;

	public int		id				= -1;
	public String	chapterName		= "";
	public int		totalFilesCount	= 0;
	public int		sortRank		= -1;

	public boolean	isPagesDownloaded	= false;
	/**
	 * This flag also picks the page count used by setCurrentPageSortRank: the loaded list size
	 * when true, total_files otherwise.
	 */
	public boolean	isPagesLoaded		= false;

	/**
	 * -1 means no position; the setter only stores values from 0 to the page count.
	 */
	private int		currentPageSortRank	= -1;
	private ArrayList<ComicPage> pagesArray			= new ArrayList<ComicPage>();

	public ComicChapter(int id, String title)
	{
		this.chapterName = title;
		this.id = id;
	}

	public ComicChapter(JSONObject jsonObj) throws JSONException
	{
		id = jsonObj.getInt("id");
		chapterName = jsonObj.getString("title");
		totalFilesCount = jsonObj.getInt("total_files");
		sortRank = jsonObj.getInt("sorts");
	}

	/*
	 * Peek, 只比较章节文件夹中图片文件的数量.
	 */
	public boolean peekComicPagesDownloaded()
	{
		// A chapter listing no files counts as downloaded without touching the disk.
		if ( totalFilesCount <= 0 )
		{
			;
		}
		else
		{
			// 检查chapter章节文件夹是否存在
			String chapterPageFilePath = getChapterPageFilePathCache();
			File chapterFolderFh = Iman360Util.testifyFile(chapterPageFilePath);
			if ( chapterFolderFh == null )
			{
				return false;
			}
			// Only names made of letters, digits and underscores that end in gif, png or jpg, in
			// any case, are counted. At least total_files of them passes, and extra files do not
			// fail the check. isPagesDownloaded is not updated here.
			ArrayList<File> pageImgFhs = Iman360Util.getFilesUnderFolder(chapterFolderFh, "^[a-zA-Z_0-9]+\\.([Gg][Ii][Ff]|[Pp][Nn][Gg]|[Jj][Pp][Gg])$", 2);
			if ( pageImgFhs == null || pageImgFhs.size() < totalFilesCount )
			{
				return false;
			}
		}

		return true;
	}

	/*
	 * Verify, 逐页验证图片文件是否存在.
	 */
	public boolean verifyComicPagesDownloaded()
	{
		// With no pages loaded this reports true and sets isPagesDownloaded, so it should be
		// called after the page list is loaded.
		if ( pagesArray.size() <= 0 )
		{
			;
		}
		else
		{
			int ComicPagesCount = pagesArray.size();
			for ( int i=0; i<ComicPagesCount; ++i )
			{
				ComicPage eachPage = pagesArray.get(i);
				// Pages without a URL or a parsable file name are skipped rather than counted as
				// missing.
				if ( eachPage.pageDrawableURL == null )
				{
					continue;
				}
				String pageImgFileName = Iman360Util.parseFileNamePart(eachPage.pageDrawableURL);
				if ( pageImgFileName == null )
				{
					continue;
				}
				String pageImageFilePath = getChapterPageFilePathCache() + pageImgFileName;
				File pageImgFh = Iman360Util.testifyFile(pageImageFilePath);
				if ( pageImgFh == null )
				{
					isPagesDownloaded = false;
					return false;
				}
			}
		}
		isPagesDownloaded = true;
		return true;
	}

	public void writeJsonCache(JSONObject jsonObj)
	{
		if ( jsonObj == null )
		{
			return;
		}
		String path = Iman360Config.comicBookCacheDir;
		path += ownerBook.id + "/" ;
		path += id;
		path += "/";
		path += id + ".j";

		Iman360Util.writeFile(path, jsonObj.toString());
	}

	public boolean writeReadPageMarkCache()
	{
		String filePath = Iman360Config.comicBookCacheDir;
		filePath += ownerBook.id + "/" ;
		filePath += id;
		filePath += "/";
		filePath += Iman360Config.comicChapterReadPageMarkFileName;
		// An unset position is written as -1.
		return Iman360Util.writeFile(filePath, String.valueOf(getCurrentPageSortRank()));
	}

	public boolean loadReadPageMarkCache()
	{
		String filePath = Iman360Config.comicBookCacheDir;
		filePath += ownerBook.id + "/" ;
		filePath += id;
		filePath += "/" ;
		filePath += Iman360Config.comicChapterReadPageMarkFileName;

		File pageMarkFh = Iman360Util.testifyFile(filePath);
		String pageReadMark = null;
		if ( pageMarkFh != null )
		{
			pageReadMark = Iman360Util.readFileAsString(pageMarkFh);
			// An empty, unreadable or broken mark counts as no mark.
			try
			{
				// The setter wraps the value again, so a stored -1 with 10 pages loads as 1.
				setCurrentPageSortRank(Integer.valueOf(pageReadMark));
			}
			catch (NumberFormatException e)
			{
				return false;
			}
			return true;
		}
		return false;
	}

	public String getChapterPageFilePathCache()
	{
		// The folder path ends in a slash, so callers append a file name directly.
		String path = Iman360Config.comicBookCacheDir;
		path += ownerBook.id + "/" ;
		path += id;
		path += "/";
		return path;
	}

	public boolean isPagesLoadableFromCache()
	{
		// This only checks that the pages file exists, not that it parses.
		String path = Iman360Config.comicBookCacheDir;
		path += ownerBook.id + "/" ;
		path += id;
		path += "/";
		path += Iman360Config.comicChapterPagesFileName;

		File pageFh = Iman360Util.testifyFile(path);

		if ( pageFh == null )
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public boolean loadPagesFromCache()
	{
		String path = Iman360Config.comicBookCacheDir;
		path += ownerBook.id + "/" ;
		path += id;
		path += "/";
		path += Iman360Config.comicChapterPagesFileName;

		File pageFh = Iman360Util.testifyFile(path);

		if ( pageFh == null )
		{
			return false;
		}
		else
		{
			try
			{
				// A failed read gives null, which is no page list.
				String pagesJson = Iman360Util.readFileAsString(pageFh);
				if ( pagesJson == null )
				{
					return false;
				}
				JSONObject jsonObj = new JSONObject(pagesJson);
				return loadPagesFromJson(jsonObj);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			}
		}
	}

	public boolean loadPagesFromJson(JSONObject jsonObj)
	{
		if ( jsonObj == null )
		{
			return false;
		}

		boolean loadResult = true;
		try
		{
			// Each ComicPage catches its own JSON errors, so an entry with missing fields is still
			// added with defaults for the unread fields. A JSON error here keeps the pages already
			// added and leaves isPagesLoaded unchanged.
			JSONObject sectionObj = jsonObj.getJSONObject("section");

			JSONArray jsonArray = sectionObj.getJSONArray("files");
			int len = jsonArray.length();
			for ( int i=0; i<len; ++i )
			{
				JSONObject jObj = (JSONObject)jsonArray.get(i);
				ComicPage page = new ComicPage(jObj, this);

				addComicPage(page);
			}

			isPagesLoaded = true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			loadResult = false;
		}
		return loadResult;
	}

	public void writePagesJsonCache(JSONObject jsonObj)
	{
		if ( jsonObj == null )
		{
			return;
		}
		String path = Iman360Config.comicBookCacheDir;
		path += ownerBook.id + "/" ;
		path += id;
		path += "/";
		path += Iman360Config.comicChapterPagesFileName;

		Iman360Util.writeFile(path, jsonObj.toString());
	}

	public void addComicPage(ComicPage page)
	{
		if ( page == null )
		{
			return;
		}
		
		int toInsertIndex = 0;

		int len = pagesArray.size();
		// This is the same tail-first sorted insert as ComicBook.addComicChapter: an equal id
		// replaces the stored page and logs a stack trace.
		for ( toInsertIndex = len-1; toInsertIndex >= 0; --toInsertIndex )
		{
			ComicPage eachPage = pagesArray.get(toInsertIndex);
			if ( eachPage.id < page.id )
			{
				toInsertIndex++;
				break;
			}
			else if ( eachPage.id == page.id )
			{
				pagesArray.set(toInsertIndex, page);
				try
				{
					throw new Exception("Duplicate comic cat id.");
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}

				return;
			}
		}

		// 该page不在列表中, 将它插入
		if ( toInsertIndex < 0 )
		{
			toInsertIndex = 0;
		}

		pagesArray.add(toInsertIndex, page);
	}

	public ArrayList<ComicPage> getComicPagesOrderedBySortrank()
	{
		ArrayList<ComicPage> comicPages = new ArrayList<ComicPage>();
		// 根据第一个与第二个的关系, 来判断排序方向
		boolean ascendant = false;
		// Direction and insertion work as in ComicBook.getComicChaptersOrderedBySortrank,
		// returning a new list by ascending rank with ties kept in scan order.
		if ( pagesArray.size() > 1 && pagesArray.get(0).sortRank < pagesArray.get(1).sortRank )
		{
			ascendant = true;
		}
		else
		{
			ascendant = false;
		}

		int rankIndex = 0;
		int endRankIndex = 0;
		if ( ascendant )
		{
			rankIndex = 0;
			endRankIndex = pagesArray.size();
		}
		else
		{
			rankIndex = pagesArray.size()-1;
			endRankIndex = 0;
		}

		while ( ascendant ? rankIndex < endRankIndex : rankIndex >= endRankIndex )
		{
			ComicPage toInsertPage = pagesArray.get(rankIndex);
			int toInsertIndex = 0;

			int len = comicPages.size();
			for ( toInsertIndex = len-1; toInsertIndex >= 0; --toInsertIndex )
			{
				ComicPage eachPage = comicPages.get(toInsertIndex);
				if ( toInsertPage.sortRank >= eachPage.sortRank )
				{
					break;
				}
			}
			++ toInsertIndex;

			if ( toInsertIndex >= comicPages.size() )
			{
				comicPages.add(toInsertPage);
			}
			else
			{
				comicPages.add(toInsertIndex, toInsertPage);
			}

			if ( ascendant )
			{
				++ rankIndex;
			}
			else
			{
				-- rankIndex;
			}
		}

		return comicPages;
	}

	public int getComicPagesCount()
	{
		return pagesArray.size();
	}

	public ComicPage getComicPageByIndex(int index)
	{
		// The index follows id order, not reading order.
		return pagesArray.get(index);
	}

	public ComicPage getComicPage(int pageID)
	{
		int len = 0, offset = 0;

		if ( ( len = pagesArray.size() ) > 0 )
		{
			int l = 0;
			// This is a half-open binary search over the id-sorted list; it returns null when the
			// id is absent or no pages are loaded.
			int h = len;
			int c = len/2;

			while ( c >= l && c <= h && c >= 0 && l < h )
			{
				ComicPage page = pagesArray.get(c);
				if ( page.id < pageID )
				{
					l = c + 1;
				}
				else if ( page.id > pageID )
				{
					h = c;
				}
				else
				{
					// 找到了, 返回
					return page;
				}

				offset = (h-l)/2;   // 避免 ( high + low ) 可能不够大或溢出的问题
				c = l + offset;
			}
		}

		return null;
	}

	public int getCurrentPageSortRank()
	{
		return currentPageSortRank;
	}

	public void setCurrentPageSortRank(int sortRank)
	{
		// 限制在 0 到页数之间
		if ( pagesArray != null )
		{
			// Wraps into 0..page count; e.g. with 10 pages, 12 becomes 1 and -3 becomes 3. While the
			// pages are not loaded, total_files is the page count.
			int pagesCount = isPagesLoaded ? pagesArray.size() : totalFilesCount;
			currentPageSortRank = Math.abs(sortRank)%(pagesCount+1);
		}
	}

	/*
	 * 清除阅读位置, -1 表示没有记录.
	 */
	public void resetCurrentPageSortRank()
	{
		currentPageSortRank = -1;
	}
}
