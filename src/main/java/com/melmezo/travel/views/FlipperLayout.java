/*
 * Places every child at the container's full size. While open, each child after the first is moved
 * right by the navigation width, so the first child shows at the left beside them. open() and
 * close() only change screenState and request layout, and onLayout reads that state to place the
 * children and switch the third one's visibility.
 */
package com.melmezo.travel.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmezo.travel.utils.DensityUtil;

/**
 * 导航容器：子视图 0 为导航列表，1 为页面内容，2 为透明遮罩。open() 把内容与遮罩推到右边露出导航，
 * 点遮罩可关闭；close() 推回。
 */
public class FlipperLayout extends ViewGroup {

	/** 导航关闭 */
	public static final int SCREEN_STATE_CLOSE = 0;
	/** 导航打开 */
	public static final int SCREEN_STATE_OPEN = 1;

	/**
	 * Converted to pixels at each layout; at density 2 the shift is 500 px.
	 */
	private static final int NAVIGATION_WIDTH_DP = 250;

	private int screenState = SCREEN_STATE_CLOSE;

	public FlipperLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the parent's own specs, so all are as large as the container, and a
			// shifted child runs past the right edge.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = screenState == SCREEN_STATE_OPEN ? DensityUtil.dip2px(getContext(), NAVIGATION_WIDTH_DP) : 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Only child 0 stays at x 0, so the cover moves with the content.
			int x = i == 0 ? 0 : offset;
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		if (getChildCount() > 2) {
			// A GONE cover takes no touches while closed; it is switched here, so it changes only
			// with the next layout.
			getChildAt(2).setVisibility(screenState == SCREEN_STATE_OPEN ? View.VISIBLE : View.GONE);
		}
	}

	public void open() {
		screenState = SCREEN_STATE_OPEN;
		// There is no animation: the new positions appear at the next layout pass.
		requestLayout();
	}

	public void close() {
		screenState = SCREEN_STATE_CLOSE;
		requestLayout();
	}

	public int getScreenState() {
		return screenState;
	}
}
