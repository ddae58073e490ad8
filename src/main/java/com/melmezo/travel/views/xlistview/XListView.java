/*
 * A ListView that turns finger drags at its ends into refresh and load-more callbacks through a
 * pull-down header and a pull-up footer. onTouchEvent measures each move in raw Y, divides it by
 * OFFSET_RATIO, and adds it to the header container's height or to the footer content's bottom
 * margin. On release it starts a refresh or a load-more if the pull passed mHeaderViewHeight or
 * mLoadMoreDelta, then springs back. mPullRefreshing and mPullLoading block a second request until
 * stopRefresh or stopLoadMore clears them. A footer tap, or a scroll that settles on the last row,
 * also loads more, and mScrollable makes the list swallow touches.
 */
package com.melmezo.travel.views.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmezo.travel.R;
import com.melmezo.travel.utils.L;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部（下拉刷新）固定为适配器位置 0，调用方点击位置要减 1；尾部显示“查看更多”，点击或上拉松开加载更多，
 * 列表滚动到底部停下时也会加载更多。请求期间调用方用 setScrollable(false) 禁止滚动和拉动。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新与加载更多的回调，参数为触发的列表（两个列表共用一个监听时按 getId() 区分） */
	public interface IXListViewListener {
		/**
		 * Called from startRefresh after a release past the header height. No other refresh starts
		 * until stopRefresh clears mPullRefreshing.
		 */
		void onRefresh(XListView v);

		/**
		 * Called from startLoadMore, which a footer tap, a pull-up release or a scroll settling at
		 * the end can trigger. It is blocked while mPullLoading is set or the footer is in
		 * FOOTER_NOMORE.
		 */
		void onLoadMore(XListView v);
	}

	/** 头部状态 */
	private static final int HEADER_NORMAL = 0;
	/**
	 * READY means the container is taller than mHeaderViewHeight, so letting go refreshes.
	 * REFRESHING lasts until stopRefresh.
	 */
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;

	/** 尾部状态：0 正常，1 松开加载，2 加载中，3 没有更多 */
	public static final int FOOTER_NORMAL = 0;
	public static final int FOOTER_READY = 1;
	public static final int FOOTER_LOADING = 2;
	/**
	 * NOMORE makes startLoadMore return early and stops updateFooterHeight from changing the hint.
	 * It stays until setFooterState sets another state, which stopLoadMore does when loading is
	 * enabled.
	 */
	public static final int FOOTER_NOMORE = 3;

	/** 手指移动距离与头尾拉出距离之比 */
	private static final float OFFSET_RATIO = 1.8f;
	/** 尾部上拉超过该距离(dp)松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	/**
	 * The caller's listener. The overridden setOnScrollListener stores it here instead of
	 * replacing this view, and both scroll callbacks forward to it after their own handling.
	 */
	private OnScrollListener mScrollListener;

	// 头部
	private LinearLayout mHeaderView;
	/**
	 * Its layout height is the header's visible height, with 0 hiding it. mHeaderView wraps it, so
	 * the ListView's header row itself never changes.
	 */
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Pixel height past which a release refreshes, and the height the header rests at while
	 * refreshing.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = HEADER_NORMAL;

	// 尾部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mFooterState = FOOTER_NORMAL;
	/**
	 * PULL_LOAD_MORE_DELTA in pixels. At density 2 this is 100 px of bottom margin, which takes
	 * 180 px of finger travel through OFFSET_RATIO.
	 */
	private int mLoadMoreDelta;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/** 请求期间由工作线程置为 false，只改标志不碰视图 */
	private volatile boolean mScrollable = true;

	/**
	 * Raw Y of the last touch event, with -1 meaning no gesture is tracked. The next event
	 * re-seeds it, so the first move does not jump.
	 */
	private float mLastY = -1;
	/**
	 * Set only when a non-idle scroll state is seen. This way the auto load-more fires only when a
	 * scroll that really happened comes to rest.
	 */
	private boolean mUserScrolled = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Registers through super because the overridden setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层包一层，内容容器的高度随下拉变化，内容贴底显示
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		// Bottom gravity pins the content to the container's lower edge, so while the container is
		// shorter than the content, its top part is clipped.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		// Starts at height 0, so the header is hidden until pulled.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// 内容高度在布局里是固定值，不必等测量
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		// A WRAP_CONTENT or MATCH_PARENT height is negative, and 0 is unusable, so any of these
		// falls back to 60 dp.
		if (mHeaderViewHeight <= 0)
			mHeaderViewHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// 头部不可选中：点击它不会触发 onItemClick
		addHeaderView(mHeaderView, null, false);

		// 尾部
		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density);
		// startLoadMore applies its own guards, so a tap does nothing while loading is off,
		// running or at FOOTER_NOMORE.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mScrollable)
					startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setFooterState(FOOTER_NORMAL);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		// Disabling mid-refresh drops the flag and collapses the header without telling the
		// listener, so a later enable starts from the idle state.
		if (!enable) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 是否允许加载更多；不允许时尾部隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			// Also lifts a FOOTER_NOMORE state, since the footer text and state both go back to
			// normal.
			setFooterState(FOOTER_NORMAL);
		} else {
			mPullLoading = false;
			setFooterBottomMargin(0);
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求期间禁止（false）或恢复（true）滚动和拉动；可在工作线程调用
	 */
	public void setScrollable(boolean scrollable) {
		// Only a volatile write, so any thread may call it. onTouchEvent, the footer click and
		// onScrollStateChanged read it on the UI thread.
		mScrollable = scrollable;
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		// The flag is cleared before the header is collapsed. The collapse happens at once, with
		// no animation.
		mPullRefreshing = false;
		setHeaderState(HEADER_NORMAL);
		setHeaderVisibleHeight(0);
	}

	/**
	 * 结束加载更多，尾部恢复正常文字（之后可再用 setFooterMessage / setFooterState 改）
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterBottomMargin(0);
		// With loading disabled the footer content is GONE, so its text is left alone.
		if (mEnablePullLoad)
			setFooterState(FOOTER_NORMAL);
	}

	/**
	 * 头部显示的上次更新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * 尾部提示文字，如列表为空时的“暂无通知”
	 */
	public void setFooterMessage(String message) {
		// Leaves mFooterState unchanged, so the next pull through updateFooterHeight replaces this
		// message with the state's own text.
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(message);
	}

	/**
	 * 尾部状态：0 正常，1 松开加载，2 加载中，3 没有更多（不再加载，直到下次 stopLoadMore）
	 */
	public void setFooterState(int state) {
		// Stored before the views change, so startLoadMore and updateFooterHeight see the new
		// state.
		mFooterState = state;
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case FOOTER_READY:
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			break;
		case FOOTER_LOADING:
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			break;
		case FOOTER_NOMORE:
			// Entering NOMORE ends the loading flag by itself. A later stopLoadMore would put the
			// footer back to NORMAL.
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_nomore);
			break;
		// Covers FOOTER_NORMAL and any other number.
		default:
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		switch (state) {
		case HEADER_READY:
			mHeaderArrow.setVisibility(View.VISIBLE);
			// A 180-degree turn flips the arrow to show that letting go will refresh.
			mHeaderArrow.setRotation(180);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case HEADER_REFRESHING:
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(0);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	private int getHeaderVisibleHeight() {
		// Reads the layout parameter, not the measured height, so it reflects the last value set
		// even before a layout pass.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamps pulls back past closed. For example, height 20 plus delta -30 gives 0.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Skips setLayoutParams, and the relayout it requests, when nothing changed.
		if (lp.height != height) {
			lp.height = height;
			mHeaderContainer.setLayoutParams(lp);
		}
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0)
			margin = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		if (lp.bottomMargin != margin) {
			lp.bottomMargin = margin;
			mFooterContent.setLayoutParams(lp);
		}
	}

	/**
	 * 下拉时拉出头部，超过头部高度即“松开刷新”
	 */
	private void updateHeaderHeight(float delta) {
		// Adds the scaled delta to the current height. While refreshing, the hint keeps its
		// refreshing text.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? HEADER_READY : HEADER_NORMAL);
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	/**
	 * 松手后头部收回；刷新中则停在头部高度
	 */
	private void resetHeaderHeight() {
		// Refreshing leaves the header open at its content height. Otherwise it closes fully.
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	/**
	 * 到底部后上拉，尾部下边距随之变大
	 */
	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
		// While loading or at NOMORE the hint is left as it is. Otherwise a margin of 101 px
		// against a delta of 100 px shows the ready text.
		if (!mPullLoading && mFooterState != FOOTER_NOMORE) {
			setFooterState(getFooterBottomMargin() > mLoadMoreDelta ? FOOTER_READY : FOOTER_NORMAL);
		}
	}

	private void startRefresh() {
		// Ignores a second refresh while one is running, so the listener is called once per
		// request.
		if (!mEnablePullRefresh || mPullRefreshing)
			return;
		mPullRefreshing = true;
		setHeaderState(HEADER_REFRESHING);
		L.d("XListView", "onRefresh " + getId());
		if (mListener != null)
			mListener.onRefresh(this);
	}

	private void startLoadMore() {
		// Same guard for load-more, which also skips FOOTER_NOMORE.
		if (!mEnablePullLoad || mPullLoading || mFooterState == FOOTER_NOMORE)
			return;
		mPullLoading = true;
		setFooterState(FOOTER_LOADING);
		L.d("XListView", "onLoadMore " + getId());
		if (mListener != null)
			mListener.onLoadMore(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			// 请求期间吞掉触摸；进行中的手势以取消结束
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mLastY = -1;
				resetHeaderHeight();
				setFooterBottomMargin(0);
				// The list still gets a cancel so its own touch tracking ends. Down and move
				// events never reach it while scrolling is off.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
			}
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}
		// Seeds the Y for a gesture whose down event was not seen here, so the first move measures
		// from itself.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down. For example, 36 px down becomes 20 px
			// of header.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = getHeaderVisibleHeight();
			int footerMargin = getFooterBottomMargin();
			// The header branch needs the footer unpulled, the header row visible, and either the
			// header already open (so pulling back shrinks it) or a downward move. The footer
			// branch needs the header closed and the last item (the footer) visible. Its delta is
			// negated so an upward move grows the margin.
			if (mEnablePullRefresh && footerMargin == 0 && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// 在顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && headerHeight == 0
					&& getLastVisiblePosition() == getCount() - 1
					&& (footerMargin > 0 || deltaY < 0)) {
				// 在底部上拉
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		// Every action other than down and move ends the pull. This includes ACTION_UP,
		// ACTION_CANCEL and pointer up or down events.
		default:
			// 松手
			mLastY = -1;
			if (getHeaderVisibleHeight() > 0) {
				// The refresh starts before the reset, so resetHeaderHeight sees mPullRefreshing
				// and keeps the header open.
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderViewHeight)
					startRefresh();
				resetHeaderHeight();
			}
			if (getFooterBottomMargin() > 0) {
				// The margin drops to 0 at once even when loading starts, and the footer then
				// shows its loading text.
				if (getFooterBottomMargin() > mLoadMoreDelta)
					startLoadMore();
				setFooterBottomMargin(0);
			}
			break;
		}
		// The list also handles the event, so normal scrolling works alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			mUserScrolled = true;
		} else if (mUserScrolled) {
			// Cleared before the check, so one settled scroll triggers at most one attempt.
			// startLoadMore's guards then drop repeats during a request.
			mUserScrolled = false;
			// 滚动到底部停下（列表超过一屏，头部已滚出）时自动加载更多
			if (mScrollable && !mPullRefreshing && getFirstVisiblePosition() > 0
					&& getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
		}
		// Forwarded after this view's own handling.
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only forwards. This view needs nothing from scroll offsets.
		if (mScrollListener != null)
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
