/*
 * Shows two paged lists for one user, the accounts it follows and its fans, under two tabs that
 * switch which XListView is visible. The user id and the starting tab come from the launching
 * intent, and processExtraData binds both adapters and starts a page-1 load for each list. Each
 * load runs as a Runnable on httpManager and calls TravelService. It reports back only by posting
 * a message code to processAsyncHandler, which updates the adapters, page counters and load flags
 * and re-enables the list. Pulling down reloads page 1, and pulling up requests the next page.
 */
package com.melmezo.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.FollowsListAdapter;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.HttpTaskManager;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.views.xlistview.XListView;

import java.util.ArrayList;

public class PersonalFunsActivity extends BaseActivity {

	// 获取关注List第一页成功
	private static final int FINISH_ATTENTION = 0x001;
	// 获取关注List下一页成功
	private static final int FINISH_ATTENTION_ADD = 0x002;
	// 无关注信息
	private static final int NOT_ATTENTION_DATA = 0x003;
	// 关注List网络错误
	private static final int ATTENTION_BAD_NETWORK = 0x004;

	// 获取粉丝List第一页成功
	private static final int FINISH_FUNS = 0x011;
	// 获取粉丝List下一页成功
	private static final int FINISH_FUNS_ADD = 0x012;
	// 无粉丝信息
	private static final int NOT_FUNS_DATA = 0x013;
	// 粉丝List网络错误
	private static final int FUNS_BAD_NETWORK = 0x014;

	/**
	 * Page size passed as the count with every follows and fans request, alongside the page
	 * number.
	 */
	private static final int countPerPage = 10;
	private XListView attentionListView, funsListView;
	private FollowsListAdapter followsListAdapter, funsListAdapter;
	private TextView attentionTextView, funsTextView;
	private View line1, line2;
	private ImageView backToPersonalPage;
	private int restFollowsCount;
	private int restFunsCount;
	private int totalFollows;
	private int totalFuns;
	// 当前关注/粉丝List页码
	private int currentFollowsPage = 1;
	/**
	 * Each counter is reset to 1 by a page-1 result. It is advanced before a next-page request and
	 * stepped back if that request throws.
	 */
	private int currentFunsPage = 1;
	// 是否允许加载下一页
	private boolean isFreshFollows = true;
	/**
	 * The flag is cleared when a next-page request starts. It is set again by a page-1 result, a
	 * non-empty next page or a failed next-page request. An empty next page does not set it, so
	 * after the end is reached pull-ups stay blocked until a refresh succeeds.
	 */
	private boolean isFreshFuns = true;

	/**
	 * Read from stored preferences in onCreate and passed to every service call and to both
	 * adapters.
	 */
	String sessionId;
	/**
	 * Identifies whose lists are shown; processExtraData replaces it from each new intent.
	 */
	String userId;

	HttpTaskManager taskManager;

	private CommonPreferenceDAO dao;
	private TravelService service;
	private static final String TAG = "PersonalFunsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_concern_funs_view);
		// dao, sessionId and taskManager are set before initViews because both adapters are
		// constructed with sessionId and taskManager there.
		dao = new CommonPreferenceDAO(this);
		sessionId = dao.getSessionId();
		taskManager = HttpTaskManager.getInstance();
		// 初始化界面
		initViews();
		// Must follow initViews, since it selects a tab and binds adapters on the views found
		// there.
		processExtraData();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent in processExtraData return this new intent, so a repeated
		// launch reloads both lists for the newly passed user.
		setIntent(intent);
		// 处理上个页面数据
		processExtraData();
	}

	// 处理上个页面数据
	private void processExtraData() {
		// 获取userId
		userId = getIntent().getStringExtra("userId");
		// 获取tab
		String tab = getIntent().getStringExtra("tab");
		// With no user id, only a toast is shown: no tab is selected and no request is sent. Any
		// tab value other than "follow", including a missing one, opens the fans tab.
		if (TextUtils.isEmpty(userId)) {
			Toast.makeText(this, "你要查看的用户信息不存在", Toast.LENGTH_SHORT).show();
		} else {
			// 设置当前tab
			if (tab != null && tab.equals("follow")) {
				// 设置当前关注tab
				setCurrentTab(attentionTextView);
			} else {
				// 设置当前粉丝tab
				setCurrentTab(funsTextView);
			}

			// 渲染List视图
			renderAllListViews();
			// 刷新关注List page1
			refreshFollows(sessionId, userId);
			// 刷新粉丝List page1
			refreshFuns(sessionId, userId);
		}
	}
	// 初始化界面
	private void initViews(){
		// List视图
		attentionListView = (XListView) findViewById(R.id.attentionListView);
		funsListView = (XListView) findViewById(R.id.funsListview);
		// 控件
		attentionTextView = (TextView) findViewById(R.id.attentionText);
		funsTextView = (TextView) findViewById(R.id.funsText);
		// These are the underline markers under the two tab texts; setCurrentTab shows one and
		// hides the other.
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		// 返回个人首页
		backToPersonalPage = (ImageView) findViewById(R.id.back_to_personalpage);
		// 业务逻辑
		attentionTextView.setOnClickListener(tabSelectListener);
		funsTextView.setOnClickListener(tabSelectListener);
		// List视图加载器
		followsListAdapter = new FollowsListAdapter(PersonalFunsActivity.this,
				new ArrayList<UserEntity>(), mHandler,sessionId,userId,taskManager);
		// Both adapters start with empty lists and receive rows only through processAsyncHandler.
		funsListAdapter = new FollowsListAdapter(PersonalFunsActivity.this,
				new ArrayList<UserEntity>(), mHandler,sessionId,userId,taskManager);
		// 实例化服务
		service = new TravelService();
		backToPersonalPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	// 设置当前tab
	private void setCurrentTab(View view) {
		// Dispatches on the clicked view's id, and only the two tab texts are handled. Each case
		// shows its own list and underline, hides the other's, and swaps the text colours.
		switch (view.getId()) {
		case R.id.attentionText:
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			attentionTextView.setTextColor(getResources().getColor(
					R.color.blacktext));
			funsTextView.setTextColor(getResources().getColor(
					R.color.greytext));
			// 隐藏粉丝ListView
			funsListView.setVisibility(View.GONE);
			// 显示关注ListView
            attentionListView.setVisibility(View.VISIBLE);
			break;
		case R.id.funsText:
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.VISIBLE);
			attentionTextView.setTextColor(getResources().getColor(
					R.color.greytext));
			funsTextView.setTextColor(getResources().getColor(
					R.color.blacktext));
			// 显示粉丝ListView
			funsListView.setVisibility(View.VISIBLE);
			// 隐藏关注ListView
			attentionListView.setVisibility(View.GONE);
			break;
		}
	}
	//渲染List视图
	private void renderAllListViews() {
		// 关注ListView渲染
		attentionListView.setScrollable(true);
		attentionListView.setPullRefreshEnable(true);
		// 为关注ListView设置Adapter
		attentionListView.setAdapter(followsListAdapter);
		// Pulling down restarts the follows list from page 1, and pulling up appends the next page
		// through loadRefreshFollowsData.
		attentionListView.setXListViewListener(new XListView.IXListViewListener() {

			// 下拉XListView刷新List
			@Override
			public void onRefresh(XListView listView) {
				refreshFollows(sessionId, userId);
			}

			// 上拉XListView加载List
			@Override
			public void onLoadMore(XListView listView) {
				loadRefreshFollowsData(sessionId, userId);
			}
		});

		attentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 减去下拉刷新头部所占的位置
				if (position > 0)
					position = position - 1;

				// Position 1 is the first user and maps to adapter index 0. That user's id is
				// passed as the "userId" extra to UserHomeActivity.
				Intent intent = new Intent();
				intent.putExtra("userId", ((UserEntity) followsListAdapter
						.getItem(position)).getId());
				intent.setClass(PersonalFunsActivity.this, UserHomeActivity.class);
				startActivity(intent);
			}
		});

		// 粉丝ListView渲染
		funsListView.setScrollable(true);
		funsListView.setPullRefreshEnable(true);
		// 为粉丝ListView设置Adapter
		funsListView.setAdapter(funsListAdapter);
		// Same wiring as the follows list, driving refreshFuns and loadRefreshFunsData.
		funsListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh(XListView listView) {
				refreshFuns(sessionId, userId);
			}

			@Override
			public void onLoadMore(XListView listView) {
				loadRefreshFunsData(sessionId, userId);
			}
		});

		funsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// As in the follows list, the header row shifts positions by one, so position 3
				// opens adapter item 2.
				if (position > 0)
					position = position - 1;

				Intent intent = new Intent();
				intent.putExtra("userId", ((UserEntity) funsListAdapter
						.getItem(position)).getId());
				intent.setClass(PersonalFunsActivity.this,
						UserHomeActivity.class);
				startActivity(intent);
			}
		});
	}

	// 设置当前选项卡
	private View.OnClickListener tabSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setCurrentTab(v);
		}

	};

	/**
	 * 取得List数据后的回调处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler processAsyncHandler = new Handler() {
		// 忽略Java检查警告
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// This Handler was created with the activity, so it runs on the main thread, and all
			// adapter and view changes from the background tasks happen here. Every case
			// re-enables its list through enableXListView.
			switch (msg.what) {
				case FINISH_ATTENTION: {
					// 为关注ListView Adapter清空数据
					followsListAdapter.clearAll();
					// 重置当前关注List页码
					currentFollowsPage = 1;
					// 允许再次加载下一页
					isFreshFollows = true;
					// 启用XListView
					enableXListView(attentionListView);
					// 为XListView设置刷新时间
					attentionListView.setRefreshTime(StringUtils
							.convertSecondsToMMDDHHMMString(System.currentTimeMillis()));
					// 为关注List Adapter设置数据
					followsListAdapter.setFollowList((ArrayList<UserEntity>) msg.obj);
					// 更新关注ListView里的数据
					followsListAdapter.notifyDataSetChanged();
					// A page-1 result replaces the whole list. An empty result shows the
					// empty-state footer text instead of rows.
					if (followsListAdapter.getCount() == 0) {
						attentionListView.setFooterMessage("暂无关注");
					}
					break;
				}
				// Appends rather than replaces, keeping currentFollowsPage as already advanced by
				// loadRefreshFollowsData.
				case FINISH_ATTENTION_ADD: {
					// 允许再次加载下一页
					isFreshFollows = true;
					// 启用XListView
					enableXListView(attentionListView);
					// 为关注List Adapter添加下页数据
					followsListAdapter.addNextData((ArrayList<UserEntity>) msg.obj);
					// 更新关注List数据
					followsListAdapter.notifyDataSetChanged();
					break;
				}
				// Reached when the next page came back empty, or when a pull-up arrived while
				// another request was pending or after the end. isFreshFollows is left unchanged
				// here.
				case NOT_ATTENTION_DATA: {
					// 启用XListView
					enableXListView(attentionListView);
					// 终止刷新关注List
					attentionListView.setFooterState(XListView.FOOTER_NOMORE);
					break;
				}
				// Posted by both the page-1 task and the next-page task. A failed next-page task
				// has already restored the page number and flag before posting it, and the rows
				// already shown stay in place.
				case ATTENTION_BAD_NETWORK: {
					enableXListView(attentionListView);
					// 弹出未加载到数据提示
					Toast.makeText(PersonalFunsActivity.this, R.string.network_bad,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Mirrors FINISH_ATTENTION for the fans list: clear, reset the page to 1, allow
				// paging, then set the new rows.
				case FINISH_FUNS: {
					// 为粉丝ListView Adapter清空数据
					funsListAdapter.clearAll();
					// 重置当前粉丝List页码
					currentFunsPage = 1;
					// 允许再次加载下一页
					isFreshFuns = true;
					// 启用XListView
					enableXListView(funsListView);
					// 为XListView设置刷新时间
					funsListView.setRefreshTime(StringUtils
							.convertSecondsToMMDDHHMMString(System.currentTimeMillis()));
					// 为粉丝List Adapter设置数据
					funsListAdapter.setFollowList((ArrayList<UserEntity>) msg.obj);
					// 更新粉丝ListView里的数据
					funsListAdapter.notifyDataSetChanged();
					// 无粉丝时显示提示
					if (funsListAdapter.getCount() == 0) {
						funsListView.setFooterMessage("暂无粉丝");
					}
					break;
				}
				// Appends the fans page that loadRefreshFunsData already counted in
				// currentFunsPage.
				case FINISH_FUNS_ADD: {
					// 允许再次加载下一页
					isFreshFuns = true;
					// 启用XListView
					enableXListView(funsListView);
					// 为粉丝ListView Adapter添加下页数据
					funsListAdapter.addNextData((ArrayList<UserEntity>) msg.obj);
					// 更新粉丝List数据
					funsListAdapter.notifyDataSetChanged();
					break;
				}
				// Like NOT_ATTENTION_DATA, this leaves isFreshFuns untouched.
				case NOT_FUNS_DATA: {
					// 终止刷新粉丝List
					enableXListView(funsListView);
					funsListView.setFooterState(XListView.FOOTER_NOMORE);
					break;
				}
				case FUNS_BAD_NETWORK: {
					enableXListView(funsListView);
					// 弹出未加载到数据提示
					Toast.makeText(PersonalFunsActivity.this, R.string.network_bad,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};

	// 启用XListView
	private void enableXListView(XListView xListView) {
		// 停止刷新和加载
		xListView.stopLoadMore();
		// Both indicators are stopped, because the same message can follow either a pull-down or a
		// pull-up. The rest undoes the disabling that each request task applies before calling the
		// service.
		xListView.stopRefresh();
		// 启用滚动
		xListView.setScrollable(true);
		// 可获取焦点
		xListView.setFocusable(true);
		// 启用List单击事件
		xListView.setClickable(true);
	}

	// 刷新关注List page1
	private void refreshFollows(final String sessionId, final String userId) {
		// Always requests page 1. The result message, not this task, resets currentFollowsPage and
		// isFreshFollows, so a refresh after several pull-ups starts paging again from 1.
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				// 请求期间禁用XListView
				attentionListView.setScrollable(false);
				attentionListView.setFocusable(false);
				attentionListView.setClickable(false);
				// Any ServiceException becomes ATTENTION_BAD_NETWORK with no data attached.
				try {
					// 获取关注List page1
					ArrayList<UserEntity> loadedFollowsList = service.invokeFollows(
							sessionId, userId, countPerPage, 1);
					Message msg = processAsyncHandler.obtainMessage();
					msg.what = FINISH_ATTENTION;
					msg.obj = loadedFollowsList;
					// 向消息队列中加入消息
					processAsyncHandler.sendMessage(msg);
				} catch (ServiceException e) {
					// 错误处理打印栈跟踪
					e.printStackTrace();
					Message msg = processAsyncHandler.obtainMessage();
					msg.what = ATTENTION_BAD_NETWORK;
					processAsyncHandler.sendMessage(msg);
				}
			}
		});
	}

	// 刷新粉丝List page1
	private void refreshFuns(final String sessionId, final String userId) {
		// Same flow as refreshFollows, using invokeFans and the FINISH_FUNS and FUNS_BAD_NETWORK
		// codes.
		httpManager.submit(new Runnable() {
			@Override
			public void run() {
				// 请求期间禁用XListView
				funsListView.setScrollable(false);
				funsListView.setFocusable(false);
				funsListView.setClickable(false);
				try {
					// 获取粉丝List page1
					ArrayList<UserEntity> loadedFunsList = service.invokeFans(sessionId,
							userId, countPerPage, 1);
					Message msg = processAsyncHandler.obtainMessage();
					msg.what = FINISH_FUNS;
					msg.obj = loadedFunsList;
					// 向消息队列中加入消息
					processAsyncHandler.sendMessage(msg);
				} catch (ServiceException e) {
					// 错误处理打印栈跟踪
					e.printStackTrace();
					Message msg = processAsyncHandler.obtainMessage();
					msg.what = FUNS_BAD_NETWORK;
					processAsyncHandler.sendMessage(msg);
				}
			}
		});
	}

	// 为关注ListView 上拉加载关注下一页
	private void loadRefreshFollowsData(final String sessionId, final String userId) {
		// 向服务端请求是否追加新的数据
		if (isFreshFollows) {
			// 防止用户上拉时频繁刷新
			isFreshFollows = false;
			// 当前关注List页码++
			currentFollowsPage++;
			// The page number was already advanced before this task runs, so the request asks for
			// the next page; the flag stays false until FINISH_ATTENTION_ADD, a refresh or a failed
			// request turns it back on, so repeated pull-ups while a request is in flight do not
			// stack up requests.
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					// 请求期间禁用XListView
					attentionListView.setScrollable(false);
					attentionListView.setFocusable(false);
					attentionListView.setClickable(false);
					// currentFollowsPage is read when the task runs. For example, with the list at
					// page 1, the first pull-up makes it 2 and asks for page 2 of 10 entries.
					try {
						// 获取关注List下一页
						ArrayList<UserEntity> loadedFollowsList = service.invokeFollows(
								sessionId, userId, countPerPage,
								currentFollowsPage);
						// 有下页数据
						if (loadedFollowsList.size() > 0) {
							// A non-empty page is appended. An empty page ends paging as
							// NOT_ATTENTION_DATA, without restoring the flag or the page number.
							Message msg = processAsyncHandler.obtainMessage();
							msg.what = FINISH_ATTENTION_ADD;
							msg.obj = loadedFollowsList;
							// 向消息队列中加入消息
							processAsyncHandler.sendMessage(msg);
						} else {// 无下页数据
							Message msg = processAsyncHandler.obtainMessage();
							msg.what = NOT_ATTENTION_DATA;
							// 向消息队列中加入消息
							processAsyncHandler.sendMessage(msg);
						}
					} catch (ServiceException e) {
						// 错误处理打印栈跟踪
						e.printStackTrace();
						// 恢复页码并允许再次加载下一页
						currentFollowsPage--;
						isFreshFollows = true;
						Message msg = processAsyncHandler.obtainMessage();
						msg.what = ATTENTION_BAD_NETWORK;
						// 向消息队列中加入消息
						processAsyncHandler.sendMessage(msg);
					}
				}
			});
		} else {// 无下页数据
			// Taken while a next-page request is pending or after an empty page. It only stops the
			// pull-up indicator and shows the no-more footer.
			Message msg = processAsyncHandler.obtainMessage();
			msg.what = NOT_ATTENTION_DATA;
			// 向消息队列中加入消息
			processAsyncHandler.sendMessage(msg);
		}
	}

	// 为粉丝ListView 上拉加载粉丝下一页
	private void loadRefreshFunsData(final String sessionId, final String userId) {
		// 向服务端请求是否追加新的数据
		if (isFreshFuns) {
			// 防止用户上拉时频繁刷新
			isFreshFuns = false;
			// 当前粉丝List页码++
			currentFunsPage++;
			// The page number was already advanced before this task runs, so the request asks for
			// the next page; the flag stays false until FINISH_FUNS_ADD, a refresh or a failed
			// request turns it back on.
			httpManager.submit(new Runnable() {
				@Override
				public void run() {
					// 请求期间禁用XListView
					funsListView.setScrollable(false);
					funsListView.setFocusable(false);
					funsListView.setClickable(false);
					// With currentFunsPage at 3 after two earlier pull-ups, this asks for page 3;
					// on failure the catch block sets it back to 2.
					try {
						// 获取粉丝List下一页
						ArrayList<UserEntity> loadedFunsList = service.invokeFans(
								sessionId, userId, countPerPage,
								currentFunsPage);
						// 有下页数据
						if (loadedFunsList.size() > 0) {
							// As with follows, an empty fans page is treated as the end and leaves
							// isFreshFuns false.
							Message msg = processAsyncHandler.obtainMessage();
							msg.what = FINISH_FUNS_ADD;
							msg.obj = loadedFunsList;
							// 向消息队列中加入消息
							processAsyncHandler.sendMessage(msg);
						} else {// 无下页数据
							Message msg = processAsyncHandler.obtainMessage();
							msg.what = NOT_FUNS_DATA;
							// 向消息队列中加入消息
							processAsyncHandler.sendMessage(msg);
						}
					} catch (ServiceException e) {
						// 错误处理打印栈跟踪
						e.printStackTrace();
						// 恢复页码并允许再次加载下一页
						currentFunsPage--;
						isFreshFuns = true;
						Message msg = processAsyncHandler.obtainMessage();
						msg.what = FUNS_BAD_NETWORK;
						// 向消息队列中加入消息
						processAsyncHandler.sendMessage(msg);
					}
				}
			});
		} else {// 无下页数据
			// Reached while a fans page request is pending or after the end was reached, and no
			// request is sent.
			Message msg = processAsyncHandler.obtainMessage();
			msg.what = NOT_FUNS_DATA;
			// 向消息队列中加入消息
			processAsyncHandler.sendMessage(msg);
		}
	}
}
