/*
 * An ImageView that shows a running stopwatch over a background bitmap. startCountTime records a
 * start time and schedules a TimerTask every 10 ms on a daemon timer that rewrites
 * updateCurrentTime. onDraw paints the background, the icon and that text, then invalidates itself
 * so each frame picks up the worker's latest string. stopCountTime cancels both and needs a prior
 * startCountTime, since it dereferences them.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melmezo.travel.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoButton extends ImageView {
	private long c_nTime;//记录
	private long init_timer;
	private Timer timer = null;
	private TimerTask task = null;
	private String updateCurrentTime = "";
	private Paint mPaints = new Paint();	
	private Bitmap vb_bg,video_icon;

	public VideoButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaints = new Paint(mPaints);
		mPaints.setStyle(Paint.Style.STROKE);
		mPaints.setStrokeWidth(6);
		mPaints.setARGB(255, 0, 200, 0);

		video_icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_icon);
		vb_bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.vb_bg);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		canvas.drawBitmap(vb_bg, 0, 0, mPaints);
		canvas.drawBitmap(video_icon, getWidth()- video_icon.getWidth()-5, 10, mPaints);
		//字体大小随Button大小自适应
		int mWidth = this.getContext().getResources().getDisplayMetrics().widthPixels; // 获取屏幕的宽度
		// Text size is a fifth of the view width; e.g. 300px wide gives 60px text on a baseline at
		// y 70.
		int textsize =getWidth() / 5;
		
		Paint textPaints = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaints.setTextSize(textsize);
		textPaints.setColor(Color.RED);
		
		canvas.drawText(updateCurrentTime, 20, textsize + 10, textPaints);
		
		// Invalidating inside onDraw schedules the next frame, so the view redraws continuously.
		invalidate();		
	}
	
	public void stopCountTime(){
		timer.cancel();
		timer = null;
		
		task.cancel();
		task = null;
	}
	
	public void startCountTime(){
		// Set before the running check, so calling this while running restarts the shown time from
		// zero.
		init_timer = System.currentTimeMillis();
		if(timer == null){
			if(task == null){
				task = new TimerTask() {
					@Override
					public void run() {
						long current_timer = System.currentTimeMillis();
						// E.g. 75430 ms elapsed gives " 75:43"; seconds are not wrapped into
						// minutes.
						c_nTime = current_timer - init_timer;
						// Formats the elapsed millis as total seconds and centiseconds.
						updateCurrentTime = String.format(" %02d:%02d", c_nTime / 1000, (c_nTime % 1000) / 10);
					}
				};
			}
			timer = new Timer(true);
			// First run is immediate, then every 10 ms.
			timer.schedule(task, 0, 10); 
		}
	}
}
