/*
 * A ProgressBar that draws a text label centered over itself. setText(String) stores the label and
 * asks for a redraw, while setText(int) formats a percentage and shows it at the next draw. On
 * each draw, onDraw picks a text size from the screen size held in MainActivity and a color from
 * the label, then centers the text by its measured bounds.
 */
package com.quabemex.huiwan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.quabemex.huiwan.ui.MainActivity;

public class MyProgress extends ProgressBar {

	String text="";
	Paint mPaint=null;
	/**
	 * Only the value 2 is tested in onDraw.
	 */
	int textSize=1;
	int color=Color.BLACK;

	public MyProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initText();
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		initText();
	}

	public MyProgress(Context context) {
		super(context);

		initText();
	}

	@Override
	public synchronized void setProgress(int progress) 
	{
		super.setProgress(progress);

	}

	// 在进度条上居中绘制文字
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		setText();
		Rect rect = new Rect();
		if (textSize == 2) {
			mPaint.setTextSize(20);
		} else {
			mPaint.setTextSize(20);
		}
		// The size depends on exact width and height pairs; any pair not listed gets 30.
		if (MainActivity.screenWidth == 1080 && MainActivity.screenHeight == 1776) {
			mPaint.setTextSize(35);
		} else if (MainActivity.screenWidth == 1080
				&& MainActivity.screenHeight == 1920) {
			mPaint.setTextSize(35);
		} else if (MainActivity.screenWidth == 720
				&& MainActivity.screenHeight == 1184) {
			mPaint.setTextSize(35);
		} else if (MainActivity.screenWidth == 540
				&& MainActivity.screenHeight == 960) {
			mPaint.setTextSize(20);
		} else if (MainActivity.screenWidth == 480
				&& MainActivity.screenHeight == 800) {
			mPaint.setTextSize(20);
		} else if (MainActivity.screenWidth == 480
				&& MainActivity.screenHeight == 854) {
			mPaint.setTextSize(20);
		} else {
			mPaint.setTextSize(30);
		}
		// Only the labels "更新" and "下载" are drawn in white; every other label, percentages
		// included, is drawn in black.
		if(text.equals("更新")||text.equals("下载")){
			// 颜色 
			mPaint.setColor(Color.WHITE);
		}else{
			mPaint.setColor(Color.BLACK);
		}


		mPaint.getTextBounds(text, 0, text.length(), rect);
		// Subtracting the bounds' center centers the glyph box, not the origin. centerY is
		// negative for text above the baseline, so with height 40 and bounds from -20 to 0 the
		// baseline lands at 30.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(text, x, y, mPaint);
	}

	private void initText() {
		this.mPaint = new Paint();
		this.mPaint.setColor(color);
		// This size is replaced on every draw.
		this.mPaint.setTextSize(30);
	}

	private void setText() {
		this.setText(this.text);
	}

	public void setText(String label) {
		invalidate();
		text = label;
	}

	public void setText(int progress) {
		// 42 becomes "42%".
		text = (progress + "%");
	}

	public void setTextsize(int size) {
		textSize = size;
	}
}
