package com.quaviro.iman360Mini_545.service;

import android.graphics.drawable.Drawable;

import com.quaviro.iman360Mini_545.config.Iman360Config;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Lazily created singleton that downloads images and caches both decoded drawables and the local
 * paths already written for each URL.
 */
public class Iman360NetworkService {
	private static Iman360NetworkService instance = null;
	
	/**
	 * Soft references let the VM reclaim decoded drawables under memory pressure; entries whose
	 * referent is gone are removed and fetched again.
	 */
	private Hashtable<String, SoftReference<Drawable>> imageDrawableCacheHt = 
		new Hashtable<String, SoftReference<Drawable>>(); // cache the image drawable //
	
	/**
	 * Maps a lower-cased URL to the relative path it was last saved to, so a second save of the
	 * same image becomes a local file copy.
	 */
	private Hashtable<String, String> imageLocalPathCacheHt = 
		new Hashtable<String, String>(); // cache image path //

	/**
	 * Synchronized, so two threads calling this at the same time get the same instance.
	 */
	public static synchronized Iman360NetworkService getInstance(){
		if(instance == null){
			instance = new Iman360NetworkService();
		}
		return instance;
	}

	private Iman360NetworkService(){

	}
	
	/**
	 * Returns false on null arguments or any fetch or write failure; only a successful save
	 * records the URL in the path cache.
	 */
	public synchronized boolean downloadImage(String urlStr, String localPath){
		if(urlStr == null || localPath == null){
			return false;
		}
		// URLs are lower-cased so cache lookups ignore case; the request uses the URL as given.
		String url = urlStr.toLowerCase();
		
		String locPath = imageLocalPathCacheHt.get(url);
		
		// A failed cached copy falls through to a network download instead of returning false.
		if(locPath != null){ // read from the local path and write to directly
			File fh = Iman360Util.testifyFile(locPath);
			
			File saveFile = Iman360Util.prepareFile(localPath);

			if(fh != null && saveFile != null){
				if(Iman360Util.copyFile(fh, saveFile)){
					return true;
				}
			}
		}
		
		// get from the http/https //
		try {
			InputStream is = fetch(urlStr);
			
			if(is != null){
				// persist the image //
				boolean isSave = Iman360Util.writeInputstreamToFile(is, localPath);
	
				if(isSave == false){
					return false;
				} else {
					// Recorded only after the write succeeds, so a partial download never becomes
					// a copy source.
					imageLocalPathCacheHt.put(url, localPath);
					return true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null for a null or empty URL or when the fetch fails; only the cache key is
	 * lower-cased, the request uses the URL as given.
	 */
	public synchronized Drawable fetchDrawable(String urlStr) {
		Drawable imageDrawable = null;
		if(urlStr == null || urlStr.length() <= 0){
			return imageDrawable;
		}
		
		String url = urlStr.toLowerCase();
		
		SoftReference<Drawable> drawableSR = imageDrawableCacheHt.get(url);
		
		if(drawableSR != null){
			imageDrawable = drawableSR.get();
		}
		
		if(imageDrawable == null){
			// Drops an entry whose drawable was reclaimed; the new drawable is not stored back
			// into the cache here.
			imageDrawableCacheHt.remove(url);
			try {
				InputStream is = fetch(urlStr);
				imageDrawable = Drawable.createFromStream(is, "src");
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				imageDrawable = null;
			} catch (IOException e) {
				e.printStackTrace();
				imageDrawable = null;
			}
		}
		return imageDrawable;
	}
	
	/**
	 * Each call builds a new client with the configured connect and read timeouts and hands the
	 * open entity stream to the caller, who must close it. An answer other than 200 throws.
	 */
	private InputStream fetch(String urlStr) throws MalformedURLException, IOException {
	    HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Iman360Config.connectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, Iman360Config.socketTimeOut);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet request = new HttpGet(urlStr);
	    HttpResponse response = httpClient.execute(request);
		if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + urlStr);
		}
	    return response.getEntity().getContent();
	}
}
