/*
 * Shows the logged-in user two switchable lists, notifications and private messages, each read
 * from the local database through its DAO. Opening the screen fills both lists from the database,
 * then asks the server for page 1 of each. Pull-to-refresh fetches page 1 again, and load-more
 * fetches the next page of 10. Each fetch runs as a Runnable given to httpManager, stores any
 * returned rows, and then sends a message to the handler field, which re-enables that list and
 * reloads it from the database. Tapping a row marks it read, updates the notice count and opens a
 * detail or user screen.
 */
package com.melmezo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.common.adapter.MsgListAdapter;
import com.melmezo.travel.common.adapter.NotifyListAdapter;
import com.melmezo.travel.common.notice.NoticeUtil;
import com.melmezo.travel.service.TravelService;
import com.melmezo.travel.service.dao.CommonPreferenceDAO;
import com.melmezo.travel.service.dao.MsgDAO;
import com.melmezo.travel.service.dao.NotifyDAO;
import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.entity.MsgEntity;
import com.melmezo.travel.service.entity.NotifyEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.utils.StringUtils;
import com.melmezo.travel.views.xlistview.XListView;

import java.util.ArrayList;

/**
 * 通知消息
 */
public class NotifyActivity extends BaseActivity {

	private XListView notifyListView;
	private NotifyListAdapter notifyListAdapter;
	private XListView msgListView;
	private MsgListAdapter msgListAdapter;
	private NotifyDAO notifyDAO;
	private MsgDAO msgDAO;
	private CommonPreferenceDAO preferenceDAO;
	private TextView notifyText;
	private TextView msgText;
	private View line1;
	private View line2;
	private Button ignoreButton;
	private RecordDAO recordDAO;

	/**
	 * These are the what codes that the fetch tasks send to handler, and each one selects which
	 * list is restored and reloaded.
	 */
	private final int NOTIFY_MESSAGE = 0;
	private final int MSG_MESSAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_view);
		setContentView(R.layout.notify_view);
		// The DAOs are built before any load, since the reload methods and the fetch tasks read
		// through notifyDAO, msgDAO, recordDAO and preferenceDAO.
		notifyDAO = new NotifyDAO(this);
		msgDAO = new MsgDAO(this);
		preferenceDAO = new CommonPreferenceDAO(this);
		recordDAO = new RecordDAO(this);

		// 设置切换
		notifyText = (TextView) findViewById(R.id.notifyTextView);
		msgText = (TextView) findViewById(R.id.msgTextView);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);

		// The tab switch hides the other list with GONE so it takes no space, and the ignore
		// button later reads the notify list's visibility to decide which list it acts on.
		notifyText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				notifyText.setTextColor(getResources().getColor(
						R.color.blacktext));
				msgText.setTextColor(getResources().getColor(R.color.greytext));
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.INVISIBLE);

				notifyListView.setVisibility(View.VISIBLE);
				msgListView.setVisibility(View.GONE);

			}

		});
		msgText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				notifyText.setTextColor(getResources()
						.getColor(R.color.greytext));
				msgText.setTextColor(getResources().getColor(R.color.blacktext));
				line1.setVisibility(View.INVISIBLE);
				line2.setVisibility(View.VISIBLE);

				notifyListView.setVisibility(View.GONE);
				msgListView.setVisibility(View.VISIBLE);
			}
		});
		// initNotifyView must run first, because it creates both adapters the reload methods fill
		// and both list views the fetch methods disable. Stored data shows at once, and network
		// results appear when the handler reloads.
		initNotifyView();
		reloadNotifyData();
		reloadMsgData();

		onRefreshNotifyData();
		onRefreshMsgData();
	}

	private void initNotifyView() {
		// 忽略通知按钮
		ignoreButton = (Button) findViewById(R.id.ignoreBtn);
		// Calls setIgnore with a null selection and null arguments on the DAO of whichever list is
		// visible, reloads that list from the database, then updates the notice count.
		ignoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (notifyListView.getVisibility() == View.VISIBLE) {
					notifyDAO.setIgnore(null, null);
					reloadNotifyData();
				} else {
					msgDAO.setIgnore(null, null);
					reloadMsgData();
				}
				NoticeUtil.updateNoticeNum(getApplicationContext());
			}
		});
		// 初始化通知列表
		notifyListView = (XListView) findViewById(R.id.notifyListview);

		notifyListView.setScrollable(true);
		notifyListView.setPullRefreshEnable(true);

		// The adapter starts empty, and reloadNotifyData later swaps in the database rows.
		notifyListAdapter = new NotifyListAdapter(this,
				new ArrayList<NotifyEntity>(), mHandler);
		notifyListView.setAdapter(notifyListAdapter);

		notifyListView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh(XListView view) {
				onRefreshNotifyData();
			}

			public void onLoadMore(XListView view) {
				onLoadMoreNofityData();
			}
		});

		notifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// A position above zero is reduced by one, so tapping position 3 reads row 2
					// of the data source, while position 0 reads row 0.
					if (position > 0)
						position = position - 1;

					NotifyEntity oneNotify = notifyListAdapter
							.getDataSource().get(position);
					String action = oneNotify.getAction();
					// Status "0" is treated as unread here. The row is set to "1" in memory and
					// redrawn at once, then setIgnore is applied to this id alone and the notice
					// count is updated. A failure in that step is swallowed, so navigation still
					// happens.
					if (oneNotify.getStatus().equals("0")) {
						oneNotify.setStatus("1");
						notifyListAdapter.notifyDataSetChanged();
						try {
							notifyDAO.setIgnore("id = ?",
									new String[] { oneNotify.getId() });
							NoticeUtil
									.updateNoticeNum(getApplicationContext());
						} catch (Exception e) {

						}
					}

					// The action string picks the target screen and extras. Record actions send
					// the travel id and id of the attached record. Travel actions and appSystem
					// send getRecordId as the travel id, with replies adding commentId. Friend
					// actions open UserHomeActivity with the sender's id, and an unmatched action
					// opens nothing.
					final String EXTRA_TRAVEL_ID = "travelId";
					final String EXTRA_RECORD_ID = "recordId";
					Intent intent = new Intent();
					if (action.equals("zanRecord")) {
						// The record comes from reloadNotifyData's lookup; if getRecord gives
						// null, the next call throws and the outer catch shows the toast.
						RecordEntity record = oneNotify.getRecord();
						intent.putExtra(EXTRA_TRAVEL_ID, record.getTravelId());
						intent.putExtra(EXTRA_RECORD_ID, record.getId());
						intent.setClass(NotifyActivity.this,
								TravelDetailSimpleActivity.class);
						startActivity(intent);
					} else if (action.equals("replyRecord")) {
						RecordEntity record = oneNotify.getRecord();
						intent.putExtra(EXTRA_TRAVEL_ID, record.getTravelId());
						intent.putExtra(EXTRA_RECORD_ID, record.getId());
						intent.setClass(NotifyActivity.this,
								TravelDetailSimpleActivity.class);
						startActivity(intent);
					} else if (action.equals("huifuRecord")) {
						RecordEntity record = oneNotify.getRecord();
						intent.putExtra(EXTRA_TRAVEL_ID, record.getTravelId());
						intent.putExtra(EXTRA_RECORD_ID, record.getId());
						intent.setClass(NotifyActivity.this,
								TravelDetailSimpleActivity.class);
						startActivity(intent);
					} else if (action.equals("zanTravel")) {
						intent.putExtra(EXTRA_TRAVEL_ID, oneNotify.getRecordId());
						intent.setClass(NotifyActivity.this,
								TravelDetailSimpleActivity.class);
						startActivity(intent);
					} else if (action.equals("replyTravel")) {
						intent.putExtra(EXTRA_TRAVEL_ID, oneNotify.getRecordId());
						intent.putExtra("commentId", oneNotify.getCommentId());
						intent.setClass(NotifyActivity.this,
								TravelDetailSimpleActivity.class);
						startActivity(intent);
					} else if (action.equals("huifuTravel")) {
						intent.putExtra(EXTRA_TRAVEL_ID, oneNotify.getRecordId());
						intent.putExtra("commentId", oneNotify.getCommentId());
						intent.setClass(NotifyActivity.this,
								TravelDetailSimpleActivity.class);
						startActivity(intent);
					} else if (action.equals("publishTravel")) {
						intent.putExtra(EXTRA_TRAVEL_ID, oneNotify.getRecordId());
						intent.setClass(NotifyActivity.this,
								TravelDetailSimpleActivity.class);
						startActivity(intent);
					} else if (action.equals("updateTravel")) {
						intent.putExtra(EXTRA_TRAVEL_ID, oneNotify.getRecordId());
						intent.setClass(NotifyActivity.this,
								TravelDetailSimpleActivity.class);
						startActivity(intent);
					} else if (action.equals("addFriend")) {
						intent.putExtra("userId", oneNotify.getFromUserId());
						intent.setClass(NotifyActivity.this,
								UserHomeActivity.class);
						startActivity(intent);
					} else if (action.equals("siteFriend")) {
						intent.putExtra("userId", oneNotify.getFromUserId());
						intent.setClass(NotifyActivity.this,
								UserHomeActivity.class);
						startActivity(intent);
					} else if (action.equals("appSystem")) {
						intent.putExtra(EXTRA_TRAVEL_ID, oneNotify.getRecordId());
						intent.setClass(NotifyActivity.this,
								TravelDetailSimpleActivity.class);
						startActivity(intent);
					}

				} catch (Exception e) {
					// Any exception while looking up the row or building the intent, such as an
					// out-of-range position or a null field, ends here as a short toast.
					Toast.makeText(NotifyActivity.this, "获取信息失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 初始化私信列表
		msgListView = (XListView) findViewById(R.id.msgListview);

		msgListView.setScrollable(true);
		msgListView.setPullRefreshEnable(true);

		// The message adapter also starts empty and shares mHandler with the notify adapter.
		msgListAdapter = new MsgListAdapter(this, new ArrayList<MsgEntity>(),
				mHandler);
		msgListView.setAdapter(msgListAdapter);

		msgListView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh(XListView view) {
				onRefreshMsgData();
			}

			public void onLoadMore(XListView view) {
				onLoadMoreMsgData();
			}
		});

		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (position > 0)
					position = position - 1;
				MsgEntity Cmsg = msgListAdapter.getDataSource()
						.get(position);

				// The row is marked read by sender, not by id, which matches the message list,
				// since that list groups rows by fromUserId.
				if (Cmsg.getStatus().equals("0")) {
					Cmsg.setStatus("1");

					msgListAdapter.notifyDataSetChanged();
					try {
						msgDAO.setIgnore("fromUserId = ?",
								new String[] { Cmsg.getFromUserId() });
						NoticeUtil.updateNoticeNum(getApplicationContext());
					} catch (Exception e) {

					}
				}

				// userId ends as the logged-in user and anOtherUid as the other side. For a
				// message from A to B viewed by B, A differs from B, so the two are swapped and
				// userId becomes B and anOtherUid becomes A.
				String userId = Cmsg.getFromUserId();
				String anOtherUid = Cmsg.getToUserId();

				CommonPreferenceDAO preferenceDAO = new CommonPreferenceDAO(
						NotifyActivity.this);
				String myUserId = preferenceDAO.getLoginUserId();
				if (!userId.equals(myUserId)) {
					userId = Cmsg.getToUserId();
					anOtherUid = Cmsg.getFromUserId();
				}

				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				bundle.putString("anOtherUid", anOtherUid);
				// The reply id serves as the conversation id only when it is non-null and not "0".
				// For example, replyId "0" falls back to the message's own id.
				if (!"0".equals(Cmsg.getReplyId()) && Cmsg.getReplyId() != null) {
					bundle.putString("conversationId", Cmsg.getReplyId());
				} else {
					bundle.putString("conversationId", Cmsg.getId());

				}
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(NotifyActivity.this, MsgDetailActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 加载本地通知数据
	 */
	private void reloadNotifyData() {
		// Reads this user's notifications newest first, then runs one query per row to attach the
		// record whose id equals its recordId. Rows with no match get no record set.
		ArrayList<NotifyEntity> notifyList = notifyDAO.query(null,
				"toUserId = ? order by cTime desc",
				new String[] { preferenceDAO.getLoginUserId() }, "cTime desc");
		for (NotifyEntity oneNotify : notifyList) {
			ArrayList<RecordEntity> records = recordDAO.query(null, "id = ?",
					new String[] { oneNotify.getRecordId() }, null);
			if (records.size() > 0) {
				oneNotify.setRecord(records.get(0));
			}
		}
		notifyListAdapter.setDataSource(notifyList);
		notifyListAdapter.notifyDataSetChanged();

		// 提示为空
		if (notifyList.size() == 0) {
			// The footer text is set when the user has no stored notifications.
			notifyListView.setFooterMessage("暂无通知");
		}
	}

	/**
	 * 加载本地私信数据
	 */
	private void reloadMsgData() {

		// The selection groups by fromUserId so one row per sender is shown, newest first. The
		// last argument is null because the ordering is already in the selection.
		ArrayList<MsgEntity> msgList = msgDAO.query(null,
				"toUserId = ? group by fromUserId order by cTime desc",
				new String[] { preferenceDAO.getLoginUserId() }, null);
		msgListAdapter.setDataSource(msgList);
		msgListAdapter.notifyDataSetChanged();

		// 提示为空
		if (msgList.size() == 0) {
			msgListView.setFooterMessage("暂无私信");
		}
	}

	/**
	 * 从网络获取最新通知数据
	 */
	private void onRefreshNotifyData() {
		// These views are disabled here on the main thread, and the handler restores them there.
		notifyListView.setScrollable(false);
		notifyListView.setFocusable(false);
		notifyListView.setClickable(false);
		// The task sends NOTIFY_MESSAGE from finally, so the list is re-enabled and reloaded even
		// when the request fails. A ServiceException is dropped, and the rows already stored stay
		// on screen.
		httpManager.submit(new Runnable() {
			public void run() {

				try {
					TravelService travelService = new TravelService();
					ArrayList<NotifyEntity> notifyList = travelService
							.invokeNotify(preferenceDAO.getSessionId(), 10, 1);
					if (notifyList.size() > 0) {
						notifyDAO.insert(notifyList);
					}
				} catch (ServiceException e) {

				} finally {
					handler.sendEmptyMessage(NOTIFY_MESSAGE);
				}

			}
		});
	}

	/**
	 * 从网络获取更多通知数据
	 */
	private void onLoadMoreNofityData() {
		notifyListView.setScrollable(false);
		notifyListView.setFocusable(false);
		notifyListView.setClickable(false);
		httpManager.submit(new Runnable() {
			public void run() {
				try {
					TravelService travelService = new TravelService();

					int count = notifyDAO.query(null, "toUserId = ?",
							new String[] { preferenceDAO.getLoginUserId() }, null).size();
					// Load-more goes on only when the stored count is a whole number of pages. For
					// 25 rows, 25 % 10 = 5, so the task throws, skips the request, and only the
					// finally message runs.
					if (count % 10 != 0)
						throw new ServiceException();

					// Page size is 10, so for 30 cached rows the next page is 30 / 10 + 1 = 4. The
					// count covers only the logged-in user's rows.
					int newPage = count / 10 + 1;
					ArrayList<NotifyEntity> Nofifylist = travelService.invokeNotify(
							preferenceDAO.getSessionId(), 10, newPage);

					if (Nofifylist.size() > 0) {
						notifyDAO.insert(Nofifylist);
					}
				} catch (ServiceException e) {

				} finally {
					handler.sendEmptyMessage(NOTIFY_MESSAGE);
				}
			}
		});
	}

	/**
	 * 从网络获取最新私信数据
	 */
	private void onRefreshMsgData() {
		msgListView.setScrollable(false);
		msgListView.setFocusable(false);
		msgListView.setClickable(false);
		httpManager.submit(new Runnable() {
			public void run() {
				try {
					TravelService travelService = new TravelService();
					ArrayList<MsgEntity> msgList = travelService.invokeMsg(
							preferenceDAO.getSessionId(), 10, 1);
					if (msgList.size() > 0) {
						msgDAO.insert(msgList);
					}
				} catch (ServiceException e) {

				} finally {
					handler.sendEmptyMessage(MSG_MESSAGE);
				}
			}
		});
	}

	/**
	 * 从网络获取更多私信数据
	 */
	private void onLoadMoreMsgData() {
		msgListView.setScrollable(false);
		msgListView.setFocusable(false);
		msgListView.setClickable(false);
		httpManager.submit(new Runnable() {
			public void run() {
				try {
					TravelService travelService = new TravelService();
					// The count covers all of this user's stored messages, without the grouping
					// used by reloadMsgData. With 20 rows, the check passes and page 20 / 10 + 1 =
					// 3 is requested, while 15 rows stop at the check.
					int count = msgDAO.query(null, "toUserId = ?",
							new String[] { preferenceDAO.getLoginUserId() }, null).size();

					if (count % 10 != 0)
						throw new ServiceException();
					int newPage = count / 10 + 1;
					ArrayList<MsgEntity> msgList = travelService.invokeMsg(
							preferenceDAO.getSessionId(), 10, newPage);

					if (msgList.size() > 0) {
						msgDAO.insert(msgList);
					}
				} catch (ServiceException e) {

				} finally {
					handler.sendEmptyMessage(MSG_MESSAGE);
				}
			}
		});
	}

	/**
	 * The Handler is built with no looper argument while the activity is constructed on the main
	 * thread, so its messages are handled on that thread, where views and adapters may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_MESSAGE:
				// Both stop calls are made because the same message ends either a refresh or a
				// load-more. The list then takes input again, shows the current time as its
				// refresh time, and rereads the database so inserted rows appear.
				notifyListView.stopLoadMore();
				notifyListView.stopRefresh();
				notifyListView.setScrollable(true);
				notifyListView.setFocusable(true);
				notifyListView.setClickable(true);
				notifyListView.setRefreshTime(StringUtils
						.convertSecondsToMMDDHHMMString(System
								.currentTimeMillis()));
				reloadNotifyData();
				break;
			case MSG_MESSAGE:
				// The message list goes through the same steps as the notify list, ending with
				// reloadMsgData.
				msgListView.stopLoadMore();
				msgListView.stopRefresh();
				msgListView.setScrollable(true);
				msgListView.setFocusable(true);
				msgListView.setClickable(true);
				msgListView.setRefreshTime(StringUtils
						.convertSecondsToMMDDHHMMString(System
								.currentTimeMillis()));
				reloadMsgData();
				break;

			default:
				break;
			}
		};
	};
}
