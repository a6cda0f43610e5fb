/*
 * Shows two panels switched by a pair of tab buttons: a list of recommended apps and an FAQ scroll
 * view. On create it shows a loading dialog and starts a thread that asks BookCity for the
 * "android" recommended apps, passing a Handler. Messages reach the Handler on the UI thread,
 * dismiss the dialog and add app records to the adapter's list. Tapping an app that has a URL
 * opens it through switchToURLView. Back uses the brief screen's shared exit dialog.
 */
package com.quaviro.iman360Mini_545;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaviro.iman360Mini_545.comic.BookCity;
import com.quaviro.iman360Mini_545.service.Iman360SupportService;

import java.util.ArrayList;

public class Iman360FAQActivity extends Iman360ActivityBase {
	
	/**
	 * Mirrors which panel showRecommendedApp last made visible.
	 */
	private boolean isRecommendedAppShown=true;
	private ImageButton recommendAppBtn=null;
	private ImageButton faqBtn=null;
	private ListView recommendAppListView = null;
	private ScrollView faqScrollView = null;
	
	/**
	 * Same list object the adapter holds; only the UI-thread handler adds to it.
	 */
	protected ArrayList<Iman360RecommendAppInfo> recommendAppInfoArray = null;  
	protected Iman360MoreAppAdapter recommendedAppsAdapter = null;
	protected Handler recommendedAppsHandler = null;
	protected ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		LayoutInflater inflater = LayoutInflater.from(this);
		View faqView = inflater.inflate(R.layout.iman360_faq_view, null);
		setContentView(faqView);
		
		recommendAppBtn = (ImageButton)faqView.findViewById(R.id.recommend_app_btn);
		faqBtn = (ImageButton)faqView.findViewById(R.id.faq_btn);
		recommendAppListView = (ListView)faqView.findViewById(R.id.recommend_app_listview);
		faqScrollView = (ScrollView)faqView.findViewById(R.id.faq_scroll_view);
		
		//set click listener for button of [recommendAppBtn],[faqBtn]
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both buttons share one listener; view identity picks the panel, and any other
				// view is ignored.
				if(v == Iman360FAQActivity.this.recommendAppBtn){
					showRecommendedApp(true);
				}else if(v == Iman360FAQActivity.this.faqBtn){
					showRecommendedApp(false);
				}
			}
		};
		recommendAppBtn.setOnClickListener(clickListener);
		faqBtn.setOnClickListener(clickListener);
		
		// The recommended-apps panel is shown first.
		showRecommendedApp(true);  //default value
		
		recommendAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				Iman360MoreAppAdapter moreAppAdapter = (Iman360MoreAppAdapter)parent.getAdapter();
				Iman360RecommendAppInfo recomendAppInfo = (Iman360RecommendAppInfo)moreAppAdapter.getItem(position);
				// Records without a URL ignore the tap.
				if(recomendAppInfo.appURL != null){
					Iman360ActivitySwitch.switchToURLView(Iman360FAQActivity.this,recomendAppInfo.appURL,false);
				}
			}
		});
		recommendAppInfoArray = new ArrayList<Iman360RecommendAppInfo>();
		recommendedAppsAdapter = new Iman360MoreAppAdapter(recommendAppInfoArray);
		recommendAppListView.setAdapter(recommendedAppsAdapter);
	
		// The loading dialog stays until the first message from the fetch reaches the handler,
		// whatever its code, or until the screen is destroyed.
		progressDialog=ProgressDialog.show(this, null, "正在加载...");
		// Created in onCreate on the UI thread, so handleMessage runs there even though the fetch
		// thread sends the messages.
		this.recommendedAppsHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				progressDialog.dismiss();
				
				switch(msg.what){
				// OK carries one app record and adds it to the list; REFRESH carries nothing and
				// only refreshes.
				case BookCity.BOOKCITY_MSG_RETRIEVED_OK:
					Iman360RecommendAppInfo recommendedApp=(Iman360RecommendAppInfo)msg.obj;
					recommendAppInfoArray.add(recommendedApp);
					recommendedAppsAdapter.notifyDataSetChanged();
					break;
				case BookCity.BOOKCITY_MSG_RETRIEVED_REFRESH:
					recommendedAppsAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				
				}
			}
		};
		Thread recommendedAppsRetrieveThread = new Thread(){
			@Override
			public void run(){
				// Runs the fetch off the UI thread; results reach the screen only through
				// recommendedAppsHandler.
				BookCity.getInstance().retrieveRecommendedApps("android", recommendedAppsHandler);
				// This Thread has no target Runnable, so super.run() adds nothing.
				super.run();
			}			
		};
		recommendedAppsRetrieveThread.start();
		// Same banner lookup as the brief screen, placed in this layout's own ad container.
		View adView = Iman360SupportService.getBannerAdView(this,Iman360SupportService.releaseADProviderType);
		if(adView != null){
			LinearLayout adViewLinearLayout = (LinearLayout)this.findViewById(R.id.faq_adview_layout);
			adViewLinearLayout.addView(adView);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog in case no message arrived before the screen closed, so its window
		// isn't left on a destroyed activity.
		progressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handleEventByMe=false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Iman360ComicbookBriefActivity.showAppExitConfirmDialog(this);
			handleEventByMe=true;
		}
		else{
			handleEventByMe=super.onKeyDown(keyCode, event);
		}
		return handleEventByMe;	
	}
	
	/**
	 * Both buttons are reset to normal and both panels hidden first, then only the chosen pair is
	 * focused and shown, so exactly one panel is visible afterwards; INVISIBLE keeps the hidden
	 * panel's layout space.
	 */
	private void showRecommendedApp(boolean show){
		//recover the image of the button, update visibility of the components
		recommendAppBtn.setImageResource(R.drawable.recommend_app_btn_normal);
		faqBtn.setImageResource(R.drawable.faq_btn_normal);
		recommendAppListView.setVisibility(View.INVISIBLE);
		faqScrollView.setVisibility(View.INVISIBLE);
		
		isRecommendedAppShown = show;
		if(isRecommendedAppShown){
			recommendAppBtn.setImageResource(R.drawable.recommend_app_btn_focus);
			recommendAppListView.setVisibility(View.VISIBLE);
		}else{
			faqBtn.setImageResource(R.drawable.faq_btn_focus);
			faqScrollView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Holds a row's child views and is stored as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder{
		public ImageView recommendedAppIconIV=null; 
		public TextView recommendedAppNameTV=null;
		public TextView recommendedAppDescriptionTV=null;
	}
	/**
	 * Record carried by an OK message; appURL and appIcon may be null, and both cases are handled
	 * below.
	 */
	public static class Iman360RecommendAppInfo{
		public String appName=null;
		public String appDescription=null;
		public String appURL=null;
		public Drawable appIcon=null;
		
		public Iman360RecommendAppInfo(String appName,String appDescription,String appURL,Drawable appIcon){
			this.appName=appName;
			this.appDescription=appDescription;
			this.appURL=appURL;
			this.appIcon=appIcon;
		}
	}
	public class Iman360MoreAppAdapter extends BaseAdapter{
		ArrayList<Iman360RecommendAppInfo> data=null;
 
		public Iman360MoreAppAdapter(ArrayList<Iman360RecommendAppInfo> data){
			this.data=data;
		}
		@Override
		public int getCount() {
			// Positions from the ListView stay below this count, so position % size equals
			// position and an empty list asks for no items.
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position % this.data.size()); //simply repeat display
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are identified by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if(convertView!=null){
				// Every row this adapter inflates gets its holder as tag, so a recycled view
				// always has one.
				holder = (ViewHolder)convertView.getTag();
			}else{
				convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.more_app, null);
				holder = new ViewHolder();
				holder.recommendedAppNameTV=(TextView)convertView.findViewById(R.id.moreapp_name);
				holder.recommendedAppDescriptionTV=(TextView)convertView.findViewById(R.id.moreapp_description);
				holder.recommendedAppIconIV=(ImageView)convertView.findViewById(R.id.moreapp_icon);
				convertView.setTag(holder);
			}
			
			Iman360RecommendAppInfo item = this.data.get(position % this.data.size());
			holder.recommendedAppNameTV.setText(item.appName);
			holder.recommendedAppDescriptionTV.setText(item.appDescription);
			// A null icon falls back to the placeholder cover, so a recycled row never keeps the
			// previous row's icon.
			if(item.appIcon != null){
				holder.recommendedAppIconIV.setImageDrawable(item.appIcon);
			}else{
				holder.recommendedAppIconIV.setImageResource(R.drawable.comic_cover_placeholder);
			}
			
			return convertView;
		}
	}
}
