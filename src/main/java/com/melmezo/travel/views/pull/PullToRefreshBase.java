/*
 * A vertical LinearLayout of header, subclass-made content and footer, with both ends kept out of
 * sight by negative padding; a pull reveals one by scrolling the whole container.
 * onInterceptTouchEvent takes over a move past the touch slop when the subclass reports the
 * content at its top or bottom. From there onTouchEvent follows the finger through pullEvent and,
 * on release past the header height, calls startRefreshing. While refreshing, touches that reach
 * this view are swallowed until the owner calls onRefreshComplete. updateLabels repaints both ends
 * from state and pullDirection after each change.
 */
package com.melmezo.travel.views.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.utils.L;

/**
 * 可拉动刷新的容器：上方头部、中间可刷新的视图、下方尾部。
 * 在顶部下拉超过头部高度松开调用 onRefresh()，在底部上拉超过尾部高度松开调用 onLoadMore()；
 * 刷新中头部（或尾部）保持显示，直到 onRefreshComplete()。
 * 头尾平时藏在负的上下内边距里，拉动时整体 scrollTo 露出。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 下拉刷新、上拉加载更多 */
	public interface OnRefreshListener {
		/**
		 * Called once for each downward pull released past the header height, and onLoadMore
		 * likewise for an upward one; neither comes again before onRefreshComplete.
		 */
		void onRefresh();

		void onLoadMore();
	}

	/** 最后一项可见 */
	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * STATE_PULL turns to STATE_RELEASE beyond headerHeight and to STATE_REFRESHING on release
	 * there; pulling back inside headerHeight, a drag ending short or onRefreshComplete returns it
	 * to STATE_PULL.
	 */
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	/** 手指移动距离与拉出距离之比 */
	private static final float FRICTION = 2.0f;

	protected T refreshableView;

	private View headerLayout;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	private View footerLayout;
	private ImageView footerImage;
	private ProgressBar footerProgress;
	private TextView footerText;
	/**
	 * Shared by both ends: it is their height, the hiding padding, the release threshold and the
	 * scroll held while refreshing.
	 */
	private int headerHeight;

	private int state = STATE_PULL;
	/** 当前拉动方向：1 下拉（头部），-1 上拉（尾部），0 未拉动 */
	private int pullDirection = 0;
	private boolean isBeingDragged = false;
	private float initialMotionY;
	private float lastMotionY;
	private int touchSlop;

	private OnRefreshListener onRefreshListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	/**
	 * First visible position at the last notice, so each position notifies once; -1 lets the first
	 * through, and it is never reset, so coming back to the same first position later gives no new
	 * notice.
	 */
	private int savedLastVisibleIndex = -1;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 生成中间可刷新的视图（XML 上的属性会传给它，如 numColumns）
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已在最顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新视图已在最底部，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		headerLayout = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerImage = (ImageView) headerLayout.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerLayout.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerLayout.findViewById(R.id.pull_to_refresh_text);
		// 头部高度在布局里是固定值
		headerHeight = headerLayout.getLayoutParams().height;
		if (headerHeight <= 0)
			headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

		refreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the content fill what the two ends leave.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		// The footer reuses the header layout, so updateLabels sets its texts the same way.
		footerLayout = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		footerImage = (ImageView) footerLayout.findViewById(R.id.pull_to_refresh_image);
		footerProgress = (ProgressBar) footerLayout.findViewById(R.id.pull_to_refresh_progress);
		footerText = (TextView) footerLayout.findViewById(R.id.pull_to_refresh_text);
		// 尾部箭头朝上
		footerImage.setRotation(180);
		addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

		// 头尾藏在可见区域之外
		setPadding(0, -headerHeight, 0, -headerHeight);
		updateLabels();

		// Only list-type content gets the last-item notice, through its scroll listener.
		if (refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// 最后一项露出时通知一次（同一首项位置不重复通知）
					if (onLastItemVisibleListener != null && totalItemCount > 0
							&& firstVisibleItem + visibleItemCount == totalItemCount
							&& firstVisibleItem != savedLastVisibleIndex) {
						savedLastVisibleIndex = firstVisibleItem;
						onLastItemVisibleListener.onLastItemVisible();
					}
				}
			});
		}
	}

	/**
	 * 中间的可刷新视图
	 */
	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/**
	 * 刷新或加载结束，收起头尾
	 */
	public void onRefreshComplete() {
		state = STATE_PULL;
		pullDirection = 0;
		isBeingDragged = false;
		// Scroll 0 hides both ends again behind the negative padding.
		scrollTo(0, 0);
		updateLabels();
	}

	private void updateLabels() {
		boolean refreshing = state == STATE_REFRESHING;
		boolean release = state == STATE_RELEASE;

		// Only the end named by pullDirection shows progress; the other keeps its arrow and
		// default text.
		headerImage.setVisibility(refreshing && pullDirection > 0 ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(refreshing && pullDirection > 0 ? View.VISIBLE : View.GONE);
		// Past the threshold the header arrow turns to 180 and the footer's, turned at init, goes
		// back to 0, so each then points the other way.
		headerImage.setRotation(release && pullDirection > 0 ? 180 : 0);
		if (refreshing && pullDirection > 0)
			headerText.setText(R.string.pull_to_refresh_refreshing_label);
		else if (release && pullDirection > 0)
			headerText.setText(R.string.pull_to_refresh_release_label);
		else
			headerText.setText(R.string.pull_to_refresh_pull_label);

		footerImage.setVisibility(refreshing && pullDirection < 0 ? View.INVISIBLE : View.VISIBLE);
		footerProgress.setVisibility(refreshing && pullDirection < 0 ? View.VISIBLE : View.GONE);
		footerImage.setRotation(release && pullDirection < 0 ? 0 : 180);
		if (refreshing && pullDirection < 0)
			footerText.setText(R.string.xlistview_header_hint_loading);
		else if (release && pullDirection < 0)
			footerText.setText(R.string.xlistview_footer_hint_ready);
		else
			footerText.setText(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, children get every touch and this view neither takes over nor scrolls.
		if (isRefreshing())
			return false;
		int action = event.getActionMasked();
		// Reached only when nothing was taken over, since after a takeover the later events go to
		// onTouchEvent.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			initialMotionY = lastMotionY = event.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastMotionY changes only when a drag starts, so dy is the whole move since the
			// press; with slop 16, a 20 px move down at the top starts the drag.
			float dy = event.getY() - lastMotionY;
			if (Math.abs(dy) > touchSlop) {
				if (dy > 0 && isReadyForPullDown()) {
					// A move the wrong way at an end, or any move mid-content, stays with the
					// child.
					pullDirection = 1;
					isBeingDragged = true;
					lastMotionY = event.getY();
				} else if (dy < 0 && isReadyForPullUp()) {
					pullDirection = -1;
					isBeingDragged = true;
					lastMotionY = event.getY();
				}
			}
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing())
			return true;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有接手的按下（如列表为空）
			initialMotionY = lastMotionY = event.getY();
			// Returning false here means no further events of this gesture arrive, so a press
			// mid-content is let go.
			return isReadyForPullDown() || isReadyForPullUp();
		case MotionEvent.ACTION_MOVE:
			lastMotionY = event.getY();
			if (!isBeingDragged) {
				// Measured from the press, since no takeover step moved lastMotionY.
				float dy = lastMotionY - initialMotionY;
				if (dy > touchSlop && isReadyForPullDown())
					pullDirection = 1;
				else if (dy < -touchSlop && isReadyForPullUp())
					pullDirection = -1;
				else
					return true;
				isBeingDragged = true;
			}
			pullEvent();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				// Only an up past the threshold refreshes; a cancel there springs back like a
				// short pull.
				if (state == STATE_RELEASE && event.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefreshing();
				} else {
					pullDirection = 0;
					state = STATE_PULL;
					scrollTo(0, 0);
					updateLabels();
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 按手指位置拉出头部或尾部
	 */
	private void pullEvent() {
		// Finger travel is halved: an 80 px pull down scrolls to -40, and with a 60 px header
		// STATE_RELEASE starts only after 120 px.
		float distance = (lastMotionY - initialMotionY) / FRICTION;
		int scroll;
		// Clamped so that crossing back over the press point never shows the other end.
		if (pullDirection > 0)
			scroll = (int) Math.min(0, -distance);
		else
			scroll = (int) Math.max(0, -distance);
		scrollTo(0, scroll);
		// Labels are repainted only when the state flips, not on every move.
		int newState = Math.abs(scroll) > headerHeight ? STATE_RELEASE : STATE_PULL;
		if (newState != state) {
			state = newState;
			updateLabels();
		}
	}

	private void startRefreshing() {
		state = STATE_REFRESHING;
		updateLabels();
		// 停在头部（或尾部）完全露出的位置
		scrollTo(0, pullDirection > 0 ? -headerHeight : headerHeight);
		// With no listener the view still stays refreshing until onRefreshComplete.
		if (onRefreshListener != null) {
			if (pullDirection > 0) {
				L.d("PullToRefresh", "onRefresh");
				onRefreshListener.onRefresh();
			} else {
				L.d("PullToRefresh", "onLoadMore");
				onRefreshListener.onLoadMore();
			}
		}
	}
}
