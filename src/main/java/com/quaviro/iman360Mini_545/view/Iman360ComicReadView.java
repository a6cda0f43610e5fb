/*
 * Shows one comic chapter page by page as a layout with a zoomable image, a page seek bar, a menu
 * bar, a brightness overlay and a loading dialog. The constructor inflates and wires the widgets,
 * then a background thread loads the chapter's ordered pages and reading bookmark and shows the
 * current page. Every page change goes through the same path: the chapter's current sort rank is
 * set, the bookmark is written on a worker thread, and showComicPage loads the drawable there and
 * posts the view updates back with runOnUiThread. Page changes come from the buttons, the seek
 * bar, and taps or horizontal swipes handled by the inner touch listener. That listener keeps a
 * Matrix for pan and pinch zoom and is reset whenever a new drawable is shown. Sort ranks are
 * 1-based and seek bar progress is 0-based, so progress always equals rank minus one.
 */
package com.quaviro.iman360Mini_545.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.iman360Mini_545.Iman360ActivitySwitch;
import com.quaviro.iman360Mini_545.Iman360IndexTabActivity;
import com.quaviro.iman360Mini_545.R;
import com.quaviro.iman360Mini_545.comic.BookShelf;
import com.quaviro.iman360Mini_545.comic.ComicBook;
import com.quaviro.iman360Mini_545.comic.ComicChapter;
import com.quaviro.iman360Mini_545.comic.ComicPage;
import com.quaviro.iman360Mini_545.util.Iman360Util;

import java.util.ArrayList;

/**
 * The chapter and its ordered page list are shared between the UI thread and the loader threads;
 * the chapter's current page sort rank is what navigation reads and updates.
 */
public class Iman360ComicReadView extends LinearLayout {

    // 根布局View;
    private View comicReadView = null;

    // 页面出错操作按钮;
    private ImageButton comicReadViewOpPageErrorBtn = null;

    // 屏幕亮度调节按钮;
    private ImageButton comicReadViewLightAdjustBtn = null;

    // 新手帮助按钮;
    private ImageButton comicReadViewNewbieHelpBtn = null;

    // 上一页按钮;
    private ImageButton comicReadViewPrevPageBtn = null;

    // 下一页按钮;
    private ImageButton comicReadViewNextPageBtn = null;

    // 漫画显示的主界面;
    private ImageView comicReadViewContentImgView = null;

    // 状态栏控制进度的seekbar;
    private SeekBar comicReadViewPageSkb = null;

    // 页码索引;
    private TextView comicReadViewPageNoTextView = null;

    // 状态面板;
    private View comicReadViewSeekbarPanel = null;

    // 菜单面板;
    private View comicReadViewMenubarPanel = null;

    // 载入中的进度类;
    private ProgressDialog loadingProgressBar = null;

    // 亮度调整的界面
    private View comicReadViewLightAdjustView = null;

    // 亮度调整对话框;
    private AlertDialog lightAdjustingAlertDialog = null;

    // 显示控制面板的动画;
    private Animation opStatusPanelShowAction = null;

    /**
     * Slides the status panel down by its own height; opStatusPanelShowAction slides it back up
     * from there.
     */
    private Animation opStatusPanelHiddenAction = null;

    /**
     * Slides the menu panel in from one of its own heights above its place.
     */
    private Animation opMenuPanelShowAction = null;

    /**
     * Slides the menu panel up by its own height as it hides.
     */
    private Animation opMenuPanelHiddenAction = null;
    // 动态焦点按钮监听器;
    private OnTouchListener focusImgChangeTouchListener = null;

    // 页码进度条监听器;
    private SeekBar.OnSeekBarChangeListener seekbarChageListener = null;

    // 上一页按钮监听器;
    private OnClickListener prevPageListener = null;

    // 下一页按钮监听器;
    private OnClickListener nextPageListener = null;

    // 页面错误处理（反馈）按钮监听器;
    private OnClickListener pageErrorBtnClickListener = null;

    // 屏幕亮度调整按钮监听器;
    private OnClickListener lightAdjustBtnClickListener = null;

    // 新手帮助按钮监听器;
    private OnClickListener newbieHelpBtnClickListener = null;

    // 漫画页面图片触摸监听器，实现缩放等功能
    private MulitPointTouchListener multipointTouchListener = null;

    // 章节;
    private ComicChapter chapter = null;

    // 当前章节的访问页面;
    private ArrayList<ComicPage> chapterComicPages = null;

    /**
     * 默认构造函数;
     * 
     * @param context
     * @param bookID
     * @param chapterID
     */
    public Iman360ComicReadView(Context context, int bookID, int chapterID) {
        super(context);

        // Order matters: widgets must exist before listeners are built (the zoom listener takes
        // the image view) and before they are attached.
        initViewElements();
        initViewListeners();
        setViewListeners();
        showComicReadViewOpPanel(true);
        // The loading dialog stays up until showComicPage or showNomorePages hides it on the UI
        // thread.
        showProgressbarDialog(true);

        // 加载章节动态
        BookShelf bs = BookShelf.getInstance();
        // If the book is not found, no loader thread starts and the loading dialog stays shown.
        ComicBook book = bs.getComicBook(bookID);
        if (book != null) {
            this.chapter = book.getComicChapter(chapterID);

            // Loading runs off the UI thread; showComicPage posts its own view changes back to the
            // UI thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Skips the cache read when the chapter reports its pages as already loaded.
                    if (Iman360ComicReadView.this.chapter.isPagesLoaded == false) {
                        Iman360ComicReadView.this.chapter.loadPagesFromCache();
                    }
                    // This sorted list is the one used for page counts, seek bar range and
                    // rank-to-index lookups.
                    Iman360ComicReadView.this.chapterComicPages = Iman360ComicReadView.this.chapter
                            .getComicPagesOrderedBySortrank();

                    // 加载浏览书签，没有则默认为1
                    boolean exist = Iman360ComicReadView.this.chapter
                            .loadReadPageMarkCache();
                    // With no saved bookmark the chapter starts at rank 1, the first page.
                    if (!exist) {
                        Iman360ComicReadView.this.chapter
                                .setCurrentPageSortRank(1);
                    }

                    // 显示章节第一页（或浏览书签页）
                    Iman360ComicReadView.this
                            .showComicPage(Iman360ComicReadView.this.chapter
                                    .getCurrentPageSortRank());
                }
            };
            thread.start();
        }
    }

    /**
     * Inflates the layout without a parent and looks up each widget by id. It then builds the four
     * 500 ms slide animations and adds the root to this layout so that the ad views can be found
     * from this view.
     */
    private void initViewElements() {
        // 生成根布局
        this.comicReadView = LayoutInflater.from(this.getContext()).inflate(
                R.layout.comicread_view, null);

        // 控制按钮组件;
        this.comicReadViewOpPageErrorBtn = (ImageButton) this.comicReadView
                .findViewById(R.id.comicread_op_pageerr_btn);
        this.comicReadViewLightAdjustBtn = (ImageButton) this.comicReadView
                .findViewById(R.id.comicread_op_light_adjust_btn);
        this.comicReadViewNewbieHelpBtn = (ImageButton) this.comicReadView
                .findViewById(R.id.comicread_op_help_btn);
        this.comicReadViewPrevPageBtn = (ImageButton) this.comicReadView
                .findViewById(R.id.comicread_prev_page_btn);
        this.comicReadViewNextPageBtn = (ImageButton) this.comicReadView
                .findViewById(R.id.comicread_next_page_btn);

        this.comicReadViewPageSkb = (SeekBar) this.comicReadView
                .findViewById(R.id.comicread_page_skb);
        this.comicReadViewPageNoTextView = (TextView) this.comicReadView
                .findViewById(R.id.comicread_pageno_textview);
        this.comicReadViewContentImgView = (ImageView) this.comicReadView
                .findViewById(R.id.comicread_img_view);

        this.comicReadViewSeekbarPanel = this.comicReadView
                .findViewById(R.id.comicread_statusbar);
        this.comicReadViewMenubarPanel = this.comicReadView
                .findViewById(R.id.comicread_operation_bar);

        this.comicReadViewLightAdjustView = this.comicReadView
                .findViewById(R.id.comiread_ligh_mask);

        // Menu bar show: Y goes from -1 (one own height above) to 0, X stays put.
        this.opMenuPanelShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        this.opMenuPanelShowAction.setDuration(500);

        // Menu bar hide: Y goes from 0 to -1, moving the bar up out of view.
        this.opMenuPanelHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        this.opMenuPanelHiddenAction.setDuration(500);

        // Status bar hide: Y goes from 0 to +1, moving the bar down out of view.
        this.opStatusPanelHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, +1.0f);
        this.opStatusPanelHiddenAction.setDuration(500);

        // Status bar show: Y goes from +1 (one own height below) back to 0.
        this.opStatusPanelShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        this.opStatusPanelShowAction.setDuration(500);

        // 根布局View生成后，添加广告内容（如果有！）
        this.addView(this.comicReadView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // Looked up after addView, because this.findViewById only searches children already added
        // to this layout.
        LinearLayout adLinearLayout = (LinearLayout) this
                .findViewById(R.id.comicread_ad_linearlayout);
        ImageButton closeAdBtn = (ImageButton) this
                .findViewById(R.id.close_ad_btn);
        // Passes the ad container and its close button to the index activity's ad helper.
        Iman360IndexTabActivity.showAdView(this.getContext(), adLinearLayout,
                closeAdBtn);
    }

    /**
     * Only builds the listener objects; setViewListeners attaches them, so it must run after this.
     */
    private void initViewListeners() {
        this.focusImgChangeTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action folds a second finger's down and up into the same cases as the
                // first finger.
                int action = event.getActionMasked();
                switch (action) {
                case MotionEvent.ACTION_DOWN: // first finger down only
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Swaps the touched button to its focus image, matching the button by view id.
                    if (v.getId() == Iman360ComicReadView.this.comicReadViewOpPageErrorBtn
                            .getId()) {
                        Iman360ComicReadView.this.comicReadViewOpPageErrorBtn
                                .setImageResource(R.drawable.comicread_page_err_btn_focus);
                        Iman360ComicReadView.this.comicReadViewOpPageErrorBtn
                                .invalidate();
                    } else if (v.getId() == Iman360ComicReadView.this.comicReadViewLightAdjustBtn
                            .getId()) {
                        Iman360ComicReadView.this.comicReadViewLightAdjustBtn
                                .setImageResource(R.drawable.comicread_light_btn_focus);
                        Iman360ComicReadView.this.comicReadViewLightAdjustBtn
                                .invalidate();
                    } else if (v.getId() == Iman360ComicReadView.this.comicReadViewNewbieHelpBtn
                            .getId()) {
                        Iman360ComicReadView.this.comicReadViewNewbieHelpBtn
                                .setImageResource(R.drawable.comicread_help_focus);
                        Iman360ComicReadView.this.comicReadViewNewbieHelpBtn
                                .invalidate();
                    } else if (v.getId() == Iman360ComicReadView.this.comicReadViewPrevPageBtn
                            .getId()) {
                        Iman360ComicReadView.this.comicReadViewPrevPageBtn
                                .setImageResource(R.drawable.comicread_sb_pre_focus);
                        Iman360ComicReadView.this.comicReadViewPrevPageBtn
                                .invalidate();
                    } else if (v.getId() == Iman360ComicReadView.this.comicReadViewNextPageBtn
                            .getId()) {
                        Iman360ComicReadView.this.comicReadViewNextPageBtn
                                .setImageResource(R.drawable.comicread_sb_next_focus);
                        Iman360ComicReadView.this.comicReadViewNextPageBtn
                                .invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP: // first finger lifted
                case MotionEvent.ACTION_POINTER_UP:
                    // Restores the normal image of whichever button was released.
                    if (v.getId() == Iman360ComicReadView.this.comicReadViewOpPageErrorBtn
                            .getId()) {
                        Iman360ComicReadView.this.comicReadViewOpPageErrorBtn
                                .setImageResource(R.drawable.comicread_page_err_btn);
                        Iman360ComicReadView.this.comicReadViewOpPageErrorBtn
                                .invalidate();
                    } else if (v.getId() == Iman360ComicReadView.this.comicReadViewLightAdjustBtn
                            .getId()) {
                        Iman360ComicReadView.this.comicReadViewLightAdjustBtn
                                .setImageResource(R.drawable.comicread_light_btn);
                        Iman360ComicReadView.this.comicReadViewLightAdjustBtn
                                .invalidate();
                    } else if (v.getId() == Iman360ComicReadView.this.comicReadViewNewbieHelpBtn
                            .getId()) {
                        Iman360ComicReadView.this.comicReadViewNewbieHelpBtn
                                .setImageResource(R.drawable.comicread_help);
                        Iman360ComicReadView.this.comicReadViewNewbieHelpBtn
                                .invalidate();
                    } else if (v.getId() == Iman360ComicReadView.this.comicReadViewPrevPageBtn
                            .getId()) {
                        Iman360ComicReadView.this.comicReadViewPrevPageBtn
                                .setImageResource(R.drawable.comicread_sb_pre);
                        Iman360ComicReadView.this.comicReadViewPrevPageBtn
                                .invalidate();
                    } else if (v.getId() == Iman360ComicReadView.this.comicReadViewNextPageBtn
                            .getId()) {
                        Iman360ComicReadView.this.comicReadViewNextPageBtn
                                .setImageResource(R.drawable.comicread_sb_next);
                        Iman360ComicReadView.this.comicReadViewNextPageBtn
                                .invalidate();
                    }
                    break;
                }
                // Returning false leaves the event unconsumed, so the button still gets the click
                // that drives its OnClickListener.
                return false;
            }
        };

        this.seekbarChageListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // While the thumb moves only the page label follows it; the page itself changes on
                // release. Progress 0 shows as page 1.
                Iman360ComicReadView.this.updatePageSortRankInfo(seekBar
                        .getProgress() + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final int curProgress = seekBar.getProgress();
                // Nothing reloads when the thumb is released on the page already shown, e.g.
                // progress 4 while rank 5 is current.
                if (curProgress + 1 != Iman360ComicReadView.this.chapter
                        .getCurrentPageSortRank()) {
                    // The rank is set on the UI thread before the worker starts, so a button press
                    // right after computes from the new rank.
                    Iman360ComicReadView.this.chapter
                            .setCurrentPageSortRank(curProgress + 1);
                    Iman360ComicReadView.this.showProgressbarDialog(true);
                    // Bookmark write and page load both run off the UI thread; showComicPage posts
                    // the result back.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Iman360ComicReadView.this.chapter
                                    .writeReadPageMarkCache();
                            Iman360ComicReadView.this
                                    .showComicPage(curProgress + 1);
                        }
                    }.start();
                }
            }
        };

        this.prevPageListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Iman360ComicReadView.this.gotoPrevOrNextPage(false);
            }
        };

        this.nextPageListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                Iman360ComicReadView.this.gotoPrevOrNextPage(true);
            }
        };

        this.pageErrorBtnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only shows a thank-you toast.
                Toast.makeText(v.getContext(), "谢谢您的反馈, 我们会尽快处理该问题!",
                        Toast.LENGTH_SHORT).show();
            }
        };

        this.lightAdjustBtnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Iman360ComicReadView.this.showLightAdjustingDialog(true);
            }
        };

        this.newbieHelpBtnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is cast to Activity for the app's view switcher, so this view
                // must live inside an Activity.
                Iman360ActivitySwitch.switchToView((Activity) v.getContext(),
                        9, null, false);
            }
        };

        // Needs the image view created by initViewElements.
        this.multipointTouchListener = new MulitPointTouchListener(
                this.comicReadViewContentImgView);
    }

    /**
     * Each control button gets both the focus touch listener and a click listener; the touch
     * listener returns false, so clicks still arrive.
     */
    private void setViewListeners() {
        this.comicReadViewOpPageErrorBtn
                .setOnTouchListener(this.focusImgChangeTouchListener);
        this.comicReadViewLightAdjustBtn
                .setOnTouchListener(this.focusImgChangeTouchListener);
        this.comicReadViewNewbieHelpBtn
                .setOnTouchListener(this.focusImgChangeTouchListener);
        this.comicReadViewPrevPageBtn
                .setOnTouchListener(this.focusImgChangeTouchListener);
        this.comicReadViewNextPageBtn
                .setOnTouchListener(this.focusImgChangeTouchListener);

        this.comicReadViewPageSkb
                .setOnSeekBarChangeListener(this.seekbarChageListener);
        this.comicReadViewPrevPageBtn.setOnClickListener(this.prevPageListener);
        this.comicReadViewNextPageBtn.setOnClickListener(this.nextPageListener);

        this.comicReadViewOpPageErrorBtn
                .setOnClickListener(this.pageErrorBtnClickListener);
        this.comicReadViewLightAdjustBtn
                .setOnClickListener(this.lightAdjustBtnClickListener);
        this.comicReadViewNewbieHelpBtn
                .setOnClickListener(this.newbieHelpBtnClickListener);

        // The image view's listener consumes all of its touch events, so pan, zoom, taps and
        // swipes on the page go only through it.
        this.comicReadViewContentImgView
                .setOnTouchListener(this.multipointTouchListener);
    }

    /**
     * Dims the page with a black overlay whose alpha grows as the percentage falls; at exactly 100
     * the overlay is removed.
     */
    private void showLightAdjustingMask(int percent) {
        if (percent == 100) {
            this.comicReadViewLightAdjustView.setVisibility(View.GONE);
        } else {
            this.comicReadViewLightAdjustView.setVisibility(View.VISIBLE);
            // Example: percent 40 gives (int)(255 * 60 / 100.0f) = 153; percent 0 gives 255, fully
            // opaque.
            int alpha = (int) (255 * (100 - percent) / 100.0f);
            int color = 0;
            // Only the alpha byte is set, so red, green and blue stay 0 and the overlay is black;
            // alpha 255 shifted into the top byte yields a negative int, which is still the
            // intended ARGB value.
            color |= (alpha << 24);
            this.comicReadViewLightAdjustView.setBackgroundColor(color);
        }
    }

    /**
     * Builds the brightness dialog on first use and reuses it afterwards, so the slider keeps its
     * last position between openings.
     */
    private void showLightAdjustingDialog(boolean show) {
        if (show) {
            if (this.lightAdjustingAlertDialog == null) {
                AlertDialog.Builder lightAdjustDialogBuilder = new AlertDialog.Builder(
                        this.getContext());
                lightAdjustDialogBuilder
                        .setIcon(R.drawable.comicread_light_btn_focus);
                lightAdjustDialogBuilder.setTitle("亮度调节:");
                View lightAdjustView = LayoutInflater.from(this.getContext())
                        .inflate(R.layout.comicread_lightadjust, null);
                lightAdjustDialogBuilder.setView(lightAdjustView);
                this.lightAdjustingAlertDialog = lightAdjustDialogBuilder
                        .create();
                this.lightAdjustingAlertDialog.setCanceledOnTouchOutside(true);
                // Clearing the dim flag keeps the page visible at full strength behind the dialog
                // while brightness is adjusted.
                this.lightAdjustingAlertDialog.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                this.lightAdjustingAlertDialog.getWindow().getAttributes();
                SeekBar lightAdjustSkb = (SeekBar) lightAdjustView
                        .findViewById(R.id.comicread_light_adjust_skb);
                // Range 0 to 100, starting at 100 (no dimming) when the dialog is first built.
                lightAdjustSkb.setMax(100);
                lightAdjustSkb.setProgress(100);
                lightAdjustSkb
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                    int progress, boolean fromUser) {
                                // The label lives in the dialog's inflated view, so it is found
                                // through the dialog.
                                TextView lightPercentTextView = (TextView) Iman360ComicReadView.this.lightAdjustingAlertDialog
                                        .findViewById(R.id.comicread_light_adjust_percent_text);
                                // Pads one-digit values with a leading space, e.g. 5 gives " 5%"
                                // and 0 gives " 0%", while 50 gives "50%" and 100 gives "100%".
                                lightPercentTextView.setText((progress / 10 != 0 ? ""
                                        : " ") + progress + "%");
                                Iman360ComicReadView.this
                                        .showLightAdjustingMask(progress);
                            }
                        });
            }
            // The 300 by 200 window size is applied to a copy of the window's attributes after
            // show().
            this.lightAdjustingAlertDialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(this.lightAdjustingAlertDialog.getWindow()
                    .getAttributes());
            lp.width = 300;
            lp.height = 200;
            this.lightAdjustingAlertDialog.getWindow().setAttributes(lp);
        } else {
            // Hiding before the dialog was ever built does nothing.
            if (this.lightAdjustingAlertDialog != null)
                this.lightAdjustingAlertDialog.dismiss();
        }
    }

    /**
     * Writes "rank/total", e.g. 3 of 20 pages gives "3/20"; does nothing until the loader thread
     * has set the page list.
     */
    private void updatePageSortRankInfo(int pageSortRank) {
        if (this.comicReadViewPageNoTextView != null
                && this.chapterComicPages != null) {
            this.comicReadViewPageNoTextView.setText(pageSortRank + "/"
                    + this.chapterComicPages.size());
        }
    }

    /**
     * Runs on a worker thread: picks the page by rank, gets its drawable from memory or from
     * cache, then posts all view changes to the UI thread.
     */
    private void showComicPage(final int pageSortRank) {
        // Ranks are 1-based: with 20 pages the valid ranks are 1 to 20. Anything outside only
        // shows the no-more-pages message.
        if (pageSortRank <= 0 || pageSortRank > this.chapterComicPages.size()) {
            ((Activity) this.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Iman360ComicReadView.this.showNomorePages();
                }
            });
            return;
        }

        // List index is rank minus one.
        ComicPage page = this.chapterComicPages.get(pageSortRank - 1);
        Drawable drawable = page.getPageDrawable();
        // With no drawable in memory the page's cache is tried; if that fails the drawable stays
        // null and the UI shows a missing-page toast.
        if (drawable == null) {
            // 如果内存中的page中没有对应的drawable, 则试图从cache中获取
            if (page.loadDrawableCache() == false) {
                page.setPageDrawable(drawable);
            } else {
                drawable = page.getPageDrawable();
            }
        }

        // Final copy so the Runnable can read it.
        final Drawable imgDrawable = drawable;
        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imgDrawable != null) {
                    // reset reads the new drawable's intrinsic size to refit, recenter and rebuild
                    // the tap areas.
                    Iman360ComicReadView.this.comicReadViewContentImgView
                            .setImageDrawable(imgDrawable);
                    Iman360ComicReadView.this.multipointTouchListener.reset(); // drawable更新后
                                                                               // 必须更新matrix
                } else {
                    Toast.makeText(Iman360ComicReadView.this.getContext(),
                            "抱歉, 该页缺失!", Toast.LENGTH_LONG).show();
                }
                // The loading dialog is hidden whether or not the page image was found.
                Iman360ComicReadView.this.showProgressbarDialog(false);
                // Max is count minus one so progress 0 to count-1 maps to ranks 1 to count. When
                // the value changes, setProgress fires onProgressChanged, which refreshes the page
                // label.
                Iman360ComicReadView.this.comicReadViewPageSkb
                        .setMax(Iman360ComicReadView.this.chapterComicPages
                                .size() - 1);
                Iman360ComicReadView.this.comicReadViewPageSkb
                        .setProgress(pageSortRank - 1);
            }
        });
    }

    /**
     * Touches views and shows a toast, so callers call it from the UI thread; showComicPage posts
     * it there.
     */
    private void showNomorePages() {
        this.showProgressbarDialog(false);
        this.showComicReadViewOpPanel(true); // 出错之后，弹出控制栏
        Toast.makeText(this.getContext(), "没有更多页了!", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The slide animation starts first, then visibility is set; hiding uses GONE, which the tap
     * handler checks on the menu bar to toggle.
     */
    private void showComicReadViewOpPanel(boolean show) {
        if (show) {
            this.comicReadViewSeekbarPanel
                    .startAnimation(this.opStatusPanelShowAction);
            this.comicReadViewMenubarPanel
                    .startAnimation(this.opMenuPanelShowAction);
            this.comicReadViewSeekbarPanel.setVisibility(View.VISIBLE);
            this.comicReadViewMenubarPanel.setVisibility(View.VISIBLE);
        } else {
            this.comicReadViewSeekbarPanel
                    .startAnimation(this.opStatusPanelHiddenAction);
            this.comicReadViewMenubarPanel
                    .startAnimation(this.opMenuPanelHiddenAction);
            this.comicReadViewSeekbarPanel.setVisibility(View.GONE);
            this.comicReadViewMenubarPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Computes the neighbouring rank, using 0 to mean there is no page in that direction. With 20
     * pages, next from 20 and previous from 1 both give 0 and end in showNomorePages.
     */
    private void gotoPrevOrNextPage(boolean next) {
        int nextPageSR = 0;
        int currentPageSr = this.chapter.getCurrentPageSortRank();
        if (next == false) {
            nextPageSR = (currentPageSr > 1 ? currentPageSr - 1 : 0);
        } else {
            nextPageSR = (currentPageSr < this.chapterComicPages.size() ? currentPageSr + 1
                    : 0);
        }

        if (nextPageSR <= 0 || nextPageSR > this.chapterComicPages.size()) {
            this.showNomorePages();
        } else {
            // Dialog and rank update happen on the calling thread; only the bookmark write and
            // page load go to the worker.
            this.showProgressbarDialog(true);
            this.chapter.setCurrentPageSortRank(nextPageSR);
            final int f_nextPageSR = nextPageSR;
            new Thread() {
                @Override
                public void run() {
                    // The bookmark is written before the page is shown, so it records the new rank
                    // even if the page image is missing.
                    Iman360ComicReadView.this.chapter.writeReadPageMarkCache();
                    Iman360ComicReadView.this.showComicPage(f_nextPageSR);
                }
            }.start();
        }
    }

    /**
     * Creates the dialog lazily on first call and reuses it; hide() keeps its window, which
     * onDetachedFromWindow dismisses.
     */
    private void showProgressbarDialog(boolean shown) {
        if (this.loadingProgressBar == null) {
            this.loadingProgressBar = new ProgressDialog(this.getContext());
            this.loadingProgressBar.setMessage("文件正在加载中, 请稍候...");
            this.loadingProgressBar.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    "取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only hides the dialog; a page load already running still
                            // finishes and updates the view.
                            Iman360ComicReadView.this.loadingProgressBar.hide();
                        }
                    });
        }

        if (shown) {
            this.loadingProgressBar.show();
        } else {
            this.loadingProgressBar.hide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The hidden dialog still holds a window, which must go with the screen.
        if (this.loadingProgressBar != null) {
            this.loadingProgressBar.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * When a configuration change reaches this view, the display size is re-read and reset refits
     * the current page and rebuilds the tap areas.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.multipointTouchListener != null) {
            this.multipointTouchListener.initDisplayMetrics();
            this.multipointTouchListener.reset();
        }
    }

    /**
     * Handles pan, pinch zoom and tap or swipe navigation on the page image. matrix is the live
     * transform and savedMatrix a snapshot taken at gesture start, so each move is applied to the
     * start state and does not accumulate. Mode moves from NONE to DRAG on the first finger and to
     * ZOOM when a second finger lands more than 10 px away.
     */
    public class MulitPointTouchListener implements OnTouchListener {
        // These matrices will be used to move and zoom image
        Matrix matrix = new Matrix();

        /**
         * Copy of matrix taken when a drag or zoom begins; each move is rebuilt from it.
         */
        Matrix savedMatrix = new Matrix();

        ImageView listenedImgView = null;

        /**
         * Intrinsic drawable size read in reset; center, swipe checks and fit scale map this
         * rectangle through the matrix.
         */
        float imgViewDrawableWidth = 0;

        float imgViewDrawableHeight = 0;

        /**
         * Display size in pixels; used as the screen bounds for fitting, centering and tap areas.
         */
        DisplayMetrics dm = null;

        // We can be in one of these 3 states
        static final int NONE = 0;

        static final int DRAG = 1;

        static final int ZOOM = 2;

        int mode = NONE;

        // Remember some things for zooming
        PointF last = new PointF();

        /**
         * Where the first finger went down; a tap needs it within 15 px of the last move point.
         */
        PointF prev = new PointF();

        /**
         * Pivot for zooming, fixed at the midpoint of both fingers when ZOOM starts.
         */
        PointF mid = new PointF();

        /**
         * Finger spacing when ZOOM started; each zoom scale is the current spacing divided by
         * this.
         */
        float dist = 1f;

        float minScaleR; // MIN ZOOM SCALE

        static final float MAX_SCALE = 4f; // MAX ZOOM SCALE

        /**
         * Reused buffer for mapping the page bounds during swipe checks.
         */
        RectF tmpRect = new RectF();

        float[] tmpFloatArray = new float[9];

        /**
         * Four edge areas and the central area are in screen pixels, set by initClickHotArea; they
         * stay empty until a drawable is shown.
         */
        RectF prevLeftClickArea = new RectF();

        RectF prevUpClickArea = new RectF();

        RectF nextRightClickArea = new RectF();

        RectF nextDownClickArea = new RectF();

        RectF menuActiveClickArea = new RectF(); // 该点击区控制状态栏等工具条的显示与隐藏

        /**
         * Display metrics must be read before reset, which uses them to fit the page and build the
         * tap areas.
         */
        public MulitPointTouchListener(ImageView imgView) {
            this.initDisplayMetrics();
            this.listenedImgView = imgView;
            this.reset();
        }

        /**
         * Clears both matrices and the gesture state. With no image view or drawable it stops
         * there, leaving the drawable size and tap areas as they were.
         */
        public void reset() {
            // Matrix每初始化一次, 必须设置listenedImgView的Imagematrix(即更新)
            this.matrix.reset();
            this.savedMatrix.reset();
            this.last.set(0, 0);
            this.prev.set(0, 0);
            this.mid.set(0, 0);
            this.mode = NONE;
            this.dist = 1f;

            if (this.listenedImgView == null
                    || this.listenedImgView.getDrawable() == null) {
                return;
            }

            this.imgViewDrawableWidth = this.listenedImgView.getDrawable()
                    .getIntrinsicWidth();
            this.imgViewDrawableHeight = this.listenedImgView.getDrawable()
                    .getIntrinsicHeight();

            // Fit to width first, then position, and only then hand the matrix to the view.
            this.minZoom();
            this.center();
            this.listenedImgView.setImageMatrix(this.matrix);
            this.initClickHotArea();
        }

        /**
         * Every scale in this class is uniform, so the X scale alone gives the zoom level.
         */
        private float getScale() {
            this.matrix.getValues(this.tmpFloatArray);
            return this.tmpFloatArray[Matrix.MSCALE_X];
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int actionMasked = action & MotionEvent.ACTION_MASK;
            switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: // first finger down only
                // Snapshot the transform and record the start point; any single-finger gesture
                // begins as DRAG.
                this.savedMatrix.set(this.matrix);
                this.prev.set(event.getX(), event.getY());
                this.mode = DRAG;
                this.last.set(this.prev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: // first finger lifted
                // A tap is a DRAG whose up point equals the last recorded move point and whose
                // start is within 15 px of it by getPointDistance.
                if (this.mode == DRAG
                        && event.getX() == this.last.x
                        && event.getY() == this.last.y
                        && Iman360Util.getPointDistance(this.prev, this.last) <= 15) {
                    // The central area is checked first and toggles both panels based on the menu
                    // bar's visibility.
                    if (this.menuActiveClickArea.contains(event.getX(),
                            event.getY())) {
                        if (Iman360ComicReadView.this.comicReadViewMenubarPanel
                                .getVisibility() == View.VISIBLE) {
                            Iman360ComicReadView.this
                                    .showComicReadViewOpPanel(false);
                        } else {
                            Iman360ComicReadView.this
                                    .showComicReadViewOpPanel(true);
                        }
                    } else if (this.prevLeftClickArea.contains(event.getX(),
                            event.getY())
                            || this.prevUpClickArea.contains(event.getX(),
                                    event.getY())) {
                        Iman360ComicReadView.this.gotoPrevOrNextPage(false);
                    } else if (this.nextRightClickArea.contains(event.getX(),
                            event.getY())
                            || this.nextDownClickArea.contains(event.getX(),
                                    event.getY())) {
                        Iman360ComicReadView.this.gotoPrevOrNextPage(true);
                    }
                }
                // Any finger lifting ends the gesture, including leaving ZOOM when the second
                // finger goes up.
                this.mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // another finger down
                // Spacing reads pointers 0 and 1, which exist on a second finger down.
                this.dist = this.spacing(event);
                // If multi-pointer, then mode = ZOOM
                if (this.spacing(event) > 10f) {
                    this.savedMatrix.set(this.matrix);
                    this.midPoint(this.mid, event);
                    this.mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move applies the total offset from the down point to the saved transform.
                if (this.mode == DRAG) {
                    float curX = event.getX();
                    float curY = event.getY();
                    float dx = curX - this.prev.x;
                    float dy = curY - this.prev.y;
                    this.matrix.set(this.savedMatrix);
                    this.matrix.postTranslate(dx, dy); // translate
                    // Swipe checks run only for mostly horizontal moves and only when a drawable
                    // is shown.
                    if (this.listenedImgView != null
                            && this.listenedImgView.getDrawable() != null
                            && Math.abs(dx) > Math.abs(dy)) {
                        this.tmpRect.set(0.0f, 0.0f, this.imgViewDrawableWidth,
                                this.imgViewDrawableHeight);
                        this.matrix.mapRect(this.tmpRect);
                        // When the page fits the screen width, a drag of 40 px or more turns the
                        // page: leftward (dx <= -40) goes forward and rightward goes back.
                        if (this.tmpRect.width() <= this.dm.widthPixels) {
                            if (dx <= -40) {
                                Iman360ComicReadView.this.gotoPrevOrNextPage(true);
                                // Mode NONE stops later moves in the same gesture from turning
                                // again.
                                this.mode = NONE;
                            } else if (dx >= +40) {
                                Iman360ComicReadView.this.gotoPrevOrNextPage(false);
                                this.mode = NONE;
                            }
                        } else {
                            // When the page is wider than the screen, a swipe turns the page only
                            // if that side's edge is already at or inside the screen and the scale
                            // is not above the fit scale.
                            float scale = this.getScale();
                            if (this.tmpRect.left >= 0 && dx >= 40
                                    && scale <= this.minScaleR) {
                                Iman360ComicReadView.this.gotoPrevOrNextPage(false);
                                this.mode = NONE;
                            } else if (this.tmpRect.right <= this.dm.widthPixels
                                    && dx <= -40 && scale <= this.minScaleR) {
                                Iman360ComicReadView.this.gotoPrevOrNextPage(true);
                                this.mode = NONE;
                            }
                        }
                    }
                    // Keeps the dragged page inside the screen bounds after each move.
                    this.center();
                    this.last.set(event.getX(), event.getY());
                } else if (this.mode == ZOOM) {
                    // Example: fingers 100 px apart at start and 150 px now give 1.5 times the
                    // saved transform, about the starting midpoint; spacing of 10 px or less is
                    // ignored.
                    float newDist = this.spacing(event);
                    if (newDist > 10f) {
                        this.matrix.set(this.savedMatrix);
                        float tScale = (newDist / this.dist);
                        this.matrix.postScale(tScale, tScale, this.mid.x,
                                this.mid.y); // scale
                    }
                }
                break;
            }
            // Applied after every event, even those that left the matrix unchanged.
            this.listenedImgView.setImageMatrix(this.matrix); // display the
                                                              // transformation
                                                              // on screen
            this.CheckView();
            // Consuming every event keeps the whole gesture with this listener.
            return true; // indicate event was handled
        }

        /**
         * The view's context is cast to Activity to reach its window manager.
         */
        protected void initDisplayMetrics() {
            this.dm = new DisplayMetrics();
            ((Activity) Iman360ComicReadView.this.getContext())
                    .getWindowManager().getDefaultDisplay().getMetrics(this.dm);
        }

        /**
         * Splits the screen into five areas. Example on 480 by 800: left 0-120 full height; right
         * 360-480 full height; top 120-360 by 0-200; bottom 120-360 by 600-800; centre 120-360 by
         * 200-600.
         */
        private void initClickHotArea() {
            if (this.listenedImgView == null) {
                return;
            }

            int dmHeight = this.dm.heightPixels;
            int dmWidth = this.dm.widthPixels;

            // 左上角至左下角的1/4的范围;
            this.prevLeftClickArea.set(0, 0, dmWidth / 4.0f, dmHeight);

            // 从上沿至1/4高度的中间1/2范围;
            this.prevUpClickArea.set(dmWidth / 4.0f, 0, dmWidth / 4.0f
                    + dmWidth / 2.0f, dmHeight / 4.0f);

            // 右上角从上至下的1/4的范围;
            this.nextRightClickArea.set(dmWidth * 3.0f / 4, 0, dmWidth * 3.0f
                    / 4 + dmWidth / 4.0f, dmHeight);

            // 从底沿至1/4高度的中间1/2范围;
            this.nextDownClickArea.set(dmWidth / 4.0f, dmHeight * 3.0f / 4,
                    dmWidth / 4.0f + dmWidth / 2.0f, dmHeight * 3.0f / 4 + dmHeight
                            / 4.0f);

            // 中心区域;
            this.menuActiveClickArea.set(dmWidth / 4.0f, dmHeight / 4.0f,
                    dmWidth / 4.0f + dmWidth / 2.0f, dmHeight / 4.0f + dmHeight
                            / 2.0f);

        }

        /**
         * In ZOOM, a scale below the fit scale is replaced by a plain scale at minScaleR, and one
         * above MAX_SCALE reverts to the gesture-start snapshot. In every mode the page is then
         * centered.
         */
        private void CheckView() {
            float p[] = new float[9];
            this.matrix.getValues(p);
            if (this.mode == ZOOM) {
                if (p[Matrix.MSCALE_X] < this.minScaleR) {
                    this.matrix.setScale(this.minScaleR, this.minScaleR);
                }
                if (p[Matrix.MSCALE_X] > MAX_SCALE) {
                    this.matrix.set(this.savedMatrix);
                }
            }
            this.center();
        }

        /**
         * Distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return FloatMath.sqrt(x * x + y * y);
        }

        /**
         * Writes the midpoint of pointers 0 and 1 into the given point, so no new object is made
         * per event.
         */
        private void midPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * The fit scale that is applied and stored is width-based. Example: a 480 px screen and a
         * 960 px wide page give aspectX 0.5, which replaces the smaller-axis value computed first.
         */
        private void minZoom() {
            this.minScaleR = Math.min(this.dm.widthPixels
                    / this.imgViewDrawableWidth, this.dm.heightPixels
                    / this.imgViewDrawableHeight);
            float aspectX = this.dm.widthPixels / this.imgViewDrawableWidth;
            this.matrix.postScale(aspectX, aspectX);
            this.minScaleR = aspectX;
        }

        private void center() {
            this.center(true, true);
        }

        /**
         * Maps the page bounds through the current matrix and shifts the page. On each chosen axis
         * a page smaller than the screen is centered, and a larger one is pulled back so no gap
         * shows at its leading or trailing edge.
         */
        protected void center(boolean horizontal, boolean vertical) {

            Matrix m = new Matrix();
            m.set(this.matrix);
            RectF rect = new RectF(0, 0, this.imgViewDrawableWidth,
                    this.imgViewDrawableHeight);
            m.mapRect(rect);

            float height = rect.height();
            float width = rect.width();

            float deltaX = 0, deltaY = 0;

            if (vertical) {
                int screenHeight = this.dm.heightPixels;
                // The bottom case aligns to the image view's height instead of the screen height.
                if (height < screenHeight) {
                    deltaY = (screenHeight - height) / 2 - rect.top;
                } else if (rect.top > 0) {
                    deltaY = -rect.top;
                } else if (rect.bottom < screenHeight) {
                    deltaY = this.listenedImgView.getHeight() - rect.bottom;
                }
            }

            if (horizontal) {
                int screenWidth = this.dm.widthPixels;
                if (width < screenWidth) {
                    // Example: screen 480 wide, page 240 wide at left 0 gives deltaX (480 - 240) /
                    // 2 - 0 = 120.
                    deltaX = (screenWidth - width) / 2 - rect.left;
                } else if (rect.left > 0) {
                    deltaX = -rect.left;
                } else if (rect.right < screenWidth) {
                    deltaX = screenWidth - rect.right;
                }
            }
            // Both offsets go into one translation applied after the existing transform.
            this.matrix.postTranslate(deltaX, deltaY);
        }
    }
}
