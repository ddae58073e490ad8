/*
 * An EditText that draws ruled lines one line height apart, starting just below the first
 * baseline, and then lets EditText draw the text over them. The rules go on past the last text
 * line to the bottom of the visible area. They move with the text because the canvas in onDraw is
 * already shifted by the scroll.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 书写用的多行输入框：文字从左上开始，每行下面画一条浅色横线，空白处也画满，像信纸。
 */
public class WriteEditText extends EditText {

	private Paint linePaint;

	public WriteEditText(Context context) {
		super(context);
		init();
	}

	public WriteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WriteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setGravity(Gravity.TOP | Gravity.LEFT);
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		linePaint.setColor(0xFFDDDDDD);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		if (lineHeight > 0) {
			int left = getPaddingLeft();
			int right = getWidth() - getPaddingRight();
			// 横线跟着文字滚动，画满可见区域
			int scrollY = getScrollY();
			int bottom = scrollY + getHeight() - getPaddingBottom();
			int lines = Math.max(getLineCount(), 1);
			int baseline = getLineBounds(0, null);
			int y = baseline + 4;
			// Runs while the visible bottom is not yet reached or text lines remain, so long text
			// gets a rule under every line and short text gets rules down to the bottom.
			for (int i = 0; y <= bottom || i < lines; i++) {
				canvas.drawLine(left, y, right, y, linePaint);
				y += lineHeight;
			}
		}
		// Drawn after the rules so the text lies on top of them.
		super.onDraw(canvas);
	}
}
