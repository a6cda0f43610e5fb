/*
 * Fetches comic-app data from the configured REST service. Each request names a controller in "c",
 * an action in "a", and an id or type. The JSON replies are parsed and returned to the caller
 * either as return values or as Handler messages whose what is one of the three BOOKCITY_MSG
 * codes. Preface and chapter replies are written into ComicBook and ComicChapter objects, with the
 * book looked up in the BookShelf singleton. The singleton also owns a two-thread pool that
 * downloads recommended-app icons after their entries have been announced.
 */
package com.quaviro.iman360Mini_545.comic;

import android.os.Handler;
import android.os.Message;

import com.quaviro.iman360Mini_545.Iman360FAQActivity;
import com.quaviro.iman360Mini_545.config.Iman360Config;
import com.quaviro.iman360Mini_545.service.Iman360NetworkService;
import com.quaviro.iman360Mini_545.service.Iman360RestfulService;
import com.quaviro.iman360Mini_545.service.Iman360RestfulService.ResuestMethod;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCity {
	/**
	 * Message codes: OK (1) carries the result object (an app info, a ComicBook or a
	 * ComicChapter), FAILED (0) carries the book or chapter or nothing, and REFRESH (2) carries no
	 * object.
	 */
	public static final int BOOKCITY_MSG_RETRIEVED_OK = 1;
	public static final int BOOKCITY_MSG_RETRIEVED_FAILED = 0;
	public static final int BOOKCITY_MSG_RETRIEVED_REFRESH = 2;
	
	private static volatile BookCity instance=null;
	/**
	 * Shared by every retrieveRecommendedApps call on the singleton, so at most two icon downloads
	 * run at once and the rest wait in the pool's queue.
	 */
	ExecutorService executorThreadPool = Executors.newFixedThreadPool(2);
	
	private BookCity(){
	}
	
	/**
	 * Double-checked lock on a volatile instance; the check inside the lock keeps two racing
	 * first callers from both constructing.
	 */
	public static BookCity getInstance(){
		if(instance==null)
			synchronized (BookCity.class) {
				if(instance==null)
					instance = new BookCity();
			}
		
		return instance;
	}
	
	/**
	 * {[version,appUrl]} ,null is returned when exception happens.
	 */
	public String[] retriveMiniAppVersion(int bookID){
		Iman360RestfulService retriever = new Iman360RestfulService(Iman360Config.restfulServiceURL);
		retriever.addParam("c", "mobiles");
		retriever.addParam("a", "version");
		// The type is built from the id, so bookID 545 sends "android-mini-545".
		retriever.addParam("type", ("android-mini-"+bookID));
			
		String[] versionAppURLStrs = null;
		try {
			retriever.execute(ResuestMethod.POST);
			String responce = retriever.getResponse();	
			JSONObject jResultObj = new JSONObject(responce);
			String appVersion = jResultObj.getString("version");
			String appUrl = jResultObj.getString("url");
			versionAppURLStrs = new String[] {appVersion,appUrl};
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionAppURLStrs;
	}
	
	
	public void retrieveRecommendedApps(String device,final Handler handler){
		Iman360RestfulService retriever = new Iman360RestfulService(Iman360Config.restfulServiceURL);
		retriever.addParam("c", "market");
		retriever.addParam("a", "recommended_apps");
		retriever.addParam("type", "android");
		
		try {
			retriever.execute(ResuestMethod.POST);
			String responce = retriever.getResponse();	
			JSONObject jResultObj = new JSONObject(responce);
			JSONArray jappsArray = jResultObj.getJSONArray("apps");
			
			// Entries are reported one by one. If element i is not an object, getJSONObject throws
			// outside the inner try, so OK messages already sent for earlier apps stand and FAILED
			// follows.
			for (int i = 0; i < jappsArray.length(); i++) {
				JSONObject jappObj = jappsArray.getJSONObject(i);
				try {
					String appName = jappObj.getString("app_name");
					final String appIconUrl = jappObj.getString("app_icon");
					String appUrl = jappObj.getString("app_url");
					String appDescription = jappObj.getString("app_description");
					
					// The icon starts as null and is filled in later by the pool task.
					final Iman360FAQActivity.Iman360RecommendAppInfo appInfo = new Iman360FAQActivity.Iman360RecommendAppInfo(appName, appDescription, appUrl, null);
					// The icon task is queued before the OK message is sent, and nothing orders
					// the two, so a REFRESH can reach the handler before or after its entry's OK.
					executorThreadPool.execute(new Runnable() {
						
						@Override
						public void run() {
							// Runs on a pool thread. REFRESH carries no object, so the receiver
							// must redraw from the app infos it already got through OK messages.
							appInfo.appIcon = Iman360NetworkService.getInstance().fetchDrawable(appIconUrl);
							if(handler!=null){
								Message msg = handler.obtainMessage(BOOKCITY_MSG_RETRIEVED_REFRESH, null);
								handler.sendMessage(msg);
							}
						}
					});
					
					if(handler!=null){
						Message msg = handler.obtainMessage(BOOKCITY_MSG_RETRIEVED_OK, appInfo);
						handler.sendMessage(msg);
					}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				Message msg = handler.obtainMessage(BOOKCITY_MSG_RETRIEVED_FAILED);
				handler.sendMessage(msg);
			}
		}
		
	}
	
	/**
	 * Returns the parsed preface, or null on an empty body or on any exception. Nothing is cached
	 * and BookShelf is not touched.
	 */
	public JSONObject retrieveComicBookPreface(int comicBookID){
		try {
			Iman360RestfulService retriever = new Iman360RestfulService(Iman360Config.restfulServiceURL);
			retriever.addParam("c", "cartoons");
			retriever.addParam("a", "view");
			retriever.addParam("id", String.valueOf(comicBookID));
			
			retriever.execute(ResuestMethod.POST);
			String responce = retriever.getResponse();
			if (responce.length() > 0) {
				return new JSONObject(responce);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Must call this method from a separate AsyncTask.
	 */
	public boolean retrieveComicBookPreface(int comicBookID,Handler handler){
		// Only a book already registered in BookShelf can be refreshed. An unknown id returns
		// false without sending any message.
		ComicBook cb = BookShelf.getInstance().getComicBook(comicBookID);
		if(cb!=null){
			try {
				Iman360RestfulService retriever = new Iman360RestfulService(Iman360Config.restfulServiceURL);
				retriever.addParam("c", "cartoons");
				retriever.addParam("a", "view");
				retriever.addParam("id", String.valueOf(comicBookID));
				
				retriever.execute(ResuestMethod.POST);
				String responce =retriever.getResponse();
				// An empty body skips the cache write but still reports OK and returns true,
				// leaving the book's earlier cache in place.
				if(responce.length()>0){
					JSONObject jResultObj = new JSONObject(responce);
					cb.writePrefaceCache(jResultObj);
				}
				
				if(handler!=null){
					Message msg = handler.obtainMessage(BOOKCITY_MSG_RETRIEVED_OK,cb);
					handler.sendMessage(msg);
				}
				return true;
			} catch (Exception e) {
				if(handler!=null){
					Message msg = handler.obtainMessage(BOOKCITY_MSG_RETRIEVED_FAILED,cb);
					handler.sendMessage(msg);
				}
			}
		}
		
		return false;
	}
	
	public boolean retrieveComicBookChapterPages(ComicChapter chapter,Handler handler){
		if(chapter!=null){
			Iman360RestfulService retriever = new Iman360RestfulService();
			retriever.setURL(Iman360Config.restfulServiceURL);
			retriever.reset();
			retriever.addParam("c", "cartoons");
			retriever.addParam("a", "section");
			retriever.addParam("id", String.valueOf(chapter.id));
			
			try {
				retriever.execute(ResuestMethod.POST);
				String responce =retriever.getResponse();
				//Might throw Exception!!
				JSONObject jResultObject = new JSONObject(responce); 
				
				// The cache is written before the pages are loaded, so a parsed reply stays on
				// disk even if loadPagesFromJson throws and FAILED is then sent.
				chapter.writePagesJsonCache(jResultObject);
	        	chapter.loadPagesFromJson(jResultObject);
	        	
	        	if(handler!=null){
	        		Message msg = handler.obtainMessage(BOOKCITY_MSG_RETRIEVED_OK,chapter);
	    			handler.sendMessage(msg);
	    		}
	        	return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Reached for a null chapter (FAILED then carries null) or after any exception in the
		// request or parse.
		if(handler!=null){
    		Message msg = handler.obtainMessage(BOOKCITY_MSG_RETRIEVED_FAILED,chapter);
			handler.sendMessage(msg);
		}
		
		return false;
	}
}
