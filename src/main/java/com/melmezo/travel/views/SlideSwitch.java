/*
 * Draws a pill-shaped on/off switch whose white knob slides between its two rounded ends, and
 * animates by redrawing itself every 10 ms. A click, a cancelled drag or setOnPost sets isOn and
 * targetX and raises isPlaying. Each onDraw then moves curX toward targetX until the two meet, and
 * at that point the listener is told, unless setOnPost made the change. onMeasure derives all
 * geometry from the measured size and snaps curX to the current state.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melmezo.travel.R;
import com.melmezo.travel.utils.DensityUtil;

/**
 * 侧滑开关
 * 
 */
public class SlideSwitch extends View {

	public interface OnStateChangedListener {
		void onStateChanged(boolean state, View v);
	}

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔
	boolean isOn = false;// 是否处于打开状态
	boolean isPlaying;// 是否处于滑动状态
	boolean isPost = false;// 是否用setOnPost方法改变开关状态

	float curX = 0;// 游标圆心x坐标
	float targetX;// 游标的目标位置
	float centerY;// 两端圆心y坐标
	float lineStart;// 左端圆圆心x坐标
	float lineEnd;// 右端圆圆心x坐标
	float radius;// 两端圆的半径
	float lineWidth;// 线的宽度
	float viewWidth;// 控件宽度

	float startTouchX;// 开始触摸x坐标
	boolean isToRight;// 是否向右划动

	final float SPEED = 10;// 游标每次移动的距离
	final long ANIMATION_INTERVEL = 10;// 游标每次移动的时间间隔
	
	float circleSpace;//小圆到大圆边缘距离
	float textTopMargin;//文字的上边距
	
	public boolean isShowText = true;

	OnStateChangedListener onStateChangedListener;
	private TextPaint textPaint;
	

	public SlideSwitch(Context context) {
		super(context);
		init();
	}

	/**
	 * The attribute defaults to false here, while the one-argument constructor keeps the field's
	 * default of true, so a switch built in code shows text unless isShowText is changed.
	 */
	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);

		// TypedArray类包含了从R数据类中的attrs数组构建的用于解析一组属性的信息
		TypedArray attr = context.obtainStyledAttributes(attrs,
				R.styleable.SlideSwitch, 0, 0);

		// 判断文字是否显示
		this.isShowText = attr.getBoolean(R.styleable.SlideSwitch_showSwitchText, false);
		
		attr.recycle();
		init();
	}

	public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.SlideSwitch, 0, 0);

		this.isShowText = typedArray.getBoolean(R.styleable.SlideSwitch_showSwitchText, false);
		typedArray.recycle();
		init();
	}

	private void init() {

		// A click flips the state at once and starts the knob toward the matching end; the
		// listener hears of it only when the knob arrives.
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				isOn = !isOn;
				isPlaying = true;
				targetX = isOn ? lineEnd : lineStart;
				postInvalidateDelayed(ANIMATION_INTERVEL);
			}
		});
		setOnTouchListener(new OnTouchListener() {
			
			// Returning true while the knob is animating swallows the gesture, so no click can
			// flip the state mid-animation; otherwise false lets the click listener still see the
			// events.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 是否开启滑动
				if (isPlaying)
					return true;

				// 触屏动作取消
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {

					// On cancel, dragAgainstState is true only when the drag direction disagrees
					// with the current state, and then the state flips to match the drag, so a
					// rightward drag leaves the switch on and a leftward drag leaves it off.
					boolean dragAgainstState = (isOn != isToRight);
					isOn = dragAgainstState != isOn;
					if (dragAgainstState) {
						isPlaying = true;
						targetX = isOn ? lineEnd : lineStart;
						postInvalidateDelayed(ANIMATION_INTERVEL);
					}

					// 触屏动作抬起(松开屏幕)
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				// 触屏动作按下
				else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startTouchX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					// Only the latest move counts, compared with where the finger landed, not with
					// the previous move.
					isToRight = (event.getX() > startTouchX);

				}
				return false;

			}

		});

	}

	/**
	 * 测量view 对view进行初始化
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

		// The height sets both the stroke width and the end radius: a 100×40 px view gets a 40 px
		// thick line with round ends centred at x = 20 and x = 80.
		lineWidth = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		centerY = lineWidth / 2;
		radius = lineWidth / 2;

		lineStart = radius;
		lineEnd = viewWidth - radius;

		// Re-snapping here drops any in-between knob position, which is how setOn moves the knob
		// without animating.
		curX = isOn ? lineEnd : lineStart;
		
		// 根据dp 计算距离的高度
		circleSpace = DensityUtil.dip2px(getContext(), 2);
		// 文字的上边距
		textTopMargin = circleSpace * 9;

	}

	@SuppressWarnings("deprecation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isShowText && textPaint == null) {
			textPaint = new TextPaint();
			textPaint.setTextSize(DensityUtil.dip2px(getContext(), 13.5f));
			// 颜色
			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);
		}
		

		curX = curX > lineEnd ? lineEnd : curX;
		curX = curX < lineStart ? lineStart : curX;

		// 开关处于打开状态则显示绿色粗线
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(lineWidth);

		// The colour follows the knob's position, not isOn, so during an animation the track
		// changes colour as the knob crosses the middle.
		if (curX > viewWidth / 2) {
			mPaint.setColor(getResources().getColor(R.color.main_green));
		} else {
			mPaint.setColor(Color.parseColor("#dcdcdc"));
		}
		canvas.drawLine(lineStart, centerY, lineEnd, centerY, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(lineEnd, centerY, lineWidth / 2, mPaint);
		canvas.drawCircle(lineStart, centerY, lineWidth / 2, mPaint);
		// Each label is drawn on the side the knob leaves free, 18 dp down (nine times
		// circleSpace).
		if (isShowText) {
			if (curX > viewWidth / 2) {
				canvas.drawText("展开", radius - circleSpace, textTopMargin, textPaint);
			} else {
				canvas.drawText("收起", lineWidth, textTopMargin, textPaint);
			}
		}
		// 绘制游标
		mPaint.setColor(Color.WHITE);
		// Shrinking the knob by circleSpace (2 dp) leaves a ring of track colour around it.
		canvas.drawCircle(curX, centerY, radius - circleSpace, mPaint);

		// Each step is clamped to targetX so the knob lands exactly on it; in the 100×40 example
		// curX goes 20, 30 … 80, six moving frames.
		if (isPlaying) {
			if (targetX > curX) {// 游标需要向右移动
				curX += SPEED;
				curX = (curX > targetX ? targetX : curX);
			} else if (targetX < curX) {// 游标需要向左移动
				curX -= SPEED;
				curX = (curX < targetX ? targetX : curX);
			} else {
				// Only the frame that finds curX already on targetX ends the animation; clearing
				// isPost here keeps just that one programmatic change silent, and returning
				// schedules no further frame.
				isPlaying = false;
				if (onStateChangedListener != null && !isPost) {
					onStateChangedListener.onStateChanged(isOn, this);
				}
				isPost = false;
				return;
			}
			this.postInvalidateDelayed(ANIMATION_INTERVEL);
		}

	}

	/**
	 * 设置开关变换事件监听
	 * 
	 * @param onStateChangedListener
	 */
	public void setOnStateChangedListener(
			OnStateChangedListener onStateChangedListener) {
		this.onStateChangedListener = onStateChangedListener;
	}

	/**
	 * 设置开关状态
	 * 
	 * @param on
	 */
	public void setOn(boolean on) {
		// This sets the flag with no listener call; the knob moves on the measure asked for here.
		this.isOn = on;
		requestLayout();
	}

	/**
	 * Animates to the new state like a click, but isPost makes the finishing frame skip the
	 * listener.
	 */
	public void setOnPost(boolean on) {

		this.isOn = on;
		isPlaying = true;
		isPost = true;
		targetX = isOn ? lineEnd : lineStart;
		postInvalidateDelayed(ANIMATION_INTERVEL);
	}
}
