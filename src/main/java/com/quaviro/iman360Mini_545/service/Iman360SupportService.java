/*
 * Picks a banner ad provider from the app manifest's meta-data, then builds a banner view from the
 * matching ad SDK and attaches it to an activity. parseReleaseADProviderType stores the choice in
 * the static releaseADProviderType. getBannerAdView wraps the chosen SDK view in a horizontally
 * centred LinearLayout, and both add methods call it and place the result over the activity's
 * existing content. The add methods take the provider as an argument and never read
 * releaseADProviderType, so callers pass that field in after it has been parsed.
 */
package com.quaviro.iman360Mini_545.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.domob.android.ads.DomobAdView;

import com.admogo.AdMogoLayout;
import com.adwo.adsdk.AdwoAdView;

public class Iman360SupportService {
	
	public static final int AD_DOMOB = 0;
	public static final int AD_BAIDU = 1;
	public static final int AD_MOBWIN = 2;
	public static final int AD_ADWO = 3;
	public static final int AD_ADSMOGO = 4;

	/**
	 * Stays AD_ADSMOGO unless parseReleaseADProviderType finds one of its five ids; any other id
	 * leaves the value unchanged.
	 */
	public static int releaseADProviderType = AD_ADSMOGO; // default to adsmogo //

	public static void initSplashADView(Context ctx, int ad_provider){
	}
	
	public static void finalizeSplashADView(int ad_provider){
	}

	public static void parseReleaseADProviderType(Context ctx){
		String providerID_key = "Adprovider_ID";
		String id = getAppInfoMetaData(ctx, providerID_key);
		
		// Matching ignores case, so "ADS_ADWO" selects AD_ADWO as well.
		if(id.equalsIgnoreCase("ads_domob")){
			releaseADProviderType = AD_DOMOB;
		} else if(id.equalsIgnoreCase("ads_baidu")){
			releaseADProviderType = AD_BAIDU;
		} else if(id.equalsIgnoreCase("ads_mobwin")){
			releaseADProviderType = AD_MOBWIN;
		} else if(id.equalsIgnoreCase("ads_adwo")){
			releaseADProviderType = AD_ADWO;
		} else if(id.equalsIgnoreCase("ads_mogo")){
			releaseADProviderType = AD_ADSMOGO;
		}
	}
	
	/**
	 * Reads a string from the meta-data of the application's manifest entry. A missing key makes
	 * Bundle.getString return null, and any exception, including one from a null metaData bundle,
	 * is printed and also gives null.
	 */
	public static String getAppInfoMetaData(Context ctx, String key){
		String strMsg = null;
		try {
			ApplicationInfo appInfo = 
				ctx.getPackageManager().getApplicationInfo(ctx.getPackageName()
						, PackageManager.GET_META_DATA);
			strMsg = appInfo.metaData.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strMsg;
	}
	
	/**
	 * Returns null when no SDK view was built. That happens only in the Domob, Adwo and default
	 * branches, when their id key is missing from the meta-data; the Baidu and MobWin branches
	 * need no key.
	 */
	public static View getBannerAdView(Activity activity, int ad_provider){
		LinearLayout ad_layout = new LinearLayout(activity);
	
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ad_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		ad_layout.setBackgroundColor(Color.TRANSPARENT);
		
		View adView = null;
		
		switch(ad_provider){
		case AD_BAIDU:{
			com.baidu.mobads.AdView banner = new com.baidu.mobads.AdView(activity, com.baidu.mobads.AdType.IMAGE); 
			banner.setGravity(Gravity.CENTER_HORIZONTAL);
			adView = banner;
		}
			break;
		case AD_DOMOB:{
			String pid = Iman360SupportService.getAppInfoMetaData(activity, "DOMOB_PID");
			if(pid != null){
				DomobAdView banner = new DomobAdView(activity, pid, "320x50");
				banner.setGravity(Gravity.CENTER_HORIZONTAL);
				adView = banner;
			}
		}
			break;
		case AD_MOBWIN:{
	    	com.tencent.mobwin.AdView default_banner = new com.tencent.mobwin.AdView(activity);
	    	default_banner.setGravity(Gravity.CENTER_HORIZONTAL);
	    	adView = default_banner;
		}
			break;
		case AD_ADWO:{
			String pid = Iman360SupportService.getAppInfoMetaData(activity, "Adwo_PID");
			if(pid != null){
				AdwoAdView bannerView = new AdwoAdView(activity, pid, false, 30);
				bannerView.setGravity(Gravity.CENTER_HORIZONTAL);
				adView = bannerView;
			}
		}
			break;
		// Covers AD_ADSMOGO and any unrecognised provider value.
		default:{
			String pid = Iman360SupportService.getAppInfoMetaData(activity, "ADMOGO_ID");
			if(pid != null){
				AdMogoLayout bannerView = new AdMogoLayout(activity, pid, true);
				adView = bannerView;
			}
		}
			break;
		}
		
		if(adView != null){
			ad_layout.addView(adView, param);
		} else { // no ad view available //
			ad_layout = null;
		}
		return ad_layout;
	}
	
	/**
	 * Adds the wrapper as an extra content view, full width and wrapped height, and returns true
	 * only when a banner was built.
	 */
	public static boolean addBannerAdView(Activity activity, int ad_provider){
		
		boolean bfallback = false;
		
		View ad_layout = getBannerAdView(activity, ad_provider);
		
		if(ad_layout != null){
			ViewGroup.LayoutParams m_adlayparam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		
			activity.addContentView(ad_layout,  m_adlayparam);
			bfallback = true;
		}
		return bfallback;
	}
	
	public static boolean addBannerAdViewV2(Activity activity, int ad_provider){
		boolean bfallback = false;
		
		View ad_layout = getBannerAdView(activity, ad_provider);
		if(ad_layout != null){
			RelativeLayout landGridBgLay = new RelativeLayout(activity);
    		RelativeLayout.LayoutParams landGridBgLayParam = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.FILL_PARENT, 
    				RelativeLayout.LayoutParams.FILL_PARENT);
    		landGridBgLay.setLayoutParams(landGridBgLayParam);
    		
    		// ad params: aligned to the bottom, centered //
    		RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT, 
    				RelativeLayout.LayoutParams.WRAP_CONTENT); // layout param
    		adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		adParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    		// The params must be set on the wrapper here, because the addView call on the next
    		// step passes no params and so keeps the child's own layout params.
    		ad_layout.setLayoutParams(adParam);
    		
    		landGridBgLay.addView(ad_layout);
    		ViewGroup.LayoutParams param = 
    			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    		// The full-screen RelativeLayout is added on top of the activity's content, so the
    		// banner is placed inside it by the rules above; false is returned when no banner was
    		// built.
    		activity.addContentView(landGridBgLay, param);
    		
			bfallback = true;
		}
		
		return bfallback;
	}
}
