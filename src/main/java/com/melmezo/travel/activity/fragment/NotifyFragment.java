/*
 * Shows two tabbed lists for the logged-in user: notifications and private messages. Each list is
 * backed by a local DAO table and refreshed from TravelService. The lists are always drawn from
 * the local database: reloadNotifyData and reloadMsgData query it and hand the rows to the
 * adapters. The refresh and load-more methods fetch a page of 10 through httpManager, insert it,
 * and post a what-code to the handler, which re-enables the list and rereads the database.
 * onActivityCreated must build the DAOs and views before any reload or fetch runs, since every
 * later method reads those fields.
 */
package com.melmezo.travel.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.melmezo.travel.R;
import com.melmezo.travel.activity.MsgDetailActivity;
import com.melmezo.travel.activity.TravelDetailSimpleActivity;
import com.melmezo.travel.activity.UserHomeActivity;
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
 * Both XListViews stay attached to the layout; only the one for the selected tab is visible, and
 * the ignore button uses that visibility to tell which tab is active.
 */
public class NotifyFragment extends BaseFragment {

    private NotifyListAdapter notifyListAdapter;
    private XListView notifyListView;

    private XListView msgListView;
    private MsgListAdapter msgListAdapter;

    private NotifyDAO notifyDAO;
    private MsgDAO msgDAO;
    private CommonPreferenceDAO preferenceDAO;
    private RecordDAO recordDAO;

    private Button ignoreButton;

    /**
     * What-codes posted by the fetch runnables; the handler uses this value to pick which list to
     * restore and reload.
     */
    private final int NOTIFY_MESSAGE = 0;
    private final int MSG_MESSAGE = 1;

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs the fragment. For either code it ends the
     * pull-to-refresh and load-more states and undoes the scroll, focus and click disabling done
     * before the fetch. It then stamps the refresh time from the current clock and rereads that
     * list from the database.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case NOTIFY_MESSAGE:
                    notifyListView.stopLoadMore();
                    notifyListView.stopRefresh();
                    notifyListView.setScrollable(true);
                    notifyListView.setFocusable(true);
                    notifyListView.setClickable(true);
                    notifyListView.setRefreshTime(StringUtils.convertSecondsToMMDDHHMMString(System.currentTimeMillis()));
                    // Reloading happens in the handler, so the adapter is updated on the handler's
                    // thread rather than on whatever thread ran the fetch.
                    reloadNotifyData();
                    break;
                case MSG_MESSAGE:
                    msgListView.stopLoadMore();
                    msgListView.stopRefresh();
                    msgListView.setScrollable(true);
                    msgListView.setFocusable(true);
                    msgListView.setClickable(true);
                    msgListView.setRefreshTime(StringUtils.convertSecondsToMMDDHHMMString(System.currentTimeMillis()));
                    reloadMsgData();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up later through getActivity().findViewById, not through this returned
        // view.
        return inflater.inflate(R.layout.notify_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The DAOs are created first because the listeners and reload methods set up below all
        // read these fields.
        this.notifyDAO = new NotifyDAO(this.getActivity());
        this.msgDAO = new MsgDAO(this.getActivity());
        this.preferenceDAO = new CommonPreferenceDAO(this.getActivity());
        this.recordDAO = new RecordDAO(this.getActivity());

        // 默认显示tab1
        setCurrentTab(R.id.notifyTextView);
        // 注册tab单击后的事件处理
        getActivity().findViewById(R.id.notifyTextView).setOnClickListener(tabListener);
        getActivity().findViewById(R.id.msgTextView).setOnClickListener(tabListener);

        // initNotifyView has to run before the reloads, which write into the adapters and list
        // views it creates.
        this.initNotifyView();

        // The cached rows are shown at once. The two refreshes below then fetch page 1 of each
        // list and, through the handler, reload again once they finish.
        this.reloadNotifyData();
        this.reloadMsgData();

        this.onRefreshNotifyData();
        this.onRefreshMsgData();
    }

    /**
     * Wires the ignore button and both lists. Each list gets an adapter that starts with an empty
     * list, a refresh/load-more listener that starts a fetch, and an item click that updates the
     * row's status and opens a detail screen.
     */
    private void initNotifyView() {
        this.ignoreButton = (Button) this.getActivity().findViewById(R.id.ignoreBtn);
        this.ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentTab leaves exactly one list visible, so the notify list's visibility
                // decides which tab the button acts on.
                if (notifyListView.getVisibility() == View.VISIBLE) {
                    // setIgnore is called with a null selection and null arguments. The list is
                    // then reread and the notice count recomputed, so both reflect the change.
                    NotifyFragment.this.notifyDAO.setIgnore(null, null);
                    NotifyFragment.this.reloadNotifyData();
                } else {
                    NotifyFragment.this.msgDAO.setIgnore(null, null);
                    NotifyFragment.this.reloadMsgData();
                }
                NoticeUtil.updateNoticeNum(NotifyFragment.this.getActivity());
            }
        });

        this.notifyListView = (XListView) this.getActivity().findViewById(R.id.notifyListview);
        this.notifyListView.setScrollable(true);
        this.notifyListView.setPullRefreshEnable(true);

        // The adapter starts empty; reloadNotifyData later replaces its data source with rows from
        // the database.
        this.notifyListAdapter = new NotifyListAdapter(this.getActivity(), new ArrayList<NotifyEntity>(), mHandler);
        this.notifyListView.setAdapter(this.notifyListAdapter);
        this.notifyListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh(XListView view) {
                NotifyFragment.this.onRefreshNotifyData();
            }

            @Override
            public void onLoadMore(XListView view) {
                NotifyFragment.this.onLoadMoreNofityData();
            }
        });
        this.notifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                try {
                    // Positions above 0 are moved down by one before indexing the adapter's data,
                    // so a click at position 3 reads entry 2; position 0 is used as is.
                    if (position > 0) {
                        position = position - 1;
                    }
                    NotifyEntity notifyEntity = notifyListAdapter.getDataSource().get(position);
                    String action = notifyEntity.getAction();
                    // A status of "0" is switched to "1" in memory and redrawn at once. setIgnore
                    // is then applied to just this row's id and the notice count updated. A
                    // failure in that database step is swallowed, so navigation still happens.
                    if(notifyEntity.getStatus().equals("0"))
                    {
                        notifyEntity.setStatus("1");
                        notifyListAdapter.notifyDataSetChanged();
                        try
                        {
                            NotifyFragment.this.notifyDAO.setIgnore("id = ?" , new String[]{notifyEntity.getId()});
                            NoticeUtil.updateNoticeNum(getActivity());
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    // 跳转到详情
                    Intent intent = new Intent();
                    // The action string chooses the target. The three record actions open the
                    // travel detail at the attached record, using its travelId and id. The travel
                    // actions pass getRecordId as the travelId, and the reply ones also pass
                    // commentId. The friend actions open the sender's home page; an action
                    // matching no branch opens nothing.
                    if (action.equals("zanRecord")) {
                        // reloadNotifyData attaches a record only when it finds a matching row.
                        // With none, getRecord gives nothing to read, this line throws, and the
                        // catch below shows the failure toast.
                        RecordEntity recordEntity = notifyEntity.getRecord();
                        intent.putExtra("travelId", recordEntity.getTravelId());
                        intent.putExtra("recordId", recordEntity.getId());
                        intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
                        startActivity(intent);
                    } else if (action.equals("replyRecord")) {
                        RecordEntity recordEntity = notifyEntity.getRecord();
                        intent.putExtra("travelId", recordEntity.getTravelId());
                        intent.putExtra("recordId", recordEntity.getId());
                        intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
                        startActivity(intent);
                    } else if (action.equals("huifuRecord")) {
                        RecordEntity recordEntity = notifyEntity.getRecord();
                        intent.putExtra("travelId", recordEntity.getTravelId());
                        intent.putExtra("recordId", recordEntity.getId());
                        intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
                        startActivity(intent);
                    } else if (action.equals("zanTravel")) {
                        intent.putExtra("travelId", notifyEntity.getRecordId());
                        intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
                        startActivity(intent);
                    } else if (action.equals("replyTravel")) {
                        intent.putExtra("travelId", notifyEntity.getRecordId());
                        intent.putExtra("commentId", notifyEntity.getCommentId());
                        intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
                        startActivity(intent);
                    } else if (action.equals("huifuTravel")) {
                        intent.putExtra("travelId", notifyEntity.getRecordId());
                        intent.putExtra("commentId", notifyEntity.getCommentId());
                        intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
                        startActivity(intent);
                    } else if (action.equals("publishTravel")) {
                        intent.putExtra("travelId", notifyEntity.getRecordId());
                        intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
                        startActivity(intent);
                    } else if (action.equals("updateTravel")) {
                        intent.putExtra("travelId", notifyEntity.getRecordId());
                        intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
                        startActivity(intent);
                    } else if (action.equals("addFriend")) {
                        // The user home screen is opened with the notification's fromUserId.
                        intent.putExtra("userId", notifyEntity.getFromUserId());
                        intent.setClass(getActivity(), UserHomeActivity.class);
                        startActivity(intent);
                    } else if (action.equals("siteFriend")) {
                        intent.putExtra("userId", notifyEntity.getFromUserId());
                        intent.setClass(getActivity(), UserHomeActivity.class);
                        startActivity(intent);
                    } else if (action.equals("appSystem")) {
                        intent.putExtra("travelId", notifyEntity.getRecordId());
                        intent.setClass(getActivity(), TravelDetailSimpleActivity.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    // Any exception in the lookup or navigation, such as an index past the end of
                    // the data or a missing record, ends here with a short toast.
                    Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        });


        this.msgListView = (XListView) this.getActivity().findViewById(R.id.msgListview);
        this.msgListView.setScrollable(true);
        this.msgListView.setPullRefreshEnable(true);

        // Same wiring as the notification list, but against the message adapter and the message
        // refresh and load-more methods.
        this.msgListAdapter = new MsgListAdapter(this.getActivity(), new ArrayList<MsgEntity>(), mHandler);
        this.msgListView.setAdapter(this.msgListAdapter);
        this.msgListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh(XListView view) {
                NotifyFragment.this.onRefreshMsgData();
            }

            @Override
            public void onLoadMore(XListView view) {
                NotifyFragment.this.onLoadMoreMsgData();
            }
        });
        this.msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                // Same position shift as in the notification list.
                if (position > 0) {
                    position = position - 1;
                }
                MsgEntity msg = msgListAdapter.getDataSource().get(position);
                // A "0" status is set to "1" and redrawn. setIgnore is applied to every stored row
                // from the same sender, matching how reloadMsgData groups the list by fromUserId;
                // errors in that step are dropped.
                if(msg.getStatus().equals("0"))
                {
                    msg.setStatus("1");
                    msgListAdapter.notifyDataSetChanged();
                    try
                    {
                        NotifyFragment.this.msgDAO.setIgnore("fromUserId = ?" , new String[]{msg.getFromUserId()});
                        NoticeUtil.updateNoticeNum(getActivity());
                    }
                    catch (Exception e)
                    {

                    }
                }
                String fromUserId = msg.getFromUserId();
                String toUserId = msg.getToUserId();
                //不同的fromUserId,可以得到两个不一样的conversation
                String loginUserId = (new CommonPreferenceDAO(NotifyFragment.this.getActivity())).getLoginUserId();
                String userId;
                String anOtherUid;
                if(fromUserId.equals(loginUserId))
                {
                    userId = fromUserId;
                    anOtherUid = toUserId;
                }
                else
                {
                    userId = toUserId;
                    anOtherUid = fromUserId;
                }
                Bundle bundle = new Bundle();
                bundle.putString("userId" , userId);
                bundle.putString("anOtherUid" , anOtherUid);
                // The conversation id is the replyId unless it is null or "0", in which case the
                // row's own id is used. "0".equals(null) is false, so the null check still
                // applies. Example: replyId "0" with id "57" gives "57"; replyId "42" gives "42".
                bundle.putString("conversationId" , "0".equals(msg.getReplyId()) || msg.getReplyId() == null ? msg.getId() : msg.getReplyId());

                // 跳转到详情
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), MsgDetailActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Rebuilds the notification list from the database rows addressed to the logged-in user,
     * newest cTime first, and attaches each row's record.
     */
    private void reloadNotifyData() {

        ArrayList<NotifyEntity> dataSource = this.notifyDAO.query(null, "toUserId = ? order by cTime desc", new String[]{this.preferenceDAO.getLoginUserId()}, "cTime desc");
        for (NotifyEntity notifyEntity : dataSource) {
            // Each notification's recordId is looked up as a record id. The first match is
            // attached; rows with no match get no record here.
            ArrayList<RecordEntity> records = this.recordDAO.query(null, "id = ?", new String[]{notifyEntity.getRecordId()}, null);
            if (records.size() > 0) {
                notifyEntity.setRecord(records.get(0));
            }
        }

        this.notifyListAdapter.setDataSource(dataSource);
        this.notifyListAdapter.notifyDataSetChanged();

        // With no rows, a footer text is shown in place of items.
        if (dataSource.size() == 0) {
            this.notifyListView.setFooterMessage("暂无通知");
        }
    }

    /**
     * Builds the message list from rows addressed to the logged-in user. The group by fromUserId
     * clause leaves one row per sender, so the list shows one entry per sender.
     */
    private void reloadMsgData() {

        ArrayList<MsgEntity> dataSource = this.msgDAO.query(null, "toUserId = ? group by fromUserId order by cTime desc", new String[]{this.preferenceDAO.getLoginUserId()}, null);

        this.msgListAdapter.setDataSource(dataSource);
        this.msgListAdapter.notifyDataSetChanged();

        if (dataSource.size() == 0) {
            this.msgListView.setFooterMessage("暂无私信");
        }
    }

    /**
     * Pull-to-refresh for notifications. The list is made unscrollable, unfocusable and
     * unclickable until the handler restores it. The runnable asks TravelService for page 1, with
     * 10 items per page and the stored session id, and stores any rows returned.
     */
    private void onRefreshNotifyData() {
        this.notifyListView.setScrollable(false);
        this.notifyListView.setFocusable(false);
        this.notifyListView.setClickable(false);
        this.httpManager.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    TravelService service = new TravelService();
                    ArrayList<NotifyEntity> notifyList = service.invokeNotify(NotifyFragment.this.preferenceDAO.getSessionId(), 10, 1);
                    if (notifyList.size() > 0) {
                        NotifyFragment.this.notifyDAO.insert(notifyList);
                    }

                } catch (ServiceException e) {
                } finally {
                    // Posted in finally, so the list is re-enabled and reloaded whether the fetch
                    // succeeded, returned nothing or threw; a ServiceException is otherwise
                    // ignored.
                    handler.sendEmptyMessage(NOTIFY_MESSAGE);
                }
            }
        });

    }

    /**
     * Fetches the next page of notifications into the database, deriving the page number from how
     * many rows are already stored.
     */
    private void onLoadMoreNofityData() {
        this.notifyListView.setScrollable(false);
        this.notifyListView.setFocusable(false);
        this.notifyListView.setClickable(false);
        this.httpManager.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    TravelService service = new TravelService();
                    // This counts only the logged-in user's stored notifications, so the page
                    // number follows that user's rows.
                    ArrayList<NotifyEntity> results = NotifyFragment.this.notifyDAO.query(null, "toUserId = ?", new String[]{NotifyFragment.this.preferenceDAO.getLoginUserId()}, null);
                    int count = results.size();
                    // A count that is not a multiple of 10 is taken to mean no further page
                    // exists. The throw jumps to the empty catch, so no request is made, and
                    // finally still posts the message.
                    if (count % 10 != 0) {
                        throw new ServiceException();
                    }
                    // Example: 20 stored rows give page 20 / 10 + 1 = 3, and 0 stored rows give
                    // page 1; 23 rows stop at the check above.
                    int pageNumber = count / 10 + 1;
                    ArrayList<NotifyEntity> notifyList = service.invokeNotify(NotifyFragment.this.preferenceDAO.getSessionId(), 10, pageNumber);
                    if (notifyList.size() > 0) {
                        NotifyFragment.this.notifyDAO.insert(notifyList);
                    }

                } catch (ServiceException e) {
                } finally {
                    // Posted in every case, including the skipped request, so the list does not
                    // stay disabled.
                    handler.sendEmptyMessage(NOTIFY_MESSAGE);
                }

            }
        });
    }

    /**
     * Same flow as onRefreshNotifyData for private messages, using invokeMsg and posting
     * MSG_MESSAGE.
     */
    private void onRefreshMsgData() {
        this.msgListView.setScrollable(false);
        this.msgListView.setFocusable(false);
        this.msgListView.setClickable(false);
        this.httpManager.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    TravelService service = new TravelService();
                    ArrayList<MsgEntity> msgList = service.invokeMsg(NotifyFragment.this.preferenceDAO.getSessionId(), 10, 1);
                    if (msgList.size() > 0) {
                        NotifyFragment.this.msgDAO.insert(msgList);
                    }

                } catch (ServiceException e) {
                } finally {
                    handler.sendEmptyMessage(MSG_MESSAGE);
                }
            }
        });

    }

    private void onLoadMoreMsgData() {
        this.msgListView.setScrollable(false);
        this.msgListView.setFocusable(false);
        this.msgListView.setClickable(false);
        this.httpManager.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    TravelService service = new TravelService();
                    // This counts the stored messages sent to the logged-in user, and the page
                    // number is derived from that total.
                    ArrayList<MsgEntity> results = NotifyFragment.this.msgDAO.query(null, "toUserId = ?", new String[]{NotifyFragment.this.preferenceDAO.getLoginUserId()}, null);
                    int count = results.size();
                    // Same rule as for notifications: a count that is not a multiple of 10 skips
                    // the request, and only the finally runs.
                    if (count % 10 != 0) {
                        throw new ServiceException();
                    }
                    // This count covers all stored rows sent to the user, not the grouped rows the
                    // list shows. For example, 30 stored messages request page 4 even when they
                    // come from two senders.
                    int pageNumber = count / 10 + 1;
                    ArrayList<MsgEntity> msgList = service.invokeMsg(NotifyFragment.this.preferenceDAO.getSessionId(), 10, pageNumber);
                    if (msgList.size() > 0) {
                        NotifyFragment.this.msgDAO.insert(msgList);
                    }

                } catch (ServiceException e) {
                } finally {
                    // Always posted, which restores the message list and reloads it.
                    handler.sendEmptyMessage(MSG_MESSAGE);
                }

            }
        });
    }


    /**
     * 为选项卡绑定监听器
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        // Passes the tapped tab's view id through; setCurrentTab ignores ids other than the two
        // tabs.
        @Override
        public void onClick(View v) {

            setCurrentTab(v.getId());
        }
    };

    /**
     * 选项卡切换函数：切换顶部背景并显示对应的列表
     *
     * @param resId 所选选项卡的id
     */
    private void setCurrentTab(int resId) {

        // Either case leaves exactly one list visible and swaps the top bar background to match;
        // the ignore button relies on that visibility to know which tab is active.
        switch (resId) {
            case R.id.notifyTextView:
                getActivity().findViewById(R.id.topBar).setBackgroundResource(R.drawable.notify_title_left_selected);
                getActivity().findViewById(R.id.notifyListview).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.msgListview).setVisibility(View.GONE);
                break;
            case R.id.msgTextView:
                getActivity().findViewById(R.id.topBar).setBackgroundResource(R.drawable.notify_title_right_selected);
                getActivity().findViewById(R.id.msgListview).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.notifyListview).setVisibility(View.GONE);
                break;
        }
    }

}
