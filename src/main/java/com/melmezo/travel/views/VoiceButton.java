/*
 * An ImageView that draws a green arc growing as audio plays. startPlayAnimation spawns a thread
 * that adds SWEEP_INC to mSweep every ITEMTIME ms, and onDraw draws mStart and mSweep and
 * invalidates itself so each frame shows the thread's progress. play toggles between starting and
 * stopping. The thread ends once the sweep passes 360 degrees, the elapsed time passes the
 * duration, or stopPlayAnimation clears isPlaying.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义语音播放Button,支持进度动画
 */
public class VoiceButton extends ImageView {

	private Paint mPaints;

	private RectF mBigOval;

	private float mStart;
	private float mSweep;
	private float SWEEP_INC = 2.0f;
	private float START_INC = 15.0f;
	private final long ITEMTIME = 20;

	private boolean isPlaying = false;

	public VoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaints = new Paint();
		mPaints = new Paint(mPaints);
		mPaints.setStyle(Paint.Style.STROKE);
		mPaints.setStrokeWidth(6);
		mPaints.setAntiAlias(true);
		mPaints.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaints.setARGB(255, 0, 200, 0);
	}

	private void drawArcs(Canvas canvas, RectF oval, boolean useCenter,
			Paint paint) {
		canvas.drawArc(oval, mStart, mSweep, useCenter, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Uses the width for both sides, so the ring stays circular whatever the view's height.
		mBigOval = new RectF(5, 5, getWidth() - 5, getWidth() - 5);

		drawArcs(canvas, mBigOval, false, mPaints);
		invalidate();
	}

	/**
	 * 点击播放的动画
	 * 
	 * @param time
	 *            音频时长
	 */
	public void play(long time) {
		isPlaying = !isPlaying;
		if (isPlaying) {
			startPlayAnimation(time);
		} else {
			stopPlayAnimation();
		}
	}

	/**
	 * 停止播放,进度绘制归零
	 */
	public void stopPlayAnimation() {
		isPlaying = false;
		mStart = 0;
		mSweep = 0;
	}

	/**
	 * 开始播放动画
	 * 
	 * @param millitime
	 *            音频时长
	 */
	public void startPlayAnimation(final long millitime) {

		isPlaying = true;
		// Spreads 400 degrees over the duration in 20 ms steps; e.g. 4000 ms gives 200 steps of 2
		// degrees, passing 360 after 180 steps. Durations under 20 ms make the divisor 0, so the
		// step is infinite and the thread ends on its first pass.
		SWEEP_INC = 400f / (millitime / ITEMTIME);
		mStart = 0;
		mSweep = 0;

		new Thread(new Runnable() {

			long mark = 0;

			@Override
			public void run() {
				while (true) {
					mSweep += SWEEP_INC;

					if (mSweep > 360) {
						isPlaying = false;
						mStart = 0;
						mSweep = 0;
						return;
					}
					try {
						Thread.sleep(ITEMTIME);
						mark += ITEMTIME;
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupted sleep skips counting that step and the stop check.
						continue;
					}
					// Also stops when play or stopPlayAnimation cleared isPlaying from another
					// thread.
					if (mark > millitime || !isPlaying) {
						isPlaying = false;
						mStart = 0;
						mSweep = 0;
						return;
					}
				}
			}
		}).start();

	}
}
