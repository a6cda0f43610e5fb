/*
 * Groups comic books under one category, kept in bookArray sorted by ascending book id with no
 * repeated id. addComicBook does the sorted insert, and getComicBook and removeComicBook both
 * binary-search that order. The category JSON is written under the category cache directory.
 */
package com.quaviro.iman360Mini_545.comic;

import android.graphics.drawable.Drawable;

import com.quaviro.iman360Mini_545.config.Iman360Config;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicCat
{
	public int	id = -1;
	public String catName = "\u03b4\u05aa";
	protected Drawable coverIcon = null;
	/**
	 * This field is public, but books should go in through addComicBook. A book placed out of id
	 * order can be missed by getComicBook and removeComicBook.
	 */
	public ArrayList<ComicBook> bookArray = new ArrayList<ComicBook>();
	public String catDescription = "";

	public ComicCat(int id, String catName, Drawable catIcon)
	{
		this.id = id;

		this.catName = catName;
		this.coverIcon = catIcon;
	}

	public ComicCat(JSONObject jsonObj) throws JSONException
	{
		id = jsonObj.getInt("id");
		catName = jsonObj.getString("name");
		catDescription = jsonObj.getString("description");
	}

	public ComicBook getComicBookByIndex(int index)
	{
		return bookArray.get(index);
	}

	public ComicBook getComicBook(int bookID)
	{
		// -1 is the id a ComicBook holds before one is assigned, so it is rejected without a
		// search.
		if ( bookID == -1 )
		{
			return null;
		}

		int len = bookArray.size();
		int l = 0;
		int h = len;
		int c = len/2;
		int offset = 0;
		if ( len > 0 )
		{
			while ( c >= l && c <= h && c >= 0 && l < h )
			{
				ComicBook book = bookArray.get(c);
				if ( book.id < bookID )
				{
					l = c + 1;
				}
				else if ( book.id > bookID )
				{
					h = c;
				}
				else
				{
					// 找到了, 返回
					return book;
				}

				offset = (h-l)/2;   // 避免 ( high + low ) 可能不够大或溢出的问题
				c = l + offset;
			}
		}

		return null;
	}

	public void addComicBook(ComicBook book)
	{
		if ( book == null )
		{
			return;
		}

		int toInsertIndex = 0;

		int len = bookArray.size();
		// This is the same tail-first sorted insert as ComicBook.addComicChapter. An equal id
		// replaces the stored book and logs a stack trace, and a loop ending at -1 puts the new
		// book first.
		for ( toInsertIndex = len-1; toInsertIndex >= 0; --toInsertIndex )
		{
			ComicBook eachBook = bookArray.get(toInsertIndex);
			if ( eachBook.id < book.id )
			{
				toInsertIndex++;
				break;
			}
			else if ( eachBook.id == book.id )
			{
				bookArray.set(toInsertIndex, book);
				try
				{
					throw new Exception("Duplicate comic book id.");
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}

				return;
			}
		}

		// 该book不在列表中, 将它插入
		if ( toInsertIndex < 0 )
		{
			toInsertIndex = 0;
		}

		bookArray.add(toInsertIndex, book);
	}

	public void removeComicBook(int bookID)
	{
		if ( bookID == -1 )
		{
			return;
		}

		int len = bookArray.size();
		int l = 0;
		int h = len;
		int c = len/2;
		int offset = 0;
		if ( len > 0 )
		{
			// This is the same half-open binary search as getComicBook; an absent id changes
			// nothing. Example: ids 1, 3, 7 removing 3: c=1 matches, leaving 1, 7.
			while ( c >= l && c <= h && c >= 0 && l < h )
			{
				ComicBook book = bookArray.get(c);
				if ( book.id < bookID )
				{
					l = c + 1;
				}
				else if ( book.id > bookID )
				{
					h = c;
				}
				else
				{
					// 找到了, 删除
					bookArray.remove(c);
					return;
				}

				offset = (h-l)/2;   // 避免 ( high + low ) 可能不够大或溢出的问题
				c = l + offset;
			}
		}
	}

	public int getComicBooksCount()
	{
		return bookArray != null ? bookArray.size() : 0 ;
	}

	public String getCatName()
	{
		return catName;
	}

	public void setCatName(String catName)
	{
		this.catName = catName;
	}

	public Drawable getCatIcon()
	{
		return coverIcon;
	}

	public void setCatIcon(Drawable catIcon)
	{
		this.coverIcon = catIcon;
	}

	public void writeJsonCache(JSONObject jsonObj)
	{
		if ( jsonObj == null )
		{
			return;
		}
		String writePath = Iman360Config.comicCatCacheDir;
		// The layout mirrors the book JSON: a folder named by the id holding the id plus ".j".
		writePath += id + "/" + id + ".j";

		Iman360Util.writeFile(writePath, jsonObj.toString());
	}
}
