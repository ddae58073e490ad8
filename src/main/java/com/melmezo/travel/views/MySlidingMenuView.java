/*
 * Hosts a two-child horizontal sliding menu. Child 0 is the menu, forced to 250 dp wide, and child
 * 1 is the content laid out to its right. The group scrolls horizontally between 0, where the menu
 * is fully shown, and LEFT_VIEW_WIDTH, where it is hidden. Drags move the scroll through
 * onInterceptTouchEvent and onTouchEvent; a release, openMenu or closeMenu picks an end position,
 * and a Scroller animates there through computeScroll while the static isShow flag and
 * MainActivity are updated. In COVER mode the real menu is hidden while it moves, and a bitmap
 * snapshot in slidingMenuImage stands in for it.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Scroller;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.MainActivity;
import com.melmezo.travel.utils.DensityUtil;

public class MySlidingMenuView extends ViewGroup {

	/**
	 * Static, so every instance shares it; it picks TILE or COVER behaviour and is read 80 ms
	 * after init, on each drag move and when each animation ends.
	 */
	public static int SLIDING_MENU_STATE = MySlidingMenuView.SLIDING_MENU_TILE;
	public static final int SLIDING_MENU_TILE = 0;
	public static final int SLIDING_MENU_COVER = 1;

	private Context context;
	private int mWidth;
	/**
	 * Scroll X at which the menu is fully hidden; it stays 0 until the first measure computes it.
	 */
	private int LEFT_VIEW_WIDTH = 0;
	private int DURATION_TIME = 400;

	public int lTouchState = TOUCH_STATE_REST;
	private int lTouchSlop;
	private float lTouchX = 0;
	private float lTouchY = 0;
	/**
	 * Target scroll X chosen on release or by openMenu; computeScroll compares it with 0 and
	 * LEFT_VIEW_WIDTH once the animation ends.
	 */
	private int lTouchUpOffux;

	private Scroller lScroller;
	private final int FRAME_WIDTH = 2;

	private boolean lSlidingOutBorder;
	/**
	 * True when the last move went right, toward showing the menu; it is reset to false on each
	 * down, so a tap with no move counts as leftward.
	 */
	private boolean PULL_DIRECTION;
	/**
	 * Guard so that at most one of the rules in ACTION_UP sets the final target; it is set back to
	 * true at the end of each release.
	 */
	private boolean enter = true;
	/**
	 * Set once a COVER-mode opening settles at 0, so the next drag move hides the real menu again.
	 */
	private boolean LEFT_VIEW_STATE;
	private boolean isSlidingState;
	private double PULL_RATIO = 0.5;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private ImageView slidingMenuImage;
	private View blackButton;
	/**
	 * Static and shared by all instances: true after the menu was last sent open, false after it
	 * was last sent closed.
	 */
	public static boolean isShow;

	public MySlidingMenuView(Context context) {
		super(context);
		init(context);
	}

	public MySlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MySlidingMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context) {
		this.context = context;
		lScroller = new Scroller(context);
		// Adds 25 px to the system slop, so a horizontal drag must travel that much further before
		// it counts as scrolling.
		lTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() + 25;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWidth = DensityUtil.dip2px(context, 250);

		// After 80 ms in COVER mode, child 0's drawing cache is copied into slidingMenuImage and
		// child 0 is hidden, so setSlidingMenuImage must have been called by then.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (SLIDING_MENU_STATE == SLIDING_MENU_COVER) {
					getChildAt(0).setDrawingCacheEnabled(true);
					slidingMenuImage.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(
							getChildAt(0).getDrawingCache(), 0, 0, getChildAt(0).getWidth(), getChildAt(0)
									.getHeight())));
					getChildAt(0).setDrawingCacheEnabled(false);
					getChildAt(0).setVisibility(View.INVISIBLE);
				}
			}
		}, 80);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Looked up on the first scroll from child 1, which must hold a view with id blackRect or
		// the next line throws.
		if (blackButton == null) {
			blackButton = getChildAt(1).findViewById(R.id.blackRect);
		}
		// Fades blackRect as the menu closes: with mWidth at 500 px, x = 0 gives alpha 1.0 and x =
		// 250 gives 0.5.
		blackButton.setAlpha(1.0f * (mWidth - x) / mWidth);
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		View lView = getChildAt(0);
		ViewGroup.LayoutParams lParams = lView.getLayoutParams();
		// Forces the menu's layout width to mWidth, whatever the layout XML set.
		if (lParams.width != mWidth) {
			lParams.width = mWidth;
			lView.setLayoutParams(lParams);
		}

		// Runs while the width is still unset. With edges at 0 and mWidth at 500 it gives 502, and
		// the view then jumps to that scroll so it starts with the menu hidden.
		if (LEFT_VIEW_WIDTH <= 2) {
			LEFT_VIEW_WIDTH = lView.getLayoutParams().width + lView.getLeft() + lView.getRight();

			LEFT_VIEW_WIDTH += FRAME_WIDTH;
			scrollTo(LEFT_VIEW_WIDTH, 0);
		}

		// The menu is measured at exactly its forced width, while the content gets the group's own
		// specs and so spans the group.
		lView.measure(MeasureSpec.makeMeasureSpec(lView.getLayoutParams().width, MeasureSpec.EXACTLY), heightMeasureSpec);
		lView = getChildAt(1);
		lView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int lChildLeft = 0;
		int lChildCount = getChildCount();

		for (int i = 0; i < lChildCount; i++) {
			View lChild = getChildAt(i);

			if (lChild.getVisibility() != View.GONE) {
				int lChildWidth = lChild.getMeasuredWidth();
				lChild.layout(lChildLeft, 0, lChildLeft + lChildWidth, lChild.getMeasuredHeight());
				// Advances by layout width rather than measured width, so child 1 starts at
				// mWidth, just right of the menu.
				lChildLeft += lChild.getLayoutParams().width;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Keep intercepting a drag that is already scrolling while the menu is hidden
		if (ev.getAction() == MotionEvent.ACTION_MOVE && (lTouchState != TOUCH_STATE_REST) && !isShow) {
			return true;
		}
		final float lX = ev.getX();
		final float lY = ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			lTouchX = lX;
			lTouchY = lY;

			// A down that arrives while an animation is still running is treated as already
			// scrolling.
			lTouchState = lScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;

			// With the menu shown, a down on the content right of the menu is taken here, so
			// onTouchEvent handles the touch and a plain tap closes the menu.
			if (lX > LEFT_VIEW_WIDTH && isShow) {
				return true;
			}

			break;

		case MotionEvent.ACTION_MOVE:

			final int xDiff = (int) Math.abs(lX - lTouchX);
			// Past the slop, the next move is captured by the check above, but only while the menu
			// is hidden.
			if (xDiff > lTouchSlop) {
				lTouchState = TOUCH_STATE_SCROLLING;
				enableChildrenCache();
			}

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			clearChildrenCache();
			lTouchState = TOUCH_STATE_REST;

			break;
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (lScroller != null) {

				if (!lScroller.isFinished()) {

					lScroller.abortAnimation();
				}
			}
			PULL_DIRECTION = false;
			lTouchX = event.getX();
			break;

		case MotionEvent.ACTION_MOVE:

			if (LEFT_VIEW_STATE&&SLIDING_MENU_STATE == SLIDING_MENU_COVER) {
				getChildAt(0).setVisibility(View.INVISIBLE);
			}

			// Positive when the finger moves left, which raises scroll X toward hiding the menu.
			final int deltaX = (int) (lTouchX - event.getX());

			int offx = 0;
			// Inside [0, LEFT_VIEW_WIDTH] the scroll follows the finger one to one, and outside it
			// moves at PULL_RATIO. Example: at scroll 10, a delta of -30 would reach -20, so offx
			// becomes -15.
			if (getScrollX() + deltaX >= 0 && getScrollX() + deltaX <= LEFT_VIEW_WIDTH) {

				offx = deltaX;
			} else {
				offx = (int) (deltaX * PULL_RATIO);
			}
			PULL_DIRECTION = lTouchX < event.getX();

			// Unless out-of-border sliding is on, a rightward move that would pass 0 is dropped,
			// and a leftward one is cut to land exactly on LEFT_VIEW_WIDTH.
			if (!lSlidingOutBorder) {
				if (PULL_DIRECTION && (getScrollX() + offx) < 0) {

					offx = 0;
				}
				if (!PULL_DIRECTION && (getScrollX() + offx) > LEFT_VIEW_WIDTH) {

					offx = LEFT_VIEW_WIDTH - getScrollX();
				}
			}
			
			scrollBy(offx, 0);
			lTouchX = event.getX();
			break;

		case MotionEvent.ACTION_CANCEL:

			lTouchState = TOUCH_STATE_REST;

			break;

		case MotionEvent.ACTION_UP:

			// Past LEFT_VIEW_WIDTH the menu snaps closed; otherwise the last move direction
			// decides. At scroll 300, a rightward last move opens to 0 and a leftward one closes,
			// and a negative scroll ends at 0 either way.
			lTouchUpOffux = getScrollX();
			if (getScrollX() < 0) {
				lTouchUpOffux = 0;
			}
			if (enter && getScrollX() > LEFT_VIEW_WIDTH) {

				lTouchUpOffux = LEFT_VIEW_WIDTH;
				enter = !enter;
			}
			if (enter && PULL_DIRECTION) {

				if (getScrollX() <= LEFT_VIEW_WIDTH) {

					lTouchUpOffux = 0;
				} else {

					lTouchUpOffux = LEFT_VIEW_WIDTH;
				}
				enter = !enter;
			}
			if (enter && !PULL_DIRECTION) {

				if (getScrollX() >= 0) {

					lTouchUpOffux = LEFT_VIEW_WIDTH;
				} else {

					lTouchUpOffux = 0;
				}
			}

			// Tells computeScroll to run the COVER settle step once, when this animation ends.
			isSlidingState = true;
			lScroller.startScroll(getScrollX(), 0, lTouchUpOffux - getScrollX(), 0, DURATION_TIME);
			// isShow and MainActivity are updated as the animation starts, not when it finishes.
			if (lTouchUpOffux == LEFT_VIEW_WIDTH) {
				isShow = false;
				MainActivity.setInvisible();
			} else {
				isShow = true;
				MainActivity.setVisible();
			}

			invalidate();
			enter = true;
			lTouchState = TOUCH_STATE_REST;
			break;
		}

		return true;
	}

	@Override
	public void computeScroll() {

		// While the Scroller runs, each frame scrolls to its current point and requests another
		// frame.
		if (lScroller.computeScrollOffset()) {
			scrollTo(lScroller.getCurrX(), lScroller.getCurrY());
			postInvalidate();
		} else {
			// When a release or openMenu animation ends in COVER mode, an open menu shows the real
			// child 0, and a closed one is captured again into slidingMenuImage and hidden.
			// Clearing isSlidingState keeps this to a single run.
			if (isSlidingState && SLIDING_MENU_STATE == SLIDING_MENU_COVER) {
				if (lTouchUpOffux == 0) {
					LEFT_VIEW_STATE = true;
					getChildAt(0).setVisibility(View.VISIBLE);
				}
				if (lTouchUpOffux == LEFT_VIEW_WIDTH) {
					LEFT_VIEW_STATE = false;
					getChildAt(0).setDrawingCacheEnabled(true);
					slidingMenuImage.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap
							.createBitmap(getChildAt(0).getDrawingCache(), 0, 0, getChildAt(0).getWidth(), getChildAt(
									0).getHeight())));
					getChildAt(0).setDrawingCacheEnabled(false);
					getChildAt(0).setVisibility(View.INVISIBLE);
				}
				isSlidingState = false;
			}
		}
	}

	/**
	 * Turns on drawing caches for all children during a drag; clearChildrenCache turns them off on
	 * up or cancel.
	 */
	void enableChildrenCache() {

		for (int i = 0; i < getChildCount(); i++) {

			getChildAt(i).setDrawingCacheEnabled(true);
		}
	}

	void clearChildrenCache() {

		for (int i = 0; i < getChildCount(); i++) {

			getChildAt(i).setDrawingCacheEnabled(false);
		}
	}

	public void closeMenu() {

		// The animation always starts from 0, so it expects the menu to sit fully open.
		if (getScrollX() != LEFT_VIEW_WIDTH && isShow) {
			if (SLIDING_MENU_STATE == SLIDING_MENU_COVER) {
				getChildAt(0).setVisibility(View.INVISIBLE);
			}
			lScroller.startScroll(0, 0, LEFT_VIEW_WIDTH, 0, DURATION_TIME);
			lTouchState = TOUCH_STATE_REST;

			isShow = false;
			MainActivity.setInvisible();
			invalidate();
		}
	}

	public void openMenu() {

		// Animates from LEFT_VIEW_WIDTH to 0 whatever the current scroll, and sets lTouchUpOffux
		// to 0 so computeScroll reveals the real menu in COVER mode.
		if (getScrollX() > 0) {
			if (SLIDING_MENU_STATE == SLIDING_MENU_COVER) {
				getChildAt(0).setVisibility(View.INVISIBLE);
			}
			isSlidingState = true;
			lTouchUpOffux = 0;
			lScroller.startScroll(LEFT_VIEW_WIDTH, 0, 0 - LEFT_VIEW_WIDTH, 0, DURATION_TIME);
			lTouchState = TOUCH_STATE_REST;

			isShow = true;
			MainActivity.setVisible();
			invalidate();
		}
	}

	public boolean islSlidingOutBorder() {
		return lSlidingOutBorder;
	}

	/**
	 * When true, drags may pass both ends at half speed, and the release animation pulls the view
	 * back.
	 */
	public void setlSlidingOutBorder(boolean lSlidingOutBorder) {
		this.lSlidingOutBorder = lSlidingOutBorder;
	}

	public void setSlidingMenuImage(ImageView slidingMenuImage) {
		this.slidingMenuImage = slidingMenuImage;
	}

	/**
	 * Shows a copy of the cache, because the cache is destroyed when it is next disabled.
	 */
	public void refreshSlidingMenuImage() {
		// Requires setSlidingMenuImage to have been called first.
		getChildAt(0).setDrawingCacheEnabled(true);
		slidingMenuImage.setImageBitmap(Bitmap.createBitmap(getChildAt(0).getDrawingCache()));
	}
}
