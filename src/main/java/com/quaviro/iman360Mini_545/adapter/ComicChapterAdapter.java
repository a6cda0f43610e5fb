/*
 * Binds a list of comic chapters to rows that show the chapter name, a last-read page note, and
 * read, download, delete or progress controls picked from each chapter's download state. Tapping
 * download queues a DownloadChapterAsyncTask in a static map that every adapter shares. A task
 * starts only when no other task is started or finishing, and each task that ends starts one
 * queued task from onPostExecute. A per-adapter watcher thread polls the percent of watched tasks
 * to drive the progress bars. When a task reaches 100, it posts to the handler to swap in the read
 * or download button, show a toast and drop the task from the map; finishDownloadingPeekingDaemon
 * stops that watcher.
 */
package com.quaviro.iman360Mini_545.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.ImageViewProgressBar;
import com.quaviro.iman360Mini_545.Iman360ActivitySwitch;
import com.quaviro.iman360Mini_545.R;
import com.quaviro.iman360Mini_545.comic.BookCity;
import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.comic.ComicChapter;
import com.quaviro.iman360Mini_545.comic.ComicPage;
import com.quaviro.iman360Mini_545.service.Iman360NetworkService;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ComicChapterAdapter extends BaseAdapter 
{
	/**
	 * Backing list, held by reference; null makes getCount report 0, so getView is not reached
	 * with a null list.
	 */
	protected ArrayList<ComicChapter> data = null;
	/**
	 * Optional listener for each row's delete button; when null, no listener is attached.
	 */
	protected View.OnClickListener comicChapterDeleteBtnOnClick = null;

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById; the watcher
	 * thread also reuses it to hold just the three views it updates.
	 */
	static class ViewHolder 
	{
		LinearLayout comicChapterLinearlayout;
		TextView chapterNameText;
		TextView readMarkTextView;
		ImageButton chapterDownloadBtn;
		ImageViewProgressBar chapterDownloadPb;
		ImageButton chapterReadBtn;
		ImageButton comicChapterDeleteBtn;
	}
	
	/**
	 * Static, so queued and running downloads outlive any one adapter and are seen by every
	 * adapter instance; keyed by chapter, so a chapter has at most one task. Entries are removed
	 * only by the watcher's completion runnable.
	 */
	protected static Hashtable<ComicChapter, DownloadChapterAsyncTask> chapterPagesDownloadAsyncTaskMap = new Hashtable<ComicChapter, DownloadChapterAsyncTask>();
	
	class DownloadChapterAsyncTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * UNKNOWN means created and queued but not yet executed, STARTED is set in onPreExecute,
		 * FINISHING when the page loop ends, and FINISHED in onPostExecute. Schedulers treat
		 * STARTED and FINISHING as running and UNKNOWN as ready to start.
		 */
		public static final int STATUS_STARTED = 0;
		public static final int STATUS_FINISHING = 1;
		public static final int STATUS_FINISHED = 2;
		public static final int STATUS_UNKNOWN = -1;
		
		ComicChapter chapter = null;
		
		/**
		 * Read by the watcher thread without locking; it reaching 100 is what the watcher treats
		 * as completion, not the status field.
		 */
		public int percent = 0;
		public int status = STATUS_UNKNOWN;
		
		public DownloadChapterAsyncTask(ComicChapter chapter)
		{
			this.chapter = chapter;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Runs inside execute(), so a scan right after it already sees the task as started.
			status = STATUS_STARTED;
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			if(chapter != null)
			{
				// Page metadata must be loaded first, or the page count and pages are not known.
				if(!chapter.isPagesLoaded)
				{
					BookCity.getInstance().retrieveComicBookChapterPages(chapter, null);
				}
				
				int pagesCount = chapter.getComicPagesCount();
				
				for(int i=0; i<pagesCount; i++)
				{
					ComicPage page = chapter.getComicPageByIndex(i);
					
					// A page is fetched only when it is neither in memory nor present as a cache
					// file, so running the download again fetches only the pages still missing.
					if(page.getPageDrawable() == null  && Iman360Util.testifyFile(page.getDrawableCachePath()) == null)
					{
						String cacheWritePath = page.getDrawableCachePath();
							
						Iman360NetworkService.getInstance().downloadImage(page.pageDrawableURL, cacheWritePath);
					}
					
					// Integer percent after each page: with 3 pages it goes 33, 66, 100. Download
					// failures are not detected here; the watcher later checks the chapter with
					// peekComicPagesDownloaded.
					percent = ((i+1) * 100 / pagesCount);
				}
				
				// Covers a chapter with zero pages, where the loop never runs.
				percent = 100;
				
				status = STATUS_FINISHING;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			// start the next queued download unless another one is already running
			if(chapterPagesDownloadAsyncTaskMap.size() > 0)
			{
				Enumeration<ComicChapter> enums = chapterPagesDownloadAsyncTaskMap.keys();

				while(enums.hasMoreElements())
				{
					ComicChapter chapter = enums.nextElement();
					
					DownloadChapterAsyncTask asyncTask = chapterPagesDownloadAsyncTaskMap.get(chapter);
					
					// Skips itself and finished tasks. If another task is already running, the
					// loop stops without starting anything. Otherwise the first UNKNOWN task in
					// Hashtable enumeration order, which is not insertion order, is executed here
					// on the UI thread, as AsyncTask.execute requires.
					if(asyncTask != this && asyncTask.status != DownloadChapterAsyncTask.STATUS_FINISHED)
					{
						if(asyncTask.status == DownloadChapterAsyncTask.STATUS_STARTED
						 || asyncTask.status == DownloadChapterAsyncTask.STATUS_FINISHING)
						{
							break;
						}
						else
						{
							asyncTask.execute((String[]) null);
							status = STATUS_FINISHED;
							return;
						}
					}
				}
			}
			
			status = STATUS_FINISHED;
		}
	}
	
	/**
	 * The context is not kept; views are inflated from the parent's context in getView.
	 */
	public ComicChapterAdapter(Context context, ArrayList<ComicChapter> data, View.OnClickListener comicChapterDeleteBtnOnClick) 
	{
		this.data = data;
		this.comicChapterDeleteBtnOnClick = comicChapterDeleteBtnOnClick;
	}

	@Override
	public int getCount() 
	{
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		// The modulo wraps positions past the end back into the list; for example, position 5 with
		// 3 chapters returns index 2.
		return data != null ? data.get(position % data.size()) : null;
	}
	
	public long getItemId(int position) 
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comic_book_chapter, null);

			holder = new ViewHolder();
			
			holder.comicChapterLinearlayout = (LinearLayout)convertView.findViewById(R.id.comic_book_chapter_layout);
			holder.comicChapterDeleteBtn = (ImageButton)convertView.findViewById(R.id.comic_book_chapter_delete_btn);
			holder.chapterNameText = (TextView)convertView.findViewById(R.id.comic_book_chapter_title_text);
			holder.chapterReadBtn = (ImageButton)convertView.findViewById(R.id.comic_book_chapter_readnow_btn);
			holder.chapterDownloadBtn = (ImageButton)convertView.findViewById(R.id.comic_book_chapter_download_btn);
			holder.chapterDownloadPb = (ImageViewProgressBar)convertView.findViewById(R.id.comic_book_chapter_download_progressbar);
			holder.readMarkTextView = (TextView) convertView.findViewById(R.id.comic_book_chapter_readmark);
						
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Progress bar styling is reapplied on every bind, recycled rows included.
		holder.chapterDownloadPb.setBgResourceIndex(R.drawable.progressbar_bg_small);
		holder.chapterDownloadPb.setGoBarLeftResourceIndex(R.drawable.progressbar_go_left_small);
		holder.chapterDownloadPb.setGoBarMidResourceIndex(R.drawable.progressbar_go_mid_small);
		holder.chapterDownloadPb.setGoBarRightResourceIndex(R.drawable.progressbar_go_right_small);
		holder.chapterDownloadPb.setShowPercentage(true);
		
		ComicChapter chapter = data.get(position % data.size());
		
		holder.chapterNameText.setText(chapter.chapterName);
		
		holder.chapterDownloadBtn.setOnClickListener(chapterDownloadListener);
		
		// Short-circuit: the cached read mark is loaded only when the in-memory rank is -1, and
		// the text shows the rank as it stands after that call.
		if(chapter.getCurrentPageSortRank() != -1 || chapter.loadReadPageMarkCache())
		{
			holder.readMarkTextView.setText("您最近已阅读到" + chapter.getCurrentPageSortRank() + "页.");
			holder.readMarkTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.readMarkTextView.setVisibility(View.GONE);
		}
		
		// Recycled rows may still show another chapter's controls, so all are reset before the
		// visible set is chosen; the delete button uses INVISIBLE so it keeps its layout space.
		holder.chapterReadBtn.setVisibility(View.GONE);
		holder.chapterDownloadBtn.setVisibility(View.GONE);
		holder.chapterDownloadPb.setVisibility(View.GONE);
		holder.comicChapterDeleteBtn.setVisibility(View.INVISIBLE);
		
		// A positive peek is stored in isPagesDownloaded so later binds skip the peek.
		if(chapter.isPagesDownloaded || chapter.peekComicPagesDownloaded())
		{
			chapter.isPagesDownloaded = true;
			
			holder.chapterReadBtn.setVisibility(View.VISIBLE);
			
			// The chapter whose id matches BookShelf.currentComicBookChapterID gets no delete
			// button.
			if(chapter.id != BookShelf.currentComicBookChapterID)
			{
				holder.comicChapterDeleteBtn.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// A task in the map means the chapter is queued or downloading. The row shows a
			// progress bar and is registered with the watcher again, which replaces the views
			// recorded for that task with this row's views.
			DownloadChapterAsyncTask downloadAsycTask = chapterPagesDownloadAsyncTaskMap.get(chapter);
			
			if(downloadAsycTask != null)
			{
				// The watcher is created lazily, and created again after
				// finishDownloadingPeekingDaemon sets it to null.
				if(daemonThread == null)
				{
					daemonThread = new DownloadProgressDaemonThread();
					daemonThread.start();
				}
				
				holder.chapterDownloadPb.setVisibility(View.VISIBLE);
				daemonThread.addWatchTask(downloadAsycTask, holder.chapterReadBtn, holder.chapterDownloadPb, holder.chapterDownloadBtn);
			}
			else
			{
				holder.chapterDownloadBtn.setVisibility(View.VISIBLE);
				// The tag is how chapterDownloadListener learns which chapter was tapped.
				holder.chapterDownloadBtn.setTag(chapter);
			}
		}
		
		holder.chapterReadBtn.setTag(chapter);
		holder.chapterReadBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				ComicChapter chatper = (ComicChapter)v.getTag();

				// Opens the reader only when the chapter has an owner book and its pages can be
				// loaded from cache, passing the book and chapter ids in the bundle; otherwise the
				// tap does nothing.
				if(chatper != null  && chatper.ownerBook != null && chatper.isPagesLoadableFromCache())
				{
					Bundle bundle = new Bundle();
					
					bundle.putInt("bookID", chatper.ownerBook.id);
					bundle.putInt("chapterID", chatper.id);
					
					// The button's context must be an Activity for this cast.
					Iman360ActivitySwitch.switchToView((Activity)v.getContext(), 8, bundle, false);
				}
			}
		});
		
		if(comicChapterDeleteBtnOnClick != null)
		{
			holder.comicChapterDeleteBtn.setTag(chapter);
			holder.comicChapterDeleteBtn.setOnClickListener(comicChapterDeleteBtnOnClick);
		}
		
		return convertView;
	}
	
	protected View.OnClickListener chapterDownloadListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Relies on the download button's direct parent being a FrameLayout that also holds
			// the progress bar and read button, so the sibling views are found without the
			// ViewHolder.
			FrameLayout parentFrameLayout = (FrameLayout)v.getParent();
			
			v.setVisibility(View.INVISIBLE);
			
			ImageViewProgressBar progressBar = (ImageViewProgressBar)parentFrameLayout.findViewById(R.id.comic_book_chapter_download_progressbar);
			ImageButton chapterReadNowBtn = (ImageButton)parentFrameLayout.findViewById(R.id.comic_book_chapter_readnow_btn);
			ImageButton chapterDownloadBtn = (ImageButton)parentFrameLayout.findViewById(R.id.comic_book_chapter_download_btn);
			
			progressBar.setVisibility(View.VISIBLE);
			
			ComicChapter chapter = (ComicChapter)v.getTag();

			// Repeated taps reuse the existing task instead of queueing a duplicate.
			if(!chapterPagesDownloadAsyncTaskMap.containsKey(chapter))
			{
				DownloadChapterAsyncTask downloadTask = new DownloadChapterAsyncTask(chapter);
				chapterPagesDownloadAsyncTaskMap.put(chapter, downloadTask);
			}
			
			boolean stillRun = false;
			DownloadChapterAsyncTask nextAsyncTask = null;
			
			// Any STARTED or FINISHING task means one is running, so nothing new starts; otherwise
			// the first UNKNOWN task found is chosen, which may belong to a different chapter than
			// the one tapped.
			if(chapterPagesDownloadAsyncTaskMap.size() >= 1)
			{
				Enumeration<ComicChapter> enums = chapterPagesDownloadAsyncTaskMap.keys();
				
				while(enums.hasMoreElements())
				{
					ComicChapter chapter1 = enums.nextElement();
					
					DownloadChapterAsyncTask asyncTask = chapterPagesDownloadAsyncTaskMap.get(chapter1);
					
					if(asyncTask.status != DownloadChapterAsyncTask.STATUS_FINISHED)
					{
						if(asyncTask.status == DownloadChapterAsyncTask.STATUS_STARTED
						 || asyncTask.status == DownloadChapterAsyncTask.STATUS_FINISHING)
						{
							stillRun = true;
							break;
						}
						else
						{
							if(asyncTask.status == DownloadChapterAsyncTask.STATUS_UNKNOWN)
							{
								if(nextAsyncTask == null)
								{
									nextAsyncTask = asyncTask;
									continue;
								}
							}
						}
					}
				}
			}
			
			// When a task is running, the new task waits in the map until some task's
			// onPostExecute starts it.
			if(!stillRun && nextAsyncTask != null)
			{
				nextAsyncTask.execute((String[]) null);
			}
			
			if(daemonThread == null)
			{
				daemonThread = new DownloadProgressDaemonThread();
				daemonThread.start();
			}
			
			// Watches this chapter's task even when it is only queued, so its bar stays at 0 until
			// it runs.
			DownloadChapterAsyncTask downloadTask = chapterPagesDownloadAsyncTaskMap.get(chapter);
			daemonThread.addWatchTask(downloadTask, chapterReadNowBtn, progressBar, chapterDownloadBtn);
		}
	};
	
	/**
	 * Polls the tasks' percent instead of using AsyncTask progress callbacks; there is one
	 * instance per adapter.
	 */
	class DownloadProgressDaemonThread extends Thread
	{
		/**
		 * Keyed by task, so each task drives only the row views registered most recently.
		 */
		public Hashtable<DownloadChapterAsyncTask, ViewHolder> downloadAsyncTaskViewHolderMap = new Hashtable<DownloadChapterAsyncTask, ViewHolder>();
		protected boolean run = true;
		
		public void stopTheWatch()
		{
			// interrupt wakes the thread from sleep and ends run through InterruptedException; the
			// cleared flag also keeps completion runnables already posted from touching views.
			run = false;
			interrupt();
		}
		
		public void addWatchTask(DownloadChapterAsyncTask downloadTask, ImageButton chapterReadBtn, ImageViewProgressBar chapterDownloadPb, ImageButton chapterDownloadBtn)
		{
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.chapterDownloadPb = chapterDownloadPb;
			viewHolder.chapterReadBtn = chapterReadBtn;
			viewHolder.chapterDownloadBtn = chapterDownloadBtn;
			
			// put returns the previous holder when the task was already watched, which happens
			// each time getView binds a downloading chapter again.
			if(downloadAsyncTaskViewHolderMap.put(downloadTask, viewHolder) != null)
			{
				Log.i("iman360", "duplicate view holder in comic chapter downloading.");
			}
		}
		
		@Override
		public void run() 
		{
			super.run();
			
			try 
			{
				while(run)
				{
					// Idles in 200 ms steps while nothing is watched and polls every 50 ms
					// otherwise.
					if(downloadAsyncTaskViewHolderMap.size() <= 0)
					{
						Thread.sleep(200);
						continue;
					}
					else
					{
						Enumeration<DownloadChapterAsyncTask> enums = downloadAsyncTaskViewHolderMap.keys();
						
						while(enums.hasMoreElements())
						{
							final DownloadChapterAsyncTask asyncTask = enums.nextElement();
							final ViewHolder viewHolder = downloadAsyncTaskViewHolderMap.get(asyncTask);
							
							if(asyncTask.percent < 100)
							{
								// Progress is pushed from this background thread, not through the
								// handler.
								viewHolder.chapterDownloadPb.setCurrentProgressValue(asyncTask.percent, true);
							}
							else
							{
								// Removed before posting, so one completion runnable is posted per
								// registration.
								downloadAsyncTaskViewHolderMap.remove(asyncTask);
								
								downloadHandler.post(new Runnable() 
								{
									@Override
									public void run() 
									{
										if(run)
										{
											viewHolder.chapterDownloadPb.setVisibility(View.GONE);
											viewHolder.chapterDownloadBtn.setVisibility(View.GONE);
											viewHolder.chapterReadBtn.setVisibility(View.GONE);
											
											// Success is judged from the chapter's cached pages,
											// not from the task, so failed page downloads show up
											// here and the download button returns for another
											// try.
											if(asyncTask.chapter.isPagesDownloaded || asyncTask.chapter.peekComicPagesDownloaded())
											{
												asyncTask.chapter.isPagesDownloaded = true;
												viewHolder.chapterReadBtn.setVisibility(View.VISIBLE);
												Toast.makeText(viewHolder.chapterReadBtn.getContext(), "下载完成", Toast.LENGTH_SHORT).show();
											}
											else
											{
												viewHolder.chapterDownloadBtn.setVisibility(View.VISIBLE);
												Toast.makeText(viewHolder.chapterReadBtn.getContext(), "下载失败, 请重新下载!", Toast.LENGTH_SHORT).show();
											}
											
											// Binds the list again so rows show the new state,
											// then frees the chapter's map slot so a later tap can
											// create a fresh task.
											ComicChapterAdapter.this.notifyDataSetChanged();
											
											chapterPagesDownloadAsyncTaskMap.remove(asyncTask.chapter);
										}
									}
								});
							}
						}
						
						Thread.sleep(50);
					}
				}
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	};
	
	protected DownloadProgressDaemonThread daemonThread = null;
	/**
	 * Created with the adapter, so it posts to the looper of the thread that constructs the
	 * adapter, and the completion runnables update views on that thread.
	 */
	protected Handler downloadHandler = new Handler();
	
	/**
	 * Stops only this adapter's watcher; tasks in the static map keep downloading, and a later
	 * bind or tap starts a new watcher.
	 */
	public void finishDownloadingPeekingDaemon()
	{
		if(daemonThread != null)
		{
			daemonThread.stopTheWatch();
			daemonThread = null;
		}
	}
}
