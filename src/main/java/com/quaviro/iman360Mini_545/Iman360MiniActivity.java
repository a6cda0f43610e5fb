/*
 * Startup screen that prepares one comic chapter and then hands off to the reading screens.
 * onCreate shows a loading layout with a progress bar and starts ConnectingToServerTask. Off the
 * UI thread, the task reads the book and chapter IDs from manifest metadata and fetches the latest
 * app version and update URL through BookCity. It then unpacks the bundled asset zip into the
 * cache, loads the book, refreshes its preface when the fetched one is newer, and loads the
 * chapter's pages and read marks. Results land in static BookShelf fields that later screens read,
 * and onPostExecute either offers an update or switches to view 2.
 */
package com.quaviro.iman360Mini_545;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quaviro.ImageViewProgressBar;
import com.quaviro.Iman360MiniJNI;
import com.quaviro.iman360Mini_545.adapter.ComicBookAdapter;
import com.quaviro.iman360Mini_545.comic.BookCity;
import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.comic.ComicBook;
import com.quaviro.iman360Mini_545.comic.ComicChapter;
import com.quaviro.iman360Mini_545.config.Iman360Config;
import com.quaviro.iman360Mini_545.service.Iman360SupportService;
import com.quaviro.iman360Mini_545.util.Iman360Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Iman360MiniActivity extends Iman360ActivityBase {
	/**
	 * Set on each onCreate to the absolute path of the app's internal files directory; null until
	 * the first onCreate runs.
	 */
	public static String appInstallFilePath = null;
	/**
	 * Default display of this activity's window, captured in onCreate; null before that.
	 */
	public static Display screenDisplay = null;
	public static String appExternalFilesDirPath = null;
	/**
	 * Created only when the loading layout has its container, the same branch that starts the task
	 * whose onProgressUpdate writes to it.
	 */
	protected ImageViewProgressBar loadingProgressBar = null;
	static {
        // A static block runs once when the class loads, so the native library is loaded before
        // this JNI call, whose return value is stored as Iman360Config.restfulServiceURL.
        System.loadLibrary("iman360Mini");
        Iman360Config.restfulServiceURL = Iman360MiniJNI.getSomeThings();
    }
	/**
	 * Shared handler for lists of comic books: it resolves the clicked ComicBook and opens view 1
	 * with the book's id under the key "id".
	 */
	public static OnItemClickListener comicBookClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ComicBook selectedBook = null;
			Adapter wrappedListViewAdapter = parent.getAdapter();
            // A ListView with header or footer views hands back a HeaderViewListAdapter, and
            // unwrapping it reaches the ComicBookAdapter underneath.
            if (wrappedListViewAdapter instanceof HeaderViewListAdapter) {
            	wrappedListViewAdapter = ((HeaderViewListAdapter)wrappedListViewAdapter).getWrappedAdapter();
            }
			// Clicks on lists backed by any other adapter leave selectedBook null and do nothing.
			if (wrappedListViewAdapter instanceof ComicBookAdapter) {
				selectedBook = (ComicBook) ((ComicBookAdapter)wrappedListViewAdapter).getItem(position);
			}
			if (selectedBook != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", selectedBook.id);
				// The parent's context is cast to Activity, so this listener only works on lists
				// hosted directly in an Activity.
				Iman360ActivitySwitch.switchToView((Activity) parent.getContext(), 1, bundle, false);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get install file path
		appInstallFilePath = getApplicationContext().getFilesDir().getAbsolutePath();
		screenDisplay = getWindowManager().getDefaultDisplay();
		// below are for umeng
		MobclickAgent.setDebugMode( true );		// set to true to output the debug info
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);	// enable online config
		// create or show progress bar  before loading data from rest service
		setContentView(R.layout.loading);
		LinearLayout logoLinearLayout = (LinearLayout) findViewById(R.id.LoadingScreenLinearLayout);
		// When the container is missing, neither the progress bar nor the loading task is created,
		// so the screen stays on the loading layout; the banner ad below is still added.
		if ( logoLinearLayout != null ) {
			loadingProgressBar = new ImageViewProgressBar( this, R.drawable.progressbar_bg,
					R.drawable.progressbar_go_left, R.drawable.progressbar_go_mid, R.drawable.progressbar_go_right );
			LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParam.topMargin = 15;
			logoLinearLayout.addView(loadingProgressBar, layoutParam);
			TextView loadingTip = new TextView(this);
			// The tip gets its own LayoutParams with a 5 top margin, so the progress bar keeps the
			// 15 it was added with.
			LayoutParams tipLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tipLayoutParam.topMargin = 5;
			logoLinearLayout.addView(loadingTip, tipLayoutParam);
			loadingTip.setText("正在加载本地资源...");
			loadingTip.setTextColor(getResources().getColor(R.color.black));
			// start app connect server task
			ConnectingToServerTask connectTask = new ConnectingToServerTask();
			// Starts the background load; the rest of onCreate runs before the task finishes.
			connectTask.execute((String[]) null);
		}
		Iman360SupportService.addBannerAdViewV2(this, Iman360SupportService.releaseADProviderType);
	}
	
	/**
	 * Releases the BookShelf instance, then kills this process at once, so no further lifecycle
	 * callbacks of any activity run.
	 */
	public static void exitApp(Context currContext) {
		BookShelf.finalizeInstance();
		android.os.Process.killProcess( android.os.Process.myPid() );
	}
	
	/**
	 * Decides whether the chapter folder holds all its pages by reading total_files from the
	 * chapter's pages file and requiring more files in the folder than that count, the extra one
	 * being the marker file. For example, total_files 12 needs at least 13 files. A missing file,
	 * a read or parse error, or a count of zero gives false.
	 */
	private boolean isAllChapterPagesRightThere() {
		String storageRootPath = Iman360Config.comicBookCacheDir;
		String comicBookFolder = storageRootPath + BookShelf.currentComicBookID + "/";	// /iman360MiniBook/data/b/{ID}/
		String comicChapterFolder = comicBookFolder + BookShelf.currentComicBookChapterID + "/";	// /iman360MiniBook/data/b/{ID}/{chapter_ID}/
		String comicChapterPrefaceFile = comicChapterFolder + Iman360Config.comicChapterPagesFileName;
		// check chapter preface file
		File prefaceFh = Iman360Util.testifyFile(comicChapterPrefaceFile);
		if ( prefaceFh != null ) {
			try {
				String chapterPrefaceStr = Iman360Util.readFileAsString(prefaceFh);
				JSONObject chapterPrefaceJsonObj = new JSONObject(chapterPrefaceStr);
				// check current files
				int totalCounts = chapterPrefaceJsonObj.getInt("total_files");
				if ( totalCounts > 0 ) {
					ArrayList<File> subFilesArray = Iman360Util.getFilesUnderFolder(comicChapterFolder, null, -1);
					if ( subFilesArray.size() > totalCounts)	// has default marker p.j file
						return true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Unpacks the bundled asset zip into the comic cache root unless the chapter's pages file
	 * exists and isAllChapterPagesRightThere confirms it. Entries already on disk are skipped, so
	 * an earlier partial extraction is completed rather than redone. Returns true when extraction
	 * ends or nothing was needed, and false when the root folder cannot be prepared or an I/O
	 * error occurs.
	 */
	private boolean deInflateAssets() {
		try {
			String storageRootPath = Iman360Config.comicBookCacheDir;
			String comicBookFolder = storageRootPath + BookShelf.currentComicBookID + "/";	// /iman360MiniBook/data/b/{ID}/
			String comicChapterFolder = comicBookFolder + BookShelf.currentComicBookChapterID + "/";	// /iman360MiniBook/data/b/{ID}/{chapter_ID}/
			String comicChapterPrefaceFile = comicChapterFolder + Iman360Config.comicChapterPagesFileName;
			// check chapter preface file
			File prefaceFh = Iman360Util.testifyFile(comicChapterPrefaceFile);
			// Both checks use the same chapter path; the second one re-reads the pages file and
			// counts the folder's files.
			if ( prefaceFh == null || !isAllChapterPagesRightThere() ) {
				AssetManager asset = getAssets();
				InputStream in = asset.open(Iman360Config.assetDataFileName);
				ZipInputStream zis = new ZipInputStream(in);
				ZipEntry entry = zis.getNextEntry();
				File outputFileRoot = Iman360Util.prepareFile(storageRootPath);	// create folder when it is not there or empty
				File outputFile = null;
				if ( outputFileRoot != null ) {
					byte[] b = new byte[1024];
					int count;
					String entryName = null;
					String currFilePath = null;
					OutputStream out = null;
					while (entry != null) {
						if (!entry.isDirectory()) {
							entryName = entry.getName();
							// Zip entry names are relative to the cache root, so the root path has
							// to end with a separator for this concatenation to land inside it.
							currFilePath = storageRootPath + entryName;
							outputFile = Iman360Util.testifyFile(currFilePath);
							// Skipping an existing file still advances to the next entry, and the
							// skipped entry's data is never read.
							if (outputFile != null){
								entry = zis.getNextEntry();
								continue;
							}
							outputFile = Iman360Util.prepareFile(currFilePath);	// create file when it is not there
							out = new FileOutputStream(outputFile);
							// ZipInputStream.read returns -1 at the end of the current entry, so
							// this loop copies exactly one entry.
							while ((count = zis.read(b)) != -1) {
								out.write(b, 0, count);
							}
							out.close();
						} else {
							entryName = entry.getName();
							// Directory names end with '/', which is stripped before mkdir; mkdir
							// creates one level only, so parent folders must come earlier in the
							// zip or already exist.
							entryName = entryName.substring(0, entryName.length()-1);
							File newDir = new File( Iman360Util.getAbsFilePath(storageRootPath + entryName) );
							newDir.mkdir();
						}
						entry = zis.getNextEntry();
					}
					// Any IOException from an entry aborts the whole extraction and returns false.
					zis.close();
					return true;
				} else {
					zis.close();
					return false;
				}
			} else
				return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Safe to call from the background task because the dialog is built on the UI thread; its OK
	 * button exits the whole app through exitApp.
	 */
	public void showLoadingError(String errorInfo) {
		final String errorMsg = errorInfo;
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Iman360MiniActivity.this);
				String exitAppTitle = getResources().getString(R.string.exit_app_title);
				builder.setTitle(exitAppTitle);
				builder.setMessage(errorMsg);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(R.string.okay_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitApp(Iman360MiniActivity.this);
					}				
				});
				Dialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * Copies selected fields of the preface's cartoon object into the flat meta JSON that
	 * ComicBook caches, renaming total_sections to sections. A null argument, or any missing or
	 * wrongly typed field, yields null. last_section_title is copied with get, so it keeps
	 * whatever type it has.
	 */
	private JSONObject parseComicBookMetaJsonFromPreface(JSONObject comicBookPrefaceJsonObj) {
		JSONObject metaJson = null;
		try {
			if ( comicBookPrefaceJsonObj != null ) {
				JSONObject cartoonJsonObj = comicBookPrefaceJsonObj.getJSONObject("cartoon");
				metaJson = new JSONObject();
				metaJson.put("id", cartoonJsonObj.getString("id"));
				metaJson.put("title", cartoonJsonObj.getString("title"));
				metaJson.put("description", cartoonJsonObj.getString("description"));
				metaJson.put("created_at", cartoonJsonObj.getString("created_at"));
				metaJson.put("updated_at", cartoonJsonObj.getString("updated_at"));
				metaJson.put("is_finished", cartoonJsonObj.getInt("is_finished"));
				metaJson.put("author", cartoonJsonObj.getString("author"));
				metaJson.put("sections", cartoonJsonObj.getInt("total_sections"));
				metaJson.put("cover", cartoonJsonObj.getString("cover"));
				metaJson.put("category_id", cartoonJsonObj.getInt("category_id"));
				metaJson.put("last_section_id", cartoonJsonObj.getInt("last_section_id"));
				metaJson.put("last_section_title", cartoonJsonObj.get("last_section_title"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			metaJson = null;
		}
		return metaJson;
	}
	
	/**
	 * Compares dotted versions part by part: numbers by value, other parts ignoring case; a missing
	 * part counts as 0.
	 */
	private static int compareVersions(String version1, String version2) {
		String[] parts1 = version1.split("\\."), parts2 = version2.split("\\.");
		// For example, "1.10" against "1.9" ties at 1, then compares 10 with 9 numerically and
		// returns a positive value; "1.0" against "1" returns 0, because the missing part counts
		// as 0.
		for ( int i = 0; i < parts1.length || i < parts2.length; i++ ) {
			String part1 = i < parts1.length ? parts1[i] : "0", part2 = i < parts2.length ? parts2[i] : "0";
			int result = part1.matches("[0-9]+") && part2.matches("[0-9]+")
					? Long.valueOf(part1).compareTo(Long.valueOf(part2)) : part1.compareToIgnoreCase(part2);
			if ( result != 0 )
				return result;
		}
		return 0;
	}
	
	// async task for connecting to server and get comic data from phone internal storage // run in non-UI thread
	class ConnectingToServerTask extends AsyncTask<String, Integer, String> {
		private String latestVersion = null;
		private String currentVersion = null;
		private String updateURL = null;
		/**
		 * Cleared when any step fails; onPostExecute then leaves out the decline button and skips
		 * the switch to view 2.
		 */
		private boolean loadingSuccess = true;
		protected String doInBackground(String... params) {
			String errorInfo = null;
			// get current android app version first
			currentVersion = getResources().getString(R.string.version);
			// try to retrive book mini android app latest version and app url first
			try {
				// get COMIC_BOOK_ID from AndroidManifest.xml metadata
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				// Bundle.getInt gives 0 for an absent key, while an application entry with no
				// metadata at all throws here and fails the load.
				BookShelf.currentComicBookID = appInfo.metaData.getInt("Comicbook_ID");
				BookShelf.currentComicBookChapterID = appInfo.metaData.getInt("Comicchapter_ID");
				// parse ad provider type
				Iman360SupportService.parseReleaseADProviderType(Iman360MiniActivity.this);
				
				publishProgress(10);
				// retrieve new version of comic app
				String[] versionInfos = BookCity.getInstance().retriveMiniAppVersion(BookShelf.currentComicBookID);
				// The first element is read as the latest version and the second as the update
				// URL; a null result leaves both null.
				if ( versionInfos != null ) {
					latestVersion = versionInfos[0];
					updateURL = versionInfos[1];
				}
				// An update is offered only when the server version is newer than
				// R.string.version, compared part by part, so "1.10" is newer than "1.9".
				if ( latestVersion == null || compareVersions(latestVersion, currentVersion) <= 0 )
					updateURL = null;
				publishProgress(20);
				// unpackage some assets into storage
				if ( !deInflateAssets() )
					throw new Exception();
				publishProgress(40);
				// load book from phone storage
				BookShelf.currentComicBook = BookShelf.getInstance().loadAComicBookFromCache(BookShelf.currentComicBookID);
				// get preface
				JSONObject comicPrefaceJson = BookCity.getInstance().retrieveComicBookPreface(BookShelf.currentComicBookID);
				if ( comicPrefaceJson != null ) {
					String updatedAtDate = comicPrefaceJson.getJSONObject("cartoon").getString("updated_at");
					// The timestamps are compared as strings ignoring case, so the cached book is
					// refreshed only when the fetched updated_at sorts after it; this matches time
					// order only when both use the same format.
					if ( BookShelf.currentComicBook.updateTime.compareToIgnoreCase(updatedAtDate) < 0 ) {
						// update book meta info
						JSONObject comicMetaJson = parseComicBookMetaJsonFromPreface(comicPrefaceJson);
						if ( comicMetaJson != null ) {
							// Both caches are rewritten before the reload, so the reloaded book
							// carries the new meta data and preface.
							BookShelf.currentComicBook.writePrefaceCache(comicPrefaceJson);	// only cache when preface update
							BookShelf.currentComicBook.writeJsonCache(comicMetaJson);
							BookShelf.currentComicBook = BookShelf.getInstance().loadAComicBookFromCache(BookShelf.currentComicBookID);	// reload book, preface changed!
						} 
					}
				}
				publishProgress(70);
				// load book preface either from online or local
				if ( comicPrefaceJson != null ) {
					if ( !BookShelf.currentComicBook.loadPrefaceFromJson(comicPrefaceJson) )
						throw new Exception("Bad retrieved comic preface data!");
				} else {
					if ( !BookShelf.currentComicBook.loadPrefaceCache() )	// fall back to the locally cached preface
						throw new Exception("Bad local comic preface data!");
				}
				publishProgress(80);
				// get chapter page info from our archive
				ComicChapter comicChapter = BookShelf.currentComicBook.getComicChapter(BookShelf.currentComicBookChapterID);
				// The chapter ID from the manifest must exist in the loaded preface; otherwise the
				// load fails with the generic error.
				if ( comicChapter == null )
					throw new Exception();
				else 
					BookShelf.currentComicChapter = comicChapter;
				if ( !comicChapter.loadPagesFromCache() ) {
					throw new Exception();
				}
				publishProgress(90);
				// load already read pages marker
				comicChapter.loadReadPageMarkCache();
				publishProgress(100);
			} catch (Exception e) {
				errorInfo = "应用程序格式错误, 无法启动应用程序!";
				e.printStackTrace();
			}
			// When an update URL is already known, the error dialog is skipped so onPostExecute
			// can offer the update instead.
			if ( errorInfo != null ) {
				loadingSuccess = false;
				if ( updateURL == null )
					showLoadingError(errorInfo);
			}
			return updateURL;
		}
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The modulo keeps any published value within 0 to 100.
			loadingProgressBar.setCurrentProgressValue(progress[0] % 101, true);// update loading progress bar
		}
		protected void onPostExecute(String urlResult) {
			super.onPostExecute(urlResult);
			// Reads the field rather than urlResult; both hold the same value because
			// doInBackground returns updateURL.
			if ( updateURL != null && latestVersion != null && currentVersion != null ) {
				StringBuffer sb = new StringBuffer();
				String currentVersionStr = getResources().getString(R.string.current_version_str);
				sb.append(currentVersionStr + ":");
				sb.append(currentVersion);
				String newVersionFound = getResources().getString(R.string.new_version_found);
				sb.append(", " + newVersionFound + ":");
				sb.append(latestVersion);
				String updateOrNot = getResources().getString(R.string.update_or_not);
				sb.append(", " + updateOrNot + "?");
				String updateTitle = getResources().getString(R.string.app_update_title);
				String updateYes = getResources().getString(R.string.update_yes);
				String updateNo = getResources().getString(R.string.update_no);
				AlertDialog.Builder builder = new AlertDialog.Builder(Iman360MiniActivity.this);
				builder.setTitle(updateTitle);
				builder.setMessage(sb.toString());
				builder.setPositiveButton(updateYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Iman360ActivitySwitch.switchToURLView(Iman360MiniActivity.this, updateURL, true);
					}				
				});
				// After a failed load only the update button is added, so the user cannot decline
				// and continue.
				if ( loadingSuccess )
					builder.setNegativeButton(updateNo, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Iman360ActivitySwitch.switchToView(Iman360MiniActivity.this, 2, null, true);
						}
					});
				Dialog dialog = builder.create();
				dialog.show();
			} else if ( loadingSuccess ) {
				// With no update to offer, a successful load goes straight to view 2; a failed one
				// has already shown the exit dialog.
				Iman360ActivitySwitch.switchToView(Iman360MiniActivity.this, 2, null, true);
			}
		}
	}//end of class ConnectingToServerTask
	
}
