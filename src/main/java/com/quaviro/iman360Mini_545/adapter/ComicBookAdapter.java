/*
 * Shows a list of ComicBook objects as rows built from the comic_book layout, and reuses row views
 * by storing a ViewHolder as each view's tag. Each row shows the cover, title, author and update
 * time. The cover is taken from the book, then from its cache, and otherwise a placeholder
 * drawable is used. The operation button gets the supplied icon and listener, with the book as its
 * tag, except for the book whose id matches BookShelf.currentComicBookID, where all three are
 * cleared.
 */
package com.quaviro.iman360Mini_545.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.iman360Mini_545.R;
import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.comic.ComicBook;

import java.util.ArrayList;

/*
 * 漫画图书列表
 */
public class ComicBookAdapter extends BaseAdapter {
	
	/**
	 * Both are optional: with the two-argument constructor they stay null and getView never sets
	 * the button's icon or listener.
	 */
	private Drawable bookOpDrawable = null;
	private OnClickListener bookOpBtnOnClickListener = null;
	
	static class ViewHolder {
		ImageView itemImg = null;
		TextView itemTitle = null;
		TextView itemAuthor = null;
		TextView itemUpdateTime = null;
		ImageButton itemOpBtn = null;
	}
	
	/**
	 * The caller's list itself is kept, not a copy, so changes the caller makes to it show up in
	 * the rows.
	 */
	protected ArrayList<ComicBook> data = null;
	
	public ComicBookAdapter(Context context, ArrayList<ComicBook> cbList){
		data = cbList; 

	}
	
	public ComicBookAdapter(Context context, ArrayList<ComicBook> cbList, Drawable drawable, OnClickListener onClickListener){
		data = cbList; 
		bookOpDrawable = drawable;
		bookOpBtnOnClickListener = onClickListener;
	}
	
	@Override
	public int getCount() {
		
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		
		// The index wraps by the list size, for example position 7 with 5 books reads index 2.
		return data.get(position % data.size());
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View v = null;
		ViewHolder holder = null; 
		
		if (convertView == null){
		
			
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.comic_book, null);
			
			//创建并存储一个视图holder
			holder = new ViewHolder();
			holder.itemImg = (ImageView)v.findViewById(R.id.item_img);
			holder.itemTitle = (TextView)v.findViewById(R.id.item_title);
			holder.itemAuthor = (TextView)v.findViewById(R.id.item_info_author_value);
			holder.itemUpdateTime = (TextView)v.findViewById(R.id.item_info_updatetime_value);
			holder.itemOpBtn = (ImageButton)v.findViewById(R.id.item_edit_btn);
			v.setTag(holder);
		}
		else{
			v = convertView;
			holder = (ViewHolder)v.getTag();
		}
		
		ComicBook cb = (ComicBook)getItem(position); 
		
		if (cb != null && holder != null){
			Drawable cover = cb.getCover();
			if (cover == null){
				// When the cache load reports success, the cover is read again from the book.
				boolean isLoaded = cb.loadCoverImageFromCache();
				if (isLoaded){
					cover = cb.getCover();
				}
				else{
					cover = v.getResources().getDrawable(R.drawable.comic_cover_placeholder);
				}
			}

			holder.itemImg.setImageDrawable(cover);
			holder.itemTitle.setText(cb.comicBookName);
			holder.itemAuthor.setText(cb.author);
			holder.itemUpdateTime.setText(cb.updateTime);

			//只有非当前阅读的漫画才设置操作按钮的图标和点击事件
			
			if (cb.id != BookShelf.currentComicBookID){
				
				if (bookOpDrawable != null){
					holder.itemOpBtn.setImageDrawable(bookOpDrawable);
				}
				
				if (bookOpBtnOnClickListener != null){
					// The tag lets one shared listener tell which book's button was clicked.
					holder.itemOpBtn.setTag(cb);
					holder.itemOpBtn.setOnClickListener(bookOpBtnOnClickListener);
				}
			}
			else{
				// A recycled row may still hold another book's icon, tag and listener.
				holder.itemOpBtn.setImageDrawable(null);
				holder.itemOpBtn.setTag(null);
				holder.itemOpBtn.setOnClickListener(null);
			}
		}
		
		return v;
	}

}
