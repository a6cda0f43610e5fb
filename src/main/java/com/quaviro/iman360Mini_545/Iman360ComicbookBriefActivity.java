/*
 * Shows a summary of the current comic book and chapter, read from BookShelf's static current
 * fields, with a read-now button, an optional website button and a banner ad. Each image button
 * swaps between focus and normal images in a touch listener. The listener returns false, so the
 * click listeners still fire. Back opens an exit confirm dialog; the static
 * showAppExitConfirmDialog is also used by the FAQ screen.
 */
package com.quaviro.iman360Mini_545;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.config.Iman360Config;
import com.quaviro.iman360Mini_545.service.Iman360SupportService;

public class Iman360ComicbookBriefActivity extends Iman360ActivityBase {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		LayoutInflater inflater = LayoutInflater.from(this);
		View comicBookView = inflater.inflate(R.layout.comicbook_briefview, null);
		setContentView(comicBookView);
		
		TextView comicBookViewTitle= (TextView)comicBookView.findViewById(R.id.comicbook_view_title_text);
		// BookShelf.currentComicBook and currentComicChapter are read without null checks, so both
		// must be set before this screen opens.
		comicBookViewTitle.setText(BookShelf.currentComicBook.comicBookName+"-"+BookShelf.currentComicChapter.chapterName);
		
		TextView authorNameTextView = (TextView)comicBookView.findViewById(R.id.item_info_author_value);
		authorNameTextView.setText(BookShelf.currentComicBook.author);

		TextView statusTextView=(TextView)comicBookView.findViewById(R.id.item_info_status_value);
		// Status label chosen from the book's isFinished flag.
		statusTextView.setText(BookShelf.currentComicBook.isFinished?"已完结":"连载中");
		
		TextView latestUpdateTextView = (TextView)comicBookView.findViewById(R.id.item_info_latest_update_to_value);
		latestUpdateTextView.setText(BookShelf.currentComicBook.latestChapterTitle);
		
		TextView latestUpdateTimeTextView = (TextView)comicBookView.findViewById(R.id.item_info_latest_update_time_value);
		latestUpdateTimeTextView.setText(BookShelf.currentComicBook.updateTime);
		
		TextView comicBookIntroTextView = (TextView)comicBookView.findViewById(R.id.comicbook_introduction_textview);
		comicBookIntroTextView.setText(BookShelf.currentComicBook.description);
		
		ImageButton readNowBtn = (ImageButton)comicBookView.findViewById(R.id.readnow_imgbutton);
		readNowBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Bundle bundle = new Bundle();
				// The ids come from BookShelf's current id fields, separate from the current
				// objects used for display above.
				bundle.putInt("bookID", BookShelf.currentComicBookID);
				bundle.putInt("chapterID", BookShelf.currentComicBookChapterID);
				
				// Opens screen code 8 with the same bundle keys as a chapter tap on the chapter
				// list screen.
				Iman360ActivitySwitch.switchToView(Iman360ComicbookBriefActivity.this, 8, bundle, false);			
			}
		});
		readNowBtn.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				boolean hanleEventByMe=false;
				// getActionMasked strips the pointer index, so a second finger's press arrives as
				// ACTION_POINTER_DOWN.
				int actionMask=event.getActionMasked();
				ImageButton readNowBtn=(ImageButton)v;
				// Down and pointer-down show the focus image, move keeps the current one, and any
				// other action, such as up, cancel or pointer-up, restores the normal image.
				switch(actionMask){
				case MotionEvent.ACTION_DOWN:
					readNowBtn.setImageResource(R.drawable.readnow_focus);
					readNowBtn.invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					readNowBtn.setImageResource(R.drawable.readnow_focus);
					readNowBtn.invalidate();
					break;
				default:
					readNowBtn.setImageResource(R.drawable.readnow_normal);
					readNowBtn.invalidate();
					break;
				}
				// Returning false leaves the event to the button, so the click listener still runs
				// on release.
				return hanleEventByMe;
			}
		});
		
		ImageButton gotoIman360WebsiteBtn  = (ImageButton)comicBookView.findViewById(R.id.goto_iman360_website_btn);
		gotoIman360WebsiteBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Screen code 12 with no extras; the last argument is true here, unlike the
				// read-now switch.
				Iman360ActivitySwitch.switchToView(Iman360ComicbookBriefActivity.this, 12, null, true);
			}
		});
		gotoIman360WebsiteBtn.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				boolean hanleEventByMe=false;
				int actionMask=event.getActionMasked();
				ImageButton gotoIman360WebsiteBtn=(ImageButton)v;
				switch(actionMask){
				case MotionEvent.ACTION_DOWN:
					gotoIman360WebsiteBtn.setImageResource(R.drawable.goto_iman360_focus);
					gotoIman360WebsiteBtn.invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					gotoIman360WebsiteBtn.setImageResource(R.drawable.goto_iman360_focus);
					gotoIman360WebsiteBtn.invalidate();
					break;
				default:
					gotoIman360WebsiteBtn.setImageResource(R.drawable.goto_iman360_normal);
					gotoIman360WebsiteBtn.invalidate();
					break;
				}
				return hanleEventByMe;
			}
		});
		// if control variable of [showIman360websiteAd] is false, we do not show Website-Ad on the page.
		if(!Iman360Config.showIman360websiteAd){
			// GONE also frees the button's space in the layout.
			gotoIman360WebsiteBtn.setVisibility(View.GONE);
		}
		// The banner is requested for the release ad provider type; a null result leaves the ad
		// layout empty.
		View adView = Iman360SupportService.getBannerAdView(this,Iman360SupportService.releaseADProviderType);
		if(adView != null){
			// Looked up from the activity, whose content view is comicBookView after
			// setContentView.
			LinearLayout adViewLinearLayout = (LinearLayout)this.findViewById(R.id.adview_layout);
			adViewLinearLayout.addView(adView);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handleEventByMe=false;
		
		// Back is consumed here, so it never finishes the activity directly; only the dialog's OK
		// leaves the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAppExitConfirmDialog(this);
			handleEventByMe=true;
		}
		else{
			handleEventByMe=super.onKeyDown(keyCode, event);
		}
		return handleEventByMe;	
	}
	
	/**
	 * Static so any screen can show the same dialog with its own Context, which the OK handler
	 * captures to exit the app.
	 */
	public static void showAppExitConfirmDialog(final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String exitAppTitle = context.getResources().getString(R.string.exit_app_title);
		String exitAppMsg = context.getResources().getString(R.string.exit_app_msg);
		builder.setTitle(exitAppTitle);
		builder.setMessage(exitAppMsg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.okay_label,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
	            //exit the whole app
				Iman360MiniActivity.exitApp(context);
	        }
		});
		// A null listener makes Cancel only dismiss the dialog.
		builder.setNegativeButton(R.string.cancel_label,null);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
