/*
 * Models one comic book: its metadata parsed from a server JSON object, a softly held cover image,
 * and its chapters kept in a list sorted by ascending chapter id. The book's cache files sit in a
 * folder named by the book id under the book cache directory. That folder holds the book JSON, the
 * preface JSON and the cover image. loadPrefaceCache reads the stored preface and passes it to
 * loadPrefaceFromJson, which builds each ComicChapter, links it back to this book and inserts it
 * through addComicChapter. getComicChapter's binary search depends on that id order, and
 * getComicChaptersOrderedBySortrank returns a separate copy ordered by sort rank.
 */
package com.quaviro.iman360Mini_545.comic;

import android.graphics.drawable.Drawable;

import com.quaviro.iman360Mini_545.config.Iman360Config;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicBook
{
	public int		id						= -1;

	public int		catID					= -1;

	public String	comicBookName			= "";
	/**
	 * The garbage collector may free a softly held cover under memory pressure, so getCover can
	 * return null even after a successful load.
	 */
	private SoftReference<Drawable>	coverImg			= null;
	public String	coverURL				= null;

	public String	description				= "";
	public boolean	isFinished				= false;

	public String	author					= "";
	public int		totalChapterCount		= 0;

	public String	creationTime			= "";
	public String	updateTime				= "";
	public String	latestChapterTitle		= "";

	public boolean	isPrefaceLoaded			= false;
	/**
	 * Only addComicChapter inserts here, which keeps ids ascending and unique; getComicChapter's
	 * binary search relies on that.
	 */
	private ArrayList<ComicChapter> chapterArray			= new ArrayList<ComicChapter>();

	public ComicBook(int id, int catID, String name)
	{
		this.id = id;
		this.catID = catID;
		this.comicBookName = name;
	}

	/**
	 * Every key is required; a missing key or a value of the wrong type throws JSONException.
	 */
	public ComicBook(JSONObject jsonObj) throws JSONException
	{
		id = jsonObj.getInt("id");
		comicBookName = jsonObj.getString("title");

		description = jsonObj.getString("description");
		description += "\n★★★★★更多精彩, 敬请访问漫画网www.comics.example!★★★★★";
		creationTime = jsonObj.getString("created_at");
		updateTime = jsonObj.getString("updated_at");
		catID = jsonObj.getInt("category_id");

		totalChapterCount = jsonObj.getInt("sections");
		author = jsonObj.getString("author");
		coverURL = jsonObj.getString("cover");

		isFinished = jsonObj.getInt("is_finished") == 0 ? false : true ;
		latestChapterTitle = jsonObj.getString("last_section_title");
	}

	public boolean loadCoverImageFromCache()
	{
		if ( coverURL == null )
		{
			return false;
		}
		String imgFileName = Iman360Util.parseFileNamePart(coverURL);
		if ( imgFileName == null )
		{
			return false;
		}

		// The path is the cache dir plus the book id, a slash and the file name taken from the
		// cover URL, the same path getCoverDrawableCachePath builds.
		String readPath = Iman360Config.comicBookCacheDir + id + "/" + imgFileName;
		Drawable drawable = Iman360Util.getDrawableFromPath(readPath);
		if ( drawable != null )
		{
			coverImg = new SoftReference<Drawable>(drawable);
			return true;
		}
		return false;
	}

	public Drawable getCover()
	{
		if ( coverImg != null )
		{
			return coverImg.get();
		}
		else
		{
			return null;
		}
	}

	public void setCover(Drawable cover)
	{
		if ( cover != null )
		{
			coverImg = new SoftReference<Drawable>(cover);
		}
	}

	public void setCoverURL(String url)
	{
		coverURL = url;
	}

	public String getCoverDrawableCachePath()
	{
		if ( coverURL != null && coverURL.length() > 0 )
		{
			return Iman360Config.comicBookCacheDir + id + "/" + Iman360Util.parseFileNamePart(coverURL);
		}
		else
		{
			return null;
		}
	}

	public void writeJsonCache(JSONObject jsonObj)
	{
		if ( jsonObj == null )
		{
			return;
		}
		String writePath = Iman360Config.comicBookCacheDir;
		writePath += id + "/" + id + ".j";

		Iman360Util.writeFile(writePath, jsonObj.toString());
	}

	public void writePrefaceCache(JSONObject jsonObj)
	{
		if ( jsonObj == null )
		{
			return;
		}
		// loadPrefaceCache and clearPrefaceCache use this same path.
		String comicPrefacePath = Iman360Config.comicBookCacheDir + id + "/" + Iman360Config.comicBookPrefaceFileName;

		Iman360Util.writeFile(comicPrefacePath, jsonObj.toString());	
	}

	public boolean loadPrefaceFromJson(JSONObject jsonObj)
	{
		if ( jsonObj == null )
		{
			return false;
		}

		// A JSON error partway through leaves the chapters already added and does not set
		// isPrefaceLoaded. Loading again does not duplicate chapters, because addComicChapter
		// replaces a chapter with the same id.
		boolean loadResult = true;
		try
		{
			JSONObject cartoonObj = jsonObj.getJSONObject("cartoon");

			JSONArray jsonArray = cartoonObj.getJSONArray("sections");
			int len = jsonArray.length();
			for ( int i=0; i<len; ++i )
			{
				JSONObject jObj = (JSONObject)jsonArray.get(i);
				ComicChapter chapter = new ComicChapter(jObj);

				// Chapter cache paths are built from ownerBook.id, so this link must be set before
				// the chapter touches its cache.
				chapter.ownerBook = this;
				addComicChapter(chapter);
			}

			isPrefaceLoaded = true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			loadResult = false;
		}
		return loadResult;
	}

	public boolean loadPrefaceCache()
	{
		String comicPrefacePath = Iman360Config.comicBookCacheDir + id + "/" + Iman360Config.comicBookPrefaceFileName;

		File comicPrefaceFh = Iman360Util.testifyFile(comicPrefacePath);
		if ( comicPrefaceFh == null )
		{
			return false;
		}

		JSONObject jsonObj;
		String bookPreface = Iman360Util.readFileAsString(comicPrefaceFh);
		if ( bookPreface == null )
		{
			return false;
		}
		try
		{
			jsonObj = new JSONObject(bookPreface);
			
			return loadPrefaceFromJson(jsonObj);
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
			return false;
		}
	}

	public void clearPrefaceCache()
	{
		String comicPrefacePath = Iman360Config.comicBookCacheDir + id + "/" + Iman360Config.comicBookPrefaceFileName;

		File comicPrefaceFh = Iman360Util.testifyFile(comicPrefacePath);
		if ( comicPrefaceFh == null )
		{
			return;
		}

		comicPrefaceFh.delete();
	}

	public void addComicChapter(ComicChapter chapter)
	{
		if ( chapter == null )
		{
			return;
		}
		
		int toInsertIndex = 0;

		int len = chapterArray.size();
		// Scanning from the tail means chapters arriving in ascending id order stop at the first
		// comparison. Example: with ids 3, 5, 9, adding 7 passes 9 and stops at 5, so the chapter
		// goes in at index 2.
		for ( toInsertIndex = len-1; toInsertIndex >= 0; --toInsertIndex )
		{
			ComicChapter eachChapter = chapterArray.get(toInsertIndex);
			if ( eachChapter.id < chapter.id )
			{
				toInsertIndex++;
				break;
			}
			else if ( eachChapter.id == chapter.id )
			{
				// An equal id replaces the stored chapter in place; the throw and catch only print
				// a stack trace.
				chapterArray.set(toInsertIndex, chapter);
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

		// 该chapter不在列表中, 将它插入
		if ( toInsertIndex < 0 )
		{
			toInsertIndex = 0;
		}

		chapterArray.add(toInsertIndex, chapter);
	}

	public ArrayList<ComicChapter> getComicChaptersOrderedBySortrank()
	{
		ArrayList<ComicChapter> comicChapters = new ArrayList<ComicChapter>();
		// 根据第一个与第二个的关系, 来判断排序方向
		boolean ascendant = false;
		// The scan runs whichever way the ranks run, so most insertions below are appends. Zero or
		// one chapter counts as descending; an empty list starts at -1 and skips the loop.
		if ( chapterArray.size() > 1 && chapterArray.get(0).sortRank < chapterArray.get(1).sortRank )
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
			endRankIndex = chapterArray.size();
		}
		else
		{
			rankIndex = chapterArray.size()-1;
			endRankIndex = 0;
		}

		while ( ascendant ? rankIndex < endRankIndex : rankIndex >= endRankIndex )
		{
			ComicChapter toInsertChapter = chapterArray.get(rankIndex);
			int toInsertIndex = 0;

			int len = comicChapters.size();
			// The walk moves back past larger ranks and stops at an equal one, so ties keep their
			// scan order; ending at -1 inserts at the front.
			for ( toInsertIndex = len-1; toInsertIndex >= 0; --toInsertIndex )
			{
				ComicChapter eachChapter = comicChapters.get(toInsertIndex);
				if ( toInsertChapter.sortRank >= eachChapter.sortRank )
				{
					break;
				}
			}
			++ toInsertIndex;

			if ( toInsertIndex >= comicChapters.size() )
			{
				comicChapters.add(toInsertChapter);
			}
			else
			{
				comicChapters.add(toInsertIndex, toInsertChapter);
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

		// Example: ranks 5, 3, 1 in id order are scanned as 1, 3, 5 and each is appended.
		// chapterArray itself stays in id order.
		return comicChapters;
	}


	public int getComicChapterCount()
	{
		return chapterArray.size();
	}

	public ComicChapter getComicChapterByIndex(int index)
	{
		return chapterArray.get(index);
	}

	public ComicChapter getComicChapter(int chapterID)
	{
		int len = 0, offset = 0;

		if ( ( len = chapterArray.size() ) > 0 )
		{
			int l = 0;
			// Half-open range from l up to h. Example: ids 2, 4, 6, 8 searching 5: c=2 sees 6 and
			// sets h=2; c=1 sees 4 and sets l=2; then l equals h and the method returns null.
			int h = len;
			int c = len/2;

			while ( c >= l && c <= h && c >= 0 && l < h )
			{
				ComicChapter chapter = chapterArray.get(c);
				if ( chapter.id < chapterID )
				{
					l = c + 1;
				}
				else if ( chapter.id > chapterID )
				{
					h = c;
				}
				else
				{
					// 找到了, 返回
					return chapter;
				}

				offset = (h-l)/2;   // 避免 ( high + low ) 可能不够大或溢出的问题
				c = l + offset;
			}
		}

		return null;
	}
}
