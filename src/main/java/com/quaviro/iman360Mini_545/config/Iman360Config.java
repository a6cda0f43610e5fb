/*
 * Collects the app's shared settings as static fields: storage subpaths for cached data, marker
 * and image file names, HTTP timeouts, service and sharing URLs, and the ad service choice.
 * Iman360Util appends these cache directories directly to the storage root, so each one starts and
 * ends with a slash. Most fields are final; showIman360websiteAd, restfulServiceURL and
 * iman360WebviewShowHead are plain statics that any code can change at run time.
 */
package com.quaviro.iman360Mini_545.config;

public class Iman360Config {
	public static final String version = "1.0.0";
	public static final String comicResourcePrefix = "/iman360MiniBook/data/";
	public static final String newestComicCacheDir = "/iman360MiniBook/data/n/";
	public static final String hottestComicCacheDir = "/iman360MiniBook/data/h/";
	public static final String myreadComicsCacheDir = "/iman360MiniBook/data/r/";
	public static final String myOtherConfigDir = "/iman360MiniBook/data/o/";
	public static final String comicBookCacheDir = "/iman360MiniBook/data/b/"; 
	public static final String comicCatCacheDir = "/iman360MiniBook/data/c/";
	
	/**
	 * Both this name and comicBookPrefaceFileName are "p.j", so the two files only stay apart when
	 * they are written under different directories.
	 */
	public static final String comicChapterPagesFileName = "p.j"; // page jpg file name
	public static final String comicBookPrefaceFileName = "p.j"; // book preface jpg file name
	
	public static final int comicsPresentedDefault = 15;
	
	public static final String firstStartupMarkFileName = "f.mrk"; //! first start up mark file
	public static final String comicChapterReadPageMarkFileName = "sr.mrk"; //! comic chapter read page mark file
	
	/**
	 * Values are in milliseconds, because fetch in Iman360NetworkService passes both to
	 * HttpConnectionParams: 3000 ms to connect, then 5000 ms without data on the socket before a
	 * read fails.
	 */
	public static final int connectionTimeOut = 3000;
	public static final int socketTimeOut = 5000;
	
	public static final String loadingWebviewUrl = "http://android.comicreader.example";
	public static boolean showIman360websiteAd = true;
	public static String restfulServiceURL = "http://www.comicreader.example";
	
	public static final int minSearchTextLen = 2;
	
	public static final String assetDataFileName = "data.zip";
	
	public static boolean iman360WebviewShowHead = true;

	// ads handling //
	public static final int ADSERVICE_DOMOB = 1;
	public static final int ADSERVICE_BAIDUMU = 2;
	public static final int ADSERVICE_ADWO = 3;
	public static final int ADSERVICE_WAPS = 4;
	
	/**
	 * The ADSERVICE_ values are numbered separately from the AD_ constants in
	 * Iman360SupportService, where DOMOB is 0 rather than 1, so a value from one set can't be used
	 * in place of the other.
	 */
	public static final int adService = ADSERVICE_WAPS;
	
	// comic item downloading page url //
	public static final String chapterDownloadingUrl = "http://android.comicreader.example/?a=section&id=";
	
	// review page url //
	public static final String reviewPageURL = "http://www.comicreader.example/android/review.htm";
	
	// sns sharing page url //
	public static final String snsSharedURL = "http://android.comicreader.example";
	
	public static final String snsSharingPageUrl = 
			"http://www.jiathis.com/send/?webid=tobedetermined&url=" + 
	snsSharedURL + "&title=" + "我正在爱漫网上读漫画呢, 爱漫网上不仅有许多的免费高清漫画, 而且还提供免费的android手机客户端下载，你也来试试吧";
	
	// sharing content //
	public static final String snsSharedContent = "我正在爱漫网上读漫画呢, 爱漫网上不仅有许多的免费高清漫画, 而且还提供免费的android手机客户端下载，你也来试试吧";
	
	// sms sharing page subject //
	public static final String smsSharedSubject = "发现一个不错的漫画阅读软件, 你也来试试吧";
}
