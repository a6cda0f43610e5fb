/*
 * Builds a host with three tabs. The brief and FAQ tabs each run their own activity through an
 * Intent, while the bookshelf tab is a view inflated inside this activity that lists BookShelf's
 * books and uses Iman360MiniActivity's shared click listener. showAdView is a static helper that
 * other screens call to fill a banner slot from the support service and wire its close button.
 */
package com.quaviro.iman360Mini_545;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.quaviro.iman360Mini_545.adapter.ComicBookAdapter;
import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.service.Iman360SupportService;

/**
 * View 2, the main screen after loading: tabs for the brief, the bookshelf, and the recommended
 * apps with the FAQ.
 */
public class Iman360IndexTabActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("brief").setIndicator("简介")
				.setContent(new Intent(this, Iman360ComicbookBriefActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("bookshelf").setIndicator("书架")
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						// The factory builds the bookshelf view itself, so its adapter gets
						// BookShelf's book list at the moment the content is created, not a copy
						// made in onCreate.
						View bookshelfView = LayoutInflater.from(Iman360IndexTabActivity.this).inflate(R.layout.bookshelf_view, null);
						ListView bookListView = (ListView) bookshelfView.findViewById(R.id.bookshelf_view_list_container);
						bookListView.setAdapter(new ComicBookAdapter(Iman360IndexTabActivity.this, BookShelf.getInstance().getAllComicBooks()));
						bookListView.setOnItemClickListener(Iman360MiniActivity.comicBookClickListener);
						return bookshelfView;
					}
				}));
		tabHost.addTab(tabHost.newTabSpec("faq").setIndicator("推荐与帮助")
				.setContent(new Intent(this, Iman360FAQActivity.class)));
	}

	/**
	 * Puts the banner into adLayout, which the layout keeps hidden with its close button until a
	 * banner is there; the close button hides both.
	 */
	public static void showAdView(Context context, final LinearLayout adLayout, final ImageButton closeAdBtn) {
		// The cast requires the context to be an Activity. When the service returns null, nothing
		// changes, so the slot and its close button keep whatever visibility the layout gave them.
		View adView = Iman360SupportService.getBannerAdView((Activity) context, Iman360SupportService.releaseADProviderType);
		if (adView != null) {
			adLayout.addView(adView);
			adLayout.setVisibility(View.VISIBLE);
			closeAdBtn.setVisibility(View.VISIBLE);
			closeAdBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hiding takes the banner out of sight but leaves it as a child of adLayout.
					adLayout.setVisibility(View.GONE);
					closeAdBtn.setVisibility(View.GONE);
				}
			});
		}
	}
}
