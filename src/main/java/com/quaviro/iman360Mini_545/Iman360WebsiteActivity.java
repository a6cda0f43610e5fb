/*
 * Shows an online page in a WebView under a header that names the current book and chapter, with a
 * back button and an optional banner ad. JavaScript and zoom are enabled, every link loads inside
 * the same WebView, and a loading dialog covers only the first page. The back key steps through
 * the WebView history and, at its start, asks whether to exit the app.
 */
package com.quaviro.iman360Mini_545;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.config.Iman360Config;
import com.quaviro.iman360Mini_545.service.Iman360SupportService;

public class Iman360WebsiteActivity extends Iman360ActivityBase {
	WebView webView = null;
	ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.iman360_website_view, null);
		setContentView(view);
		// When the config flag is off, only the banner is hidden; its title is still filled in
		// below.
		if ( !Iman360Config.iman360WebviewShowHead ) {
			View headerView = view.findViewById(R.id.webview_navi_banner);
			headerView.setVisibility(View.GONE);
		}
		TextView navBannerTextView = (TextView) view.findViewById(R.id.webview_navi_title);
		// Requires the startup load to have set both BookShelf fields; if either is null, this
		// line throws.
		String display = BookShelf.currentComicBook.comicBookName + "-" + BookShelf.currentComicChapter.chapterName;
		navBannerTextView.setText(display);
		// return button
		ImageButton returnBtn = (ImageButton) view.findViewById(R.id.return_back_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();		
			}
		});
		// Swaps the button image between its pressed and released states, and MOVE keeps the
		// current image. Returning false lets the click listener still receive the tap.
		returnBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int actionMask = event.getActionMasked();
				ImageButton returnBtn = (ImageButton)v;
				switch ( actionMask ) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					returnBtn.setImageResource(R.drawable.return_focus);
					returnBtn.invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				default:
					returnBtn.setImageResource(R.drawable.return_normal);
					returnBtn.invalidate();
				}
				return false;
			}
		});
		// created webview showing these online pages
		webView = (WebView) view.findViewById(R.id.iman360_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);  // zoom control on web
		progressDialog = ProgressDialog.show(this, null, "正在加载...");
        // The loading dialog is dismissed on the first finished page, or when the screen is
        // destroyed. Later navigations show no dialog.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                	progressDialog.dismiss();
                }    
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("http://android.comics.example");
        // add ad
		View adView = Iman360SupportService.getBannerAdView(this, Iman360SupportService.releaseADProviderType);
		if ( adView != null ) {
			LinearLayout adViewLinearLayout = (LinearLayout) findViewById(R.id.website_adview_layout);
			adViewLinearLayout.addView(adView);
		}
    }
    
    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the screen when no page ever finished
        // loading.
        progressDialog.dismiss();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event ) {
    	boolean result;
    	// Back is always consumed here: it either steps back in the page history or shows the exit
    	// confirmation.
    	if ( keyCode == KeyEvent.KEYCODE_BACK ) {
    		if ( webView.canGoBack() ) {
    			webView.goBack();
    		} else {
    			Iman360ComicbookBriefActivity.showAppExitConfirmDialog(Iman360WebsiteActivity.this);
    		}
    		result = true;
    	} else
            result = super.onKeyDown(keyCode, event);
        return result;
    }
}
