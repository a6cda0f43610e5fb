package com.quaviro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar drawn from four drawables: a background that also gives the bar its size, and
 * the left, middle and right pieces of the filled part; the percentage is drawn on top when set.
 */
public class ImageViewProgressBar extends View {
	private Drawable bgDrawable = null;
	private Drawable goBarLeftDrawable = null;
	private Drawable goBarMidDrawable = null;
	private Drawable goBarRightDrawable = null;
	private boolean showPercentage = false;
	private int progressValue = 0;
	private Paint percentagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageViewProgressBar(Context context, int bgResId, int goBarLeftResId, int goBarMidResId, int goBarRightResId) {
		super(context);
		setBgResourceIndex(bgResId);
		setGoBarLeftResourceIndex(goBarLeftResId);
		setGoBarMidResourceIndex(goBarMidResId);
		setGoBarRightResourceIndex(goBarRightResId);
	}

	public ImageViewProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBgResourceIndex(int resId) {
		bgDrawable = getResources().getDrawable(resId);
		// Only the background sets the measured size, so only a new background asks for a new
		// layout.
		requestLayout();
	}

	public void setGoBarLeftResourceIndex(int resId) {
		goBarLeftDrawable = getResources().getDrawable(resId);
	}

	public void setGoBarMidResourceIndex(int resId) {
		goBarMidDrawable = getResources().getDrawable(resId);
	}

	public void setGoBarRightResourceIndex(int resId) {
		goBarRightDrawable = getResources().getDrawable(resId);
	}

	public void setShowPercentage(boolean show) {
		showPercentage = show;
	}

	/**
	 * value is a percentage; callers on other threads are safe, as the redraw is posted.
	 */
	public void setCurrentProgressValue(int value, boolean redraw) {
		progressValue = value;
		if (redraw)
			postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = bgDrawable != null ? bgDrawable.getIntrinsicWidth() : 0;
		int height = bgDrawable != null ? bgDrawable.getIntrinsicHeight() : 0;
		// resolveSize lets an exact or at-most size from the parent override the background's own
		// size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (bgDrawable != null) {
			bgDrawable.setBounds(0, 0, width, height);
			bgDrawable.draw(canvas);
		}
		// Integer math. At width 300 and progress 33, the fill is 300 * 33 / 100 = 99 pixels. At 0
		// the fill is not drawn at all.
		int goWidth = width * progressValue / 100;
		if (goWidth > 0 && goBarLeftDrawable != null && goBarMidDrawable != null && goBarRightDrawable != null) {
			// the ends keep their own width while there is room, the middle stretches between them
			int leftWidth = Math.min(goBarLeftDrawable.getIntrinsicWidth(), goWidth / 2);
			// The right end only gets the width the left end left over, so the middle's bounds
			// never run backwards. For example, with goWidth 10 and 8-pixel ends, both ends get 5
			// and the middle gets 0.
			int rightWidth = Math.min(goBarRightDrawable.getIntrinsicWidth(), goWidth - leftWidth);
			goBarLeftDrawable.setBounds(0, 0, leftWidth, height);
			goBarLeftDrawable.draw(canvas);
			goBarMidDrawable.setBounds(leftWidth, 0, goWidth - rightWidth, height);
			goBarMidDrawable.draw(canvas);
			goBarRightDrawable.setBounds(goWidth - rightWidth, 0, goWidth, height);
			goBarRightDrawable.draw(canvas);
		}
		if (showPercentage) {
			percentagePaint.setColor(Color.BLACK);
			percentagePaint.setTextSize(height * 0.7f);
			percentagePaint.setTextAlign(Paint.Align.CENTER);
			// Ascent is negative, so this baseline puts the middle of the text at half the bar's
			// height.
			float baseline = (height - percentagePaint.ascent() - percentagePaint.descent()) / 2;
			canvas.drawText(progressValue + "%", width / 2f, baseline, percentagePaint);
		}
	}
}
