/*
 * Models one page image of a chapter: its id, sort rank, source URL and a softly held drawable.
 * The cache file is the URL's file name inside the owning chapter's folder, which sits inside the
 * owning book's folder. Both owner links must be set to build that path or load from it.
 */
package com.quaviro.iman360Mini_545.comic;

import android.graphics.drawable.Drawable;

import com.quaviro.iman360Mini_545.config.Iman360Config;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicPage
{
	public int		id						= -1;
	public int		sortRank				= -1;
	public String	pageDrawableURL			= null;
	private SoftReference<Drawable>	pageDrawable			= null;

	public ComicChapter ownerChapter		= null;

	public ComicPage(int id, String path, ComicChapter chapter)
	{
		this.id = id;
		this.pageDrawableURL = path;
		this.ownerChapter = chapter;
	}

	public ComicPage(JSONObject jsonObj, ComicChapter chapter)
	{
		this.ownerChapter = chapter;
		if ( jsonObj == null )
		{
			return;
		}
		// Fields are read in the order id, file_path, sorts, and a failure keeps what was already
		// read. For example, a missing sorts leaves id and URL set with rank -1.
		try
		{
			id = jsonObj.getInt("id");
			pageDrawableURL = jsonObj.getString("file_path");
			sortRank = jsonObj.getInt("sorts");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public String getDrawableCachePath()
	{
		if ( ownerChapter == null || ownerChapter.ownerBook == null )
		{
			return null;
		}
		String drawableFilePath = Iman360Config.comicBookCacheDir;
		drawableFilePath += ownerChapter.ownerBook.id + "/" + ownerChapter.id + "/";
		drawableFilePath += Iman360Util.parseFileNamePart(pageDrawableURL);
		return drawableFilePath;
	}

	public boolean loadDrawableCache()
	{
		if ( ownerChapter == null || ownerChapter.ownerBook == null )
		{
			return false;
		}

		String drawableFilePath = Iman360Config.comicBookCacheDir;
		drawableFilePath += ownerChapter.ownerBook.id + "/" + ownerChapter.id + "/";
		drawableFilePath += Iman360Util.parseFileNamePart(pageDrawableURL);

		Drawable drawable = Iman360Util.getDrawableFromPath(drawableFilePath);
		if ( drawable != null )
		{
			pageDrawable = new SoftReference<Drawable>(drawable);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A null argument is ignored, so this cannot clear a held drawable.
	 */
	public void setPageDrawable(Drawable drawable)
	{
		if ( drawable != null )
		{
			pageDrawable = new SoftReference<Drawable>(drawable);
		}
	}

	public Drawable getPageDrawable()
	{
		// This returns null when no drawable was ever set or the garbage collector has freed it;
		// loadDrawableCache reloads it.
		return pageDrawable != null ? pageDrawable.get() : null;
	}
}
