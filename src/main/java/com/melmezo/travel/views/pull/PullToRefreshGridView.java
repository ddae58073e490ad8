/*
 * Supplies a GridView, built from the same XML attributes, as the pull content and says when it
 * sits at its top or bottom edge. A missing or empty adapter, or a grid with no laid-out children,
 * counts as ready both ways, so an empty grid can be pulled either way.
 */
package com.melmezo.travel.views.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载更多的 GridView（照片墙）。XML 上的 GridView 属性（numColumns 等）交给内部网格。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs holds every attribute of the outer tag, android:id included, which is why the next
		// step gives the grid its own id.
		GridView gridView = new GridView(context, attrs);
		// 内部网格不能与外层共用布局里的 id
		gridView.setId(View.generateViewId());
		return gridView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.isEmpty() || gridView.getChildCount() == 0)
			return true;
		// 第一项完全露出
		return gridView.getFirstVisiblePosition() == 0
				&& gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.isEmpty() || gridView.getChildCount() == 0)
			return true;
		// 最后一项完全露出
		int lastIndex = adapter.getCount() - 1;
		// The last adapter item must be laid out; getLastVisiblePosition also counts an item only
		// partly on screen.
		if (gridView.getLastVisiblePosition() < lastIndex)
			return false;
		View lastChild = gridView.getChildAt(gridView.getChildCount() - 1);
		// It must also end above the bottom padding, e.g. height 800 and padding 10 need a bottom
		// of at most 790.
		return lastChild.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
	}
}
