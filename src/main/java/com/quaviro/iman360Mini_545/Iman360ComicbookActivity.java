/*
 * Shows the chapters of the comic book whose id arrives in the intent extras, looked up on the
 * shared BookShelf. The title and intro are filled, the intro panel is sized to its text, and a
 * background task then loads the preface cache and the sorted chapters. The chapters are added to
 * the adapter's list on the UI thread, and the progress bar is hidden when the task ends. Tapping
 * a chapter whose pages load from cache opens screen code 8 with bookID and chapterID. A row's
 * delete button stores its chapter in toRemoveChapter, asks for confirmation, then resets the
 * chapter's page flags and clears its cache files.
 */
package com.quaviro.iman360Mini_545;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaviro.iman360Mini_545.adapter.ComicChapterAdapter;
import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.comic.ComicBook;
import com.quaviro.iman360Mini_545.comic.ComicChapter;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.util.ArrayList;

public class Iman360ComicbookActivity extends Iman360ActivityBase {
	
	private ListView chapterListContainer=null;
	/**
	 * Same list object the adapter was built with; it is only added to on the UI thread.
	 */
	private ArrayList<ComicChapter> comicChapterList = null;
	public ComicChapterAdapter comicChaptersAdapter=null;
	private ProgressBar comicBookViewProgressBar = null;
	private ComicBook thisBook = null;
	/**
	 * Set by a row's delete button before the confirm dialog opens, read when OK is pressed, and
	 * set back to null by Cancel.
	 */
	private ComicChapter toRemoveChapter = null;
	
	/**
	 * Starts true and is flipped by each click on the fold button, matching the intro scroll
	 * view's visibility.
	 */
	private boolean isComicBookIntroPanelVisible=true; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		// Stays -1 when the intent has no extras and is passed as is to BookShelf; with extras but
		// no "id" key, Bundle.getInt gives 0.
		int id = -1;
		if(bundle!=null)
		{
			id = bundle.getInt("id");
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View comicBookView = inflater.inflate(R.layout.comicbook_view, null);
		setContentView(comicBookView);
		
		TextView comicBookTitle = (TextView)comicBookView.findViewById(R.id.comicbook_view_title_text);
		
		this.chapterListContainer = (ListView)comicBookView.findViewById(R.id.comicbook_view_list_container);
		this.comicBookViewProgressBar = (ProgressBar)comicBookView.findViewById(R.id.comicbook_view_progressbar);
		
		final ScrollView comicBookIntroScrollView = (ScrollView)comicBookView.findViewById(R.id.comicbook_intro_scrollview);
		TextView comicBookIntroTextView = (TextView)comicBookView.findViewById(R.id.comicbook_intro_textview);
		final ImageButton comicIntroFoldOffBtn = (ImageButton)comicBookView.findViewById(R.id.fold_off_intro_btn);
		
		comicIntroFoldOffBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				float angle=0f;
				boolean isVisible = true;
				
				// Hiding turns the button 180 degrees around its centre; showing uses an end angle
				// of 0; fillAfter keeps the end angle once the 200 ms run ends.
				if(isComicBookIntroPanelVisible){
					comicBookIntroScrollView.setVisibility(View.GONE);
					angle = 180;
					isVisible=false;
				}else{
					comicBookIntroScrollView.setVisibility(View.VISIBLE);
					angle = 0;
					isVisible=true;
				}
				RotateAnimation an = new RotateAnimation(0f,angle,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				an.setDuration(200);
				an.setFillAfter(true);
				comicIntroFoldOffBtn.setAnimation(an);
				
				isComicBookIntroPanelVisible = isVisible;
			}
		});
		
		//set click listener for delete button in the list item
		View.OnClickListener comicChapterDeleteBtnOnClick =new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The cast means the adapter must have tagged each delete button with its row's
				// ComicChapter.
				ImageButton comicChapterDeleteBtn = (ImageButton)v;
				
				toRemoveChapter = (ComicChapter)comicChapterDeleteBtn.getTag();
				showComicRemoveConfirmDialog();
			}
		};

		comicChapterList = new ArrayList<ComicChapter>();
		// The adapter keeps this list, so chapters added to it later only need a notify, not a new
		// adapter.
		comicChaptersAdapter = new ComicChapterAdapter(this,comicChapterList,comicChapterDeleteBtnOnClick);
		
		this.chapterListContainer.setAdapter(comicChaptersAdapter);
		this.chapterListContainer.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				ComicChapterAdapter chapterAdapter = (ComicChapterAdapter)parent.getAdapter();
				ComicChapter chapter = (ComicChapter)chapterAdapter.getItem(position);
				// Chapters with no owner book, or whose pages can't be loaded from cache, ignore
				// the tap.
				if(chapter!=null && chapter.ownerBook!=null){
					if(chapter.isPagesLoadableFromCache())
					{
						Bundle bundle = new Bundle();
						bundle.putInt("bookID", chapter.ownerBook.id);
						bundle.putInt("chapterID", chapter.id);
						
						Iman360ActivitySwitch.switchToView((Activity)parent.getContext(), 8, bundle,false);
					}
				}
			}
		});
		
		this.thisBook = BookShelf.getInstance().getComicBook(id);
		// With no matching book no load task starts, so the list stays empty and nothing here
		// hides the progress bar.
		if(this.thisBook!=null){
			comicBookTitle.setText(this.thisBook.comicBookName);
			
			comicBookIntroTextView.setText(this.thisBook.description);
			final Drawable introBgImg = getResources().getDrawable(R.drawable.comic_book_intro_bg);
			//adjust height of comic book introduction panel to its content
			Display screenDisplay = Iman360Util.getScreenDisplay();
			int lineHeight = comicBookIntroTextView.getLineHeight();
			TextPaint paint = comicBookIntroTextView.getPaint();
			Rect bounds = new Rect();
			paint.getTextBounds(this.thisBook.description, 0, this.thisBook.description.length(), bounds);
			int strWidth =bounds.width();
			int strHeight= bounds.height();
			
			// Estimated lines are the text's pixel width over the screen width less 10, plus one,
			// plus countLines of the text; e.g. width 1500 on a 480 screen gives 1500/470 = 3, +1
			// = 4, and if countLines gives 2 the total is 6.
			int linesNum = (strWidth/(screenDisplay.getWidth()-10)+1) + Iman360Util.countLines(this.thisBook.description);
			
			// Each line gets the larger of glyph-bounds height and line height, plus 4; e.g. 6
			// lines with heights 20 and 28 give 6 × 32 = 192 px.
			int tvAreaHeight =linesNum * Math.max(strHeight+4, lineHeight+4);
			// The height is capped at the intro background's intrinsic height, e.g. 192 becomes
			// 150 if the image is 150 px tall, and the scroll view scrolls the rest.
			comicBookIntroScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,Math.min(tvAreaHeight, introBgImg.getIntrinsicHeight())));
			comicBookIntroScrollView.setVisibility(View.VISIBLE);
			comicBookTitle.setText(this.thisBook.comicBookName);
			
			new AsyncTask<String,Integer,String>(){
				@Override
				protected String doInBackground(String... params) {
					// The preface cache is loaded only while the book's isPrefaceLoaded flag is
					// false.
					if(!Iman360ComicbookActivity.this.thisBook.isPrefaceLoaded){
						Iman360ComicbookActivity.this.thisBook.loadPrefaceCache();
					}
					// The sort runs on this background thread; only adding to the list is posted
					// to the UI thread.
					setComicBookChaptersListView();
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Runs on the UI thread after doInBackground; the addAll was posted there
					// before this result.
					Iman360ComicbookActivity.this.comicBookViewProgressBar.setVisibility(View.GONE);
					Iman360ComicbookActivity.this.comicChaptersAdapter.notifyDataSetChanged();
				}
			}.execute((String[])null);
			
			
		}
	}
	
	/**
	 * fill the chapter list with this book's chapters ordered by sort rank.
	 */
	private void setComicBookChaptersListView(){
		if(this.thisBook!=null){
			final ArrayList<ComicChapter> rankSortedComicChapters=this.thisBook.getComicChaptersOrderedBySortrank();
			runOnUiThread(new Runnable(){
				public void run(){
					// Changed on the UI thread, the thread on which the ListView reads the list
					// through the adapter.
					comicChapterList.addAll(rankSortedComicChapters);
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//refresh current page
		if(this.comicChaptersAdapter!=null
				&& this.comicChapterList!=null 
				&& this.comicChapterList.size()>0)this.comicChaptersAdapter.notifyDataSetInvalidated();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called only when an adapter exists, so the adapter's finishDownloadingPeekingDaemon runs
		// when the screen is destroyed.
		if(this.comicChaptersAdapter!=null)
			this.comicChaptersAdapter.finishDownloadingPeekingDaemon();	
	}
	
	/**
	 * raise a pop-up dialog window to confirm user whether to delete a comic book chapter.
	 */
	private void showComicRemoveConfirmDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// toRemoveChapter is read without a check, so it must be set before this dialog is built.
		builder.setTitle("您确认要删除漫画章节:"+this.toRemoveChapter.chapterName);
		builder.setIcon(R.drawable.commicbook_listitem_delete_btn);
		builder.setPositiveButton(R.string.okay_label,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				removeComicChapter();
			}
		});
		builder.setNegativeButton(R.string.cancel_label,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				Iman360ComicbookActivity.this.toRemoveChapter=null;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * remove a comic book chapter.
	 */
	private void removeComicChapter(){
		if(this.toRemoveChapter!=null){

			// The chapter is marked as neither downloaded nor loaded, with its current page rank
			// reset, before the adapter redraws its row.
			this.toRemoveChapter.isPagesDownloaded=false;
			this.toRemoveChapter.isPagesLoaded=false;
			this.toRemoveChapter.resetCurrentPageSortRank();
			this.comicChaptersAdapter.notifyDataSetChanged();
			
			//remove comic chapter's file from cache
			BookShelf.getInstance().cleanComicChapterFromCache(toRemoveChapter.ownerBook.id, toRemoveChapter.id);
		}
	}
}
