/*
 * Keeps the in-memory catalogue of comic books, keyed by id, and of categories, held in a list
 * sorted by id plus four built-in ones, and mirrors it to cache directories on disk. Books and
 * categories are read back from numbered folders that each hold a "<id>.j" JSON file. Category
 * membership is stored as empty marker files named by book id, either directly in the hottest,
 * newest and my-read directories or in a per-category subfolder of the category cache directory.
 * The public save, clear and load wrappers all funnel into three private workers that pick the
 * directory from the category id. addComicBook files a book under its category only if that
 * category is already registered, so categories should be loaded before books.
 */
package com.quaviro.iman360Mini_545.comic;

import com.quaviro.iman360Mini_545.config.Iman360Config;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookShelf {
	/**
	 * Built-in category ids sit at the top of the int range so they should not clash with server
	 * ids; getComicCat checks them before the sorted list.
	 */
	public static final int COMICS_CAT_HOTTEST_ID = Integer.MAX_VALUE;
	public static final String COMICS_CAT_HOTTEST_NAME = "最热漫画";
	
	public static final int COMICS_CAT_NEWEST_ID = Integer.MAX_VALUE - 1;
	public static final String COMICS_CAT_NEWEST_NAME = "最新漫画";
	
	public static final int COMICS_CAT_MYREAD_ID = Integer.MAX_VALUE - 2;
	public static final String COMICS_CAT_MYREAD_NAME = "我阅读过的漫画";
	
	//用于标识[搜索漫画]的id值
	public static final int COMICS_CAT_SEARCH_RESULT = Integer.MAX_VALUE - 3;
	public static final String COMICS_CAT_SEARCHRESULT_NAME = "搜索结果";
	
	/**
	 * Process-wide selection state shared by callers. -1 means nothing is selected, matching the
	 * -1 sentinel that getComicBook and removeComicBook reject.
	 */
	public static int currentComicBookID = -1;
	public static int currentComicBookChapterID = -1;
	
	public static ComicBook currentComicBook = null;
	public static ComicChapter currentComicChapter = null;
	
	public static boolean hottestComicsCacheCleared = false;
	public static boolean newestComicsCacheCleared = false;
	
	public static boolean hottestComicsCacheLoaded = false;
	public static boolean newestComicsCacheCLoaded = false;
	
	private static volatile BookShelf instance = null;
	
	private ArrayList<ComicCat> comicCatArray=null;
	
	private ComicCat hottestComicCat = null;
	private ComicCat newestComicCat = null;
	private ComicCat myReadComicCat = null;
	private ComicCat searchResultComicCat = null;
	
	/**
	 * Keyed by book id, so adding a book with an existing id replaces the earlier object.
	 */
	private Hashtable<Integer,ComicBook> allComicBookMap = new Hashtable<Integer,ComicBook>();
			
	private BookShelf(){
		hottestComicCat = new ComicCat(COMICS_CAT_HOTTEST_ID,COMICS_CAT_HOTTEST_NAME,null);
		newestComicCat  = new ComicCat(COMICS_CAT_NEWEST_ID,COMICS_CAT_NEWEST_NAME,null);
		myReadComicCat  = new ComicCat(COMICS_CAT_MYREAD_ID,COMICS_CAT_MYREAD_NAME,null);
		searchResultComicCat = new ComicCat(COMICS_CAT_SEARCH_RESULT,COMICS_CAT_SEARCHRESULT_NAME,null);
		comicCatArray = new ArrayList<ComicCat>();
	}
	
	public static BookShelf getInstance(){
		if(instance==null)
			synchronized (BookShelf.class) {
				if(instance==null)
					instance = new BookShelf();
			}
		
		return instance;
	}
	
	/**
	 * Later getInstance calls build a fresh shelf with an empty map and category list. References
	 * already held keep pointing at the old shelf.
	 */
	public static void finalizeInstance(){
		instance = null;
	}
	
	public void saveComicsToCahce(int comicCatID,ArrayList<ComicBook> comicList){
		saveNComicCatBooksToCache(comicCatID, comicList);
	}
	
	public void saveMyReadComicsToCache(ArrayList<ComicBook> comicList){
		saveNComicCatBooksToCache(BookShelf.COMICS_CAT_MYREAD_ID, comicList);
	}
	
	public void saveHottestComicsToCache(ArrayList<ComicBook> comicList){
		saveNComicCatBooksToCache(BookShelf.COMICS_CAT_HOTTEST_ID, comicList);
	}
	
	public void saveNewestComicsToCache(ArrayList<ComicBook> comicList){
		saveNComicCatBooksToCache(BookShelf.COMICS_CAT_NEWEST_ID, comicList);
	}
	
	public void clearComicsFromCache(int comicCatID){
		clearComicCatBooksFromCache(comicCatID, -1);
	}
	
	public void clearMyReadComicFromCache(int comicBookID){
		clearComicCatBooksFromCache(BookShelf.COMICS_CAT_MYREAD_ID, comicBookID);
	}
	
	public void clearMyreadComicsFromCache(){
		clearComicCatBooksFromCache(BookShelf.COMICS_CAT_MYREAD_ID, -1);
	}
	
	public void clearHottestComicsFromCache(){
		clearComicCatBooksFromCache(BookShelf.COMICS_CAT_HOTTEST_ID, -1);
	}
	
	public void clearNewestComicsFromCache(){
		clearComicCatBooksFromCache(BookShelf.COMICS_CAT_NEWEST_ID, -1);
	}
	
	public void loadCatComicsFromCache(int comicCatID){
		loadComicCatBooksFromCache(comicCatID);
	}
	
	public void loadMyreadComicsFromCache(){
		loadComicCatBooksFromCache( BookShelf.COMICS_CAT_MYREAD_ID);
	}
	
	public void loadHottestComicsFromCache(){
		loadComicCatBooksFromCache( BookShelf.COMICS_CAT_HOTTEST_ID);
	}
	
	public void loadNewestComicsFromCache(){
		loadComicCatBooksFromCache( BookShelf.COMICS_CAT_NEWEST_ID);
	}
	
	public void loadComicCategoriesFromCache(){
		loadComicBookOrCatFromCache(false);
	}
	
	public void loadComicBooksFromCache(){
		loadComicBookOrCatFromCache(true);
	}
	
	public int getComicBooksCount(){
		return this.allComicBookMap.size();
	}
	
	public ArrayList<ComicBook> getAllComicBooks(){
		// A snapshot copy in Hashtable iteration order, not in id order.
		return new ArrayList<ComicBook>(allComicBookMap.values());
	}
	
	/**
	 * A book whose category is not registered yet lands only in the map and will not appear in any
	 * category list. The argument is returned so that callers can chain the call.
	 */
	public ComicBook addComicBook(ComicBook comicBook){
		if(comicBook!=null){
			this.allComicBookMap.put(comicBook.id, comicBook);
			
			ComicCat cCat = getComicCat(comicBook.catID);
			if(cCat!=null){
				cCat.addComicBook(comicBook);
			}
		}
		
		return comicBook;
	}
	
	public ComicBook getComicBook(int comicID){
		return comicID!=-1?allComicBookMap.get(comicID):null;
	}
	
	/**
	 * Indexes the map's values in iteration order, which can shift after any put or remove. A
	 * negative index gives null, and an index at or past the count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ComicBook getComicBookByIndex(int index){
		ComicBook comicBook = null;
		
		if(index>=0){
			Object[] objs = this.allComicBookMap.values().toArray();
			comicBook = (ComicBook)objs[index];
		}
		
		return comicBook;
	}
	
	public void removeComicBook(int comicID){
		if(comicID!=-1){
			ComicBook comicBook = this.allComicBookMap.remove(comicID);
			if(comicBook!=null){
				ComicCat cCat = getComicCat(comicBook.catID);
				if(cCat!=null)
					cCat.removeComicBook(comicBook.id);
			}
		}
	}
	
	public void cleanComicBookFromCache(int comicBookID){
		// For book 42 this is the comicBookCacheDir path followed by "42/". If testifyFile returns
		// null, nothing is removed.
		String cacheDirStr = Iman360Config.comicBookCacheDir+ comicBookID+"/";
		File book_FH = Iman360Util.testifyFile(cacheDirStr);
		
		if(book_FH != null){
			Iman360Util.removeDir(book_FH);
		}
	}
	
	public void cleanComicChapterFromCache(int comicBookID,int chapterID) {
		String bChapterDirStr = Iman360Config.comicBookCacheDir+ comicBookID+"/"+chapterID+"/";
		File bChapter_FH = Iman360Util.testifyFile(bChapterDirStr);
		
		if(bChapter_FH != null){
			Iman360Util.removeDir(bChapter_FH);
		}
	}
	
	public void cleanWholeCaches() {
		// Deletes the whole resource tree on disk. The in-memory map, the categories and the
		// static flags are left as they are.
		String wholeCacheDirStr = Iman360Config.comicResourcePrefix;
		File wholeCacheDir_FH = Iman360Util.testifyFile(wholeCacheDirStr);
		
		if(wholeCacheDir_FH != null){
			Iman360Util.removeDir(wholeCacheDir_FH);
		}
	}
	
	public void addComicChapter(int comicBookID,ComicChapter comicChapter){
		if(comicBookID!=-1&&comicChapter!=null){
			ComicBook comicBook = getComicBook(comicBookID);
			if(comicBook!=null){
				// The back-reference to the owning book is set before the chapter is handed to the
				// book.
				comicChapter.ownerBook=comicBook;
				comicBook.addComicChapter(comicChapter);
			}
		}
	}
	
	/**
	 * Keeps comicCatArray in ascending id order, which the binary search in getComicCat depends
	 * on. With ids [3,7,9], inserting 8 stops at i=1 (7<8) and adds at index 2, giving [3,7,8,9].
	 * Inserting 10 stops at i=2 and appends. Inserting 1 runs to i=-1 and adds at 0. An empty list
	 * appends.
	 */
	public void addComicCat(ComicCat comicCat){
		if(comicCat!=null){
			//按照逆序遍历所有的category,找到按id升序排列的插入位置
			int comicCatArraySize = comicCatArray.size();
			int i = comicCatArraySize-1;
			for(; i>=0; i--)
			{
				ComicCat currentCat = comicCatArray.get(i);
				if(currentCat.id < comicCat.id ){
					break;
				}else if(currentCat.id == comicCat.id )
				{
					// A duplicate id replaces the old category in place. The exception is only
					// built to log a stack trace and never reaches the caller.
					comicCatArray.set(i, comicCat);
					try {
						throw new Exception("Duplicate comic cat id.");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
			
			if(i+1<=comicCatArraySize-1)
				this.comicCatArray.add(i+1,comicCat);
			else
				this.comicCatArray.add(comicCat);
		}
	}
	
	public ComicCat getSearchResultComicCat(){
		return this.searchResultComicCat;
	}
	
	public ComicCat getHottestComicCat(){
		return this.hottestComicCat;
	}
	
	public ComicCat getNewestComicCat(){
		return this.newestComicCat;
	}
	
	public ComicCat getMyreadComicCat(){
		return this.myReadComicCat;
	}
	
	public int getComicCatsCount(){
		return this.comicCatArray.size();
	}
	
	public ComicCat getComicCatByIndex(int index){
		return this.comicCatArray.get(index);
	}
	
	public ComicCat getComicCat(int id){
		ComicCat searchedCat = null;
		// Built-in ids are matched by value first because they are never stored in comicCatArray.
		if(id==COMICS_CAT_HOTTEST_ID)
		{
			searchedCat = this.hottestComicCat;
		}else if(id==COMICS_CAT_NEWEST_ID)
		{
			searchedCat = this.newestComicCat;
		}else if(id==COMICS_CAT_MYREAD_ID)
		{
			searchedCat = this.myReadComicCat;
		}
		else if(id==COMICS_CAT_SEARCH_RESULT)
		{
			searchedCat = this.searchResultComicCat;
		}else
		{
			int len = this.comicCatArray.size();
			if(len>0)
			{
				// Binary search over the half-open range [from, to). With ids [3,7,8,9], looking
				// for 8 hits index 2 at once. Looking for 5 goes to=2, then to=1, then from=1, at
				// which point from<to fails and null is returned.
				int from = 0;
				int to = len;
				int current = len/2;
				while(current>=from&&current<=to&& from>=0&&current>=0&&from<to)
				{
					ComicCat c = this.comicCatArray.get(current);
					if(c.id < id ){
						from = current+1;
					}else if(c.id > id)
					{
						to = current;
					}else
					{
						searchedCat = c;
						break;
					}
					current = from + (to - from)/2;
				}
			}
		}
		
		return searchedCat;
	}
	
	public ComicBook loadAComicBookFromCache(int comicID){
		ComicBook comicBook = null;
		String bCacheDirStr = Iman360Config.comicBookCacheDir;
		File b_CacheDirFH = Iman360Util.testifyFile(bCacheDirStr);
		
		if(b_CacheDirFH != null){
			// Takes the first folder matching the id, then the first "<id>.j" file inside it. No
			// folder, no file, an unreadable file or bad JSON all return null.
			ArrayList<File> specBookFH = Iman360Util.getFilesUnderFolder(b_CacheDirFH, String.valueOf(comicID), 1);
			if(specBookFH!=null&&specBookFH.size()>0){
				File specBookDirFH = specBookFH.get(0);
				
				ArrayList<File> specBookInfoJFHS = Iman360Util.getFilesUnderFolder(specBookDirFH, comicID+".j", 2);
				if(specBookInfoJFHS!=null&&specBookInfoJFHS.size()>0){
					String fileString = Iman360Util.readFileAsString(specBookInfoJFHS.get(0));
					if(fileString!=null){
						try {
							JSONObject jComicBookObj = new JSONObject(fileString);
							comicBook = new ComicBook(jComicBookObj);
							// The cover is loaded before registering, and the registered object is
							// what gets returned.
							comicBook.loadCoverImageFromCache();
							comicBook = getInstance().addComicBook(comicBook);
						} catch (JSONException je) {
							je.printStackTrace();
						}
					}
				}
			}
			
		}
		return comicBook;
	}
	
	private void loadComicBookOrCatFromCache(boolean book){
		String catCacheDirStr = Iman360Config.comicCatCacheDir;
    	String bookCacheDirStr = Iman360Config.comicBookCacheDir;
		
		File cacheDirFH=null;
		
		// One walker serves both kinds: false reads categories from the category cache directory,
		// true reads books from the book cache directory.
		if(!book)
			cacheDirFH = Iman360Util.testifyFile(catCacheDirStr);
		else
			cacheDirFH = Iman360Util.testifyFile(bookCacheDirStr);
		
		if(cacheDirFH!=null){
			ArrayList<File> catListFHS = Iman360Util.getFilesUnderFolder(cacheDirFH, "[0-9]+", 1);
			for(int i=0;i<catListFHS.size();i++){
				File a_CatFH = catListFHS.get(i);
				// Only the first info file matching digits plus ".j" in each numbered folder is
				// read. A folder with bad JSON is skipped and the walk goes on.
				ArrayList<File> catInfoFHS = Iman360Util.getFilesUnderFolder(a_CatFH, "^[0-9]+\\.j$", 2);
				if(catInfoFHS!=null&&catInfoFHS.size()>0){
					String fileString = Iman360Util.readFileAsString(catInfoFHS.get(0));
					if(fileString!=null){
						try {
							JSONObject jcComicObj = new JSONObject(fileString);
							if(!book)
							{
								ComicCat comicCat = new ComicCat(jcComicObj);
								getInstance().addComicCat(comicCat);
							}else
							{
								ComicBook comicBook = new ComicBook(jcComicObj);
								comicBook.loadCoverImageFromCache();
								getInstance().addComicBook(comicBook);
							}
						} catch (JSONException je) {
							je.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * An unregistered category id leaves the directory null, so nothing loads. Built-ins list
	 * their marker files directly in their own directory, while a server category keeps them in a
	 * subfolder named by its id.
	 */
	private void loadComicCatBooksFromCache(int comicCatID){
		String bCacheDirStr = null;
		
		ComicCat comicCat = getInstance().getComicCat(comicCatID);
		
		File b_CacheDirFH=null;
		if(comicCat!=null){
			if(comicCatID==BookShelf.COMICS_CAT_HOTTEST_ID){
				bCacheDirStr =Iman360Config.hottestComicCacheDir;
				b_CacheDirFH = Iman360Util.testifyFile(bCacheDirStr);
			}else if(comicCatID == BookShelf.COMICS_CAT_NEWEST_ID){
				bCacheDirStr =Iman360Config.newestComicCacheDir;
				b_CacheDirFH = Iman360Util.testifyFile(bCacheDirStr);
			}else if(comicCatID == BookShelf.COMICS_CAT_MYREAD_ID){
				bCacheDirStr =Iman360Config.myreadComicsCacheDir;
				b_CacheDirFH = Iman360Util.testifyFile(bCacheDirStr);
			}else{
				bCacheDirStr =Iman360Config.comicCatCacheDir;
				b_CacheDirFH = Iman360Util.testifyFile(bCacheDirStr);
			}
		}
		
		if(b_CacheDirFH!=null){
			ArrayList<File> specCatIdFHS = null;
			
			if(comicCatID==BookShelf.COMICS_CAT_NEWEST_ID||comicCatID==BookShelf.COMICS_CAT_HOTTEST_ID||comicCatID==BookShelf.COMICS_CAT_MYREAD_ID)
			{
				specCatIdFHS = Iman360Util.getFilesUnderFolder(b_CacheDirFH, "[0-9]+", 2);
			}else{
				ArrayList<File> specCatFHS = Iman360Util.getFilesUnderFolder(b_CacheDirFH, String.valueOf(comicCatID), 1);
				if(specCatFHS.size()>0)
					specCatIdFHS = Iman360Util.getFilesUnderFolder(specCatFHS.get(0), "[0-9]+", 2);
			}
			
			for(int i=0;specCatIdFHS!=null&&i<specCatIdFHS.size();i++){
				File a_ComicFH = specCatIdFHS.get(i);
				String eachComicName = a_ComicFH.getName();
				
				// Each marker's name is parsed base 10 as a book id. The book comes from memory if
				// present, otherwise it is loaded from the book cache, and only books found are
				// added to the category.
				int eachComicID = Integer.parseInt(eachComicName.trim(), 10);
				ComicBook comicBook = getInstance().getComicBook(eachComicID);
				
				if(comicBook==null)
				{
					comicBook = getInstance().loadAComicBookFromCache(eachComicID);
					
				}
				
				if(comicBook !=null)
				{
					comicCat.addComicBook(comicBook);
				}
			}
		}
	}
	
	/**
	 * Deletes marker files only. The in-memory category and the book caches are not touched. A
	 * comicBookID of -1 deletes every marker, and any other value deletes the first marker named
	 * by that id.
	 */
	private void clearComicCatBooksFromCache(int comicCatID,int comicBookID){
		String bCacheDirStr = null;
		
		ComicCat comicCat = getInstance().getComicCat(comicCatID);
		
		File b_CacheDirFH=null;
		if(comicCat!=null){
			if(comicCatID==BookShelf.COMICS_CAT_HOTTEST_ID){
				bCacheDirStr =Iman360Config.hottestComicCacheDir;
				b_CacheDirFH = Iman360Util.testifyFile(bCacheDirStr);
			}else if(comicCatID == BookShelf.COMICS_CAT_NEWEST_ID){
				bCacheDirStr =Iman360Config.newestComicCacheDir;
				b_CacheDirFH = Iman360Util.testifyFile(bCacheDirStr);
			}else if(comicCatID == BookShelf.COMICS_CAT_MYREAD_ID){
				bCacheDirStr =Iman360Config.myreadComicsCacheDir;
				b_CacheDirFH = Iman360Util.testifyFile(bCacheDirStr);
			}
			else{
				bCacheDirStr =Iman360Config.comicCatCacheDir;
				b_CacheDirFH = Iman360Util.testifyFile(bCacheDirStr);
			}
		}
		
		if(b_CacheDirFH!=null){
			ArrayList<File> specCatIdFHS = null;
			
			if(comicCatID==BookShelf.COMICS_CAT_NEWEST_ID||comicCatID==BookShelf.COMICS_CAT_HOTTEST_ID||comicCatID==BookShelf.COMICS_CAT_MYREAD_ID)
			{
				specCatIdFHS = Iman360Util.getFilesUnderFolder(b_CacheDirFH, "[0-9]+", 2);
			}else{
				ArrayList<File> specCatFHS = Iman360Util.getFilesUnderFolder(b_CacheDirFH, String.valueOf(comicCatID), 1);
				if(specCatFHS.size()>0)
					specCatIdFHS = Iman360Util.getFilesUnderFolder(specCatFHS.get(0), "[0-9]+", 2);
			}
			
			if(specCatIdFHS==null)
				return;
			
			if(comicBookID!=-1){
				for(int i=0;i<specCatIdFHS.size();i++){
					File eachComicFH = specCatIdFHS.get(i);
					// The Integer is unboxed for the == comparison, so values are compared, not
					// references.
					if(Integer.valueOf(eachComicFH.getName())==comicBookID){
						eachComicFH.delete();
						break;
					}
						
				}
			}else
			{
				for(int i=0;i<specCatIdFHS.size();i++){
					File eachComicFH = specCatIdFHS.get(i);
					eachComicFH.delete();
				}
			}
		}
	}
	
	/**
	 * 保存最新更新，或者最热的漫画书籍的缓存路径.加入相应的ComicCat目录.
	 * 目录结构将是这样:
	 * /iman360MiniBook/data/h
	 * /iman360MiniBook/data/n
	 * /iman360MiniBook/data/r
	 * /iman360MiniBook/data/c/
	 */
	private void saveNComicCatBooksToCache(int comicCatID,ArrayList<ComicBook> comicArray) {
		if(comicArray!=null){
			ComicCat comicCat = getInstance().getComicCat(comicCatID);
			
			String bCacheDirStr = null;
			File b_CacheDirFH=null;
			
			if(comicCat!=null){
				if(comicCatID==BookShelf.COMICS_CAT_HOTTEST_ID){
					bCacheDirStr =Iman360Config.hottestComicCacheDir;
					b_CacheDirFH = Iman360Util.prepareFile(bCacheDirStr);
				}else if(comicCatID == BookShelf.COMICS_CAT_NEWEST_ID){
					bCacheDirStr =Iman360Config.newestComicCacheDir;
					b_CacheDirFH = Iman360Util.prepareFile(bCacheDirStr);
				}else if(comicCatID == BookShelf.COMICS_CAT_MYREAD_ID){
					bCacheDirStr =Iman360Config.myreadComicsCacheDir;
					b_CacheDirFH = Iman360Util.prepareFile(bCacheDirStr);
				}else{				
					bCacheDirStr =Iman360Config.comicCatCacheDir;
					b_CacheDirFH = Iman360Util.prepareFile(bCacheDirStr);
				}
			}
			
			// Nothing is written for an unregistered category id, since the directory stays null.
			if(b_CacheDirFH!=null)
			{
				if(comicCatID==BookShelf.COMICS_CAT_MYREAD_ID||comicCatID==BookShelf.COMICS_CAT_NEWEST_ID||comicCatID==BookShelf.COMICS_CAT_HOTTEST_ID)
				{
					for(int i=0; i<comicArray.size();i++){
						File futureComicFile = new File(b_CacheDirFH,String.valueOf(comicArray.get(i).id));
						
						if(!futureComicFile.exists())
						{
							try {
								futureComicFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}else{
					// A server category's markers go into a subfolder named by its id, which is
					// created when it does not exist.
					File b_Cat_Cache_DIRFH = new File(b_CacheDirFH,String.valueOf(comicCatID));
					if(!b_Cat_Cache_DIRFH.exists())
						b_Cat_Cache_DIRFH.mkdirs();
					
					for(int i=0; i<comicArray.size();i++){
						File futureComicFile = new File(b_Cat_Cache_DIRFH,String.valueOf(comicArray.get(i).id));
						
						if(!futureComicFile.exists())
						{
							try {
								futureComicFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
}
